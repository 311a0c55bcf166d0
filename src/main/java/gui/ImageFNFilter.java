package gui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtro de nomes de arquivo: aceita apenas os arquivos de imagem de uma pasta.
 */

public class ImageFNFilter implements FilenameFilter {

	private static final String[] EXTENSOES = { ".jpg", ".jpeg", ".png", ".bmp", ".tif", ".tiff" };

	@Override
	public boolean accept(File dir, String name) {
		// Directories are rejected even when their name ends in an image extension, such as a
		// folder named "sub.png".
		return !new File(dir, name).isDirectory() && isImagem(name);
	}

	/**
	 * Verifica se o nome do arquivo termina com uma extensão de imagem.
	 * @param nome Nome do arquivo.
	 */

	public static boolean isImagem(String nome) {
		// Lower-casing makes the match case-insensitive, so "a.JPG" passes.
		String n = nome.toLowerCase();
		for (String ext : EXTENSOES) {
			if (n.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

}
