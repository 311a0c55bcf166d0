package gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks that ImageFNFilter lists only image files, matching extensions regardless of case and
 * skipping a folder named like an image. It also checks that ImageFilter accepts folders.
 */
class ImageFNFilterTest {

    @TempDir
    Path pasta;

    @Test
    void apenasArquivosDeImagem() throws Exception {
        for (String nome : new String[] { "a.JPG", "b.png", "c.tiff", "d.txt", "e.xml" }) {
            Files.createFile(pasta.resolve(nome));
        }
        // A directory with a .png name: the name filter must reject it, while ImageFilter must
        // accept it so the file chooser can browse into folders.
        Files.createDirectory(pasta.resolve("sub.png"));
        String[] nomes = pasta.toFile().list(new ImageFNFilter());
        Arrays.sort(nomes);
        assertArrayEquals(new String[] { "a.JPG", "b.png", "c.tiff" }, nomes);

        ImageFilter filtro = new ImageFilter();
        assertTrue(filtro.accept(pasta.resolve("sub.png").toFile()));
        // foto.Jpeg does not exist, so isDirectory is false and ImageFilter decides by the name
        // alone.
        assertTrue(filtro.accept(new File("foto.Jpeg")));
        assertFalse(filtro.accept(pasta.resolve("d.txt").toFile()));
    }

}
