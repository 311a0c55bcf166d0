/*
 * A mutable holder for one exported result row, pairing a text identifier and a numeric area with
 * two images. Setters do no checks, so the identifier and both images stay null and the area stays
 * 0.0 until they are set.
 */
package data;

import java.awt.image.BufferedImage;

/**
 * Uma linha da planilha de exportação: identificador da imagem, área calculada, imagem e máscara.
 */

public class SheetRow {

	private String identificador;
	private double area;
	private BufferedImage imagem;
	private BufferedImage mascara;

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public BufferedImage getImagem() {
		return imagem;
	}

	public void setImagem(BufferedImage imagem) {
		this.imagem = imagem;
	}

	public BufferedImage getMascara() {
		return mascara;
	}

	public void setMascara(BufferedImage mascara) {
		this.mascara = mascara;
	}

}
