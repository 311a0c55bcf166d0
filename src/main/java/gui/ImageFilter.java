package gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro do diálogo de arquivos: mostra as pastas e os arquivos de imagem.
 */

public class ImageFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Directories are kept so the dialog can still navigate into folders.
		return f.isDirectory() || ImageFNFilter.isImagem(f.getName());
	}

	@Override
	public String getDescription() {
		return "Imagens";
	}

}
