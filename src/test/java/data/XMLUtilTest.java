package data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Scalar;

/**
 * Saves a Configuracao with XMLUtil and reads it back, checking that the name, corner setup,
 * colour intervals and interest areas survive the round trip. XMLUtil keeps its files in a
 * "configuracoes" folder under the user.dir system property. Each test therefore points user.dir
 * at a temporary folder and restores the previous value afterwards, so later tests in the same JVM
 * do not read or write there.
 */
class XMLUtilTest {

    @TempDir
    Path pasta;
    private String userDir;

    @BeforeEach
    void usaPastaTemporaria() {
        userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", pasta.toString());
    }

    @AfterEach
    void restaura() {
        System.setProperty("user.dir", userDir);
    }

    @Test
    void salvaELeConfiguracao() throws Exception {
        // On an empty folder readDirectory returns no files and creates the "configuracoes"
        // subfolder as a side effect, which the next assertion relies on.
        assertEquals(0, XMLUtil.readDirectory().length);
        assertTrue(new File(pasta.toFile(), "configuracoes").isDirectory());

        Configuracao c = new Configuracao();
        c.setNome("Folhas");
        c.setModoIdentificarImagem(Configuracao.MODO_NOMEARQUIVO);
        c.setRotate(Configuracao.ROTATE_90CCW);
        c.setResize(true);
        c.setDesiredWidth(800);
        c.setLumFilterIntensity(30);
        CornerSetup cs = new CornerSetup();
        cs.setRealW(12.5);
        cs.setWarpH(600);
        cs.setColorInterval(new ColorInterval(new Scalar(255, 0, 0), 15));
        c.setCornerSetup(cs);
        ColorInterval verde = new ColorInterval(new Scalar(0, 160, 0), 10);
        verde.addColor(20, 200, 30);
        verde.setNome("Verde");
        c.getCores().add(verde);
        c.getCores().add(new ColorInterval(new Scalar(0, 0, 200), 5));
        InterestArea ia = new InterestArea();
        ia.setNome("Área 1");
        ia.setCor(Color.BLUE);
        ia.setElipsoide(true);
        ia.setRetangulo(10, 20, 30, 40, 840, 588);
        c.getAreasDeInteresse().add(ia);
        // A default InterestArea is added next to the filled one, so the round trip also covers an
        // area with nothing set.
        c.getAreasDeInteresse().add(new InterestArea());

        XMLUtil.objectToXMLFile(c);
        File[] arquivos = XMLUtil.readDirectory();
        assertEquals(1, arquivos.length);
        // The file name comes from the configuration name: "Folhas" is saved as "Folhas.xml".
        assertEquals("Folhas.xml", arquivos[0].getName());

        Configuracao lida = XMLUtil.XMLFileToObject(arquivos[0]);
        // These comparisons go through toString, so they cover only the fields each toString
        // includes. That is why the interval name and the ellipse flag are asserted separately.
        assertEquals(c.toString(), lida.toString());
        assertEquals(12.5, lida.getCornerSetup().getRealW());
        assertEquals(600, lida.getCornerSetup().getWarpH());
        assertEquals(cs.getColorInterval().toString(), lida.getCornerSetup().getColorInterval().toString());
        assertEquals(2, lida.getCores().size());
        assertEquals(verde.toString(), lida.getCores().get(0).toString());
        assertEquals("Verde", lida.getCores().get(0).getNome());
        assertEquals(2, lida.getAreasDeInteresse().size());
        InterestArea lidaIa = lida.getAreasDeInteresse().get(0);
        assertEquals(ia.toString(), lidaIa.toString());
        assertTrue(lidaIa.isElipsoide());
    }

}
