/*
 * Holds one result row: an identifier, a computed area, a cropped photo and its mask, plus radius,
 * height and width values that are filled in later through setters. The four-argument constructor
 * sets only the identifier, area and images, so the three dimension fields stay at 0.0 until set.
 * Each image is available either as the raw BufferedImage or wrapped in a new ImageIcon, which is
 * the form the table shows.
 */
package data;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class AIProcessRow {

	private String descritor;
	private double area;
	private BufferedImage foto;
	private BufferedImage mascara;
	private double raio;
	private double altura;
	private double largura;

	public AIProcessRow(String descritor, double area, BufferedImage foto, BufferedImage mascara) {
		super();
		this.descritor = descritor;
		this.area = area;
		this.foto = foto;
		this.mascara = mascara;
	}

	public AIProcessRow() {
	}

	public String getDescritor() {
		return descritor;
	}

	public void setDescritor(String descritor) {
		this.descritor = descritor;
	}

	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	/**
	 * Index 1 selects the photo and 2 the mask; any other index, including 0, returns null.
	 */
	public BufferedImage getImageByIndex(int i) {
		switch (i) {
		case 1:
			return foto;
		case 2:
			return mascara;
		default:
			return null;
		}
	}

	public BufferedImage getBFFoto() {
		return foto;
	}

	public BufferedImage getBFMascara() {
		return mascara;
	}

	/**
	 * A new ImageIcon is built on every call, so each table repaint creates a new wrapper around
	 * the same image.
	 */
	public ImageIcon getFoto() {
		return new ImageIcon(foto);
	}

	public void setFoto(BufferedImage foto) {
		this.foto = foto;
	}

	public ImageIcon getMascara() {
		return new ImageIcon(mascara);
	}

	public void setMascara(BufferedImage mascara) {
		this.mascara = mascara;
	}

	public double getRaio() {
		return raio;
	}

	public void setRaio(double raio) {
		this.raio = raio;
	}

	public double getAltura() {
		return altura;
	}

	public void setAltura(double altura) {
		this.altura = altura;
	}

	public double getLargura() {
		return largura;
	}

	public void setLargura(double largura) {
		this.largura = largura;
	}
	
	
}
