/*
 * Takes one cropped image and its zero-based grid position. In the constructor it builds two
 * centered elliptical cutouts: a circle at 80% of the crop's size and a center at 30%. The center
 * cutout is then scanned byte by byte to average red, green and blue over its non-black pixels.
 * The getters expose those averages together with the one-based row and column.
 */
package data;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public class RBGDataRow {
	/**
	 * Fractions of the crop's width and height kept in each cutout. The same fraction sets the
	 * offset, half the leftover margin truncated to an int, so the cutout is centered.
	 */
	private static double ESCALA_CIRCULO = 0.8;
	private static double ESCALA_CENTRO = 0.3;
	private BufferedImage centro;
	private BufferedImage circulo;
	private BufferedImage recorte;

	private int linha;
	private int coluna;

	private double red;
	private double green;
	private double blue;

	/**
	 * x and y are shifted by one, so position (0,0) reports as row 1, column 1. recorte must be
	 * assigned before processaCirculo and processaCentro, because both read it.
	 */
	public RBGDataRow(BufferedImage rec, int x, int y) {
		super();
		this.recorte = rec;
		this.linha = x + 1;
		this.coluna = y + 1;

		processaCirculo();
		processaCentro();
	}

	/**
	 * Draws the centered sub-image into an ARGB canvas clipped to an ellipse that fills it. The
	 * -360 degree arc is a full ellipse, and pixels outside it stay fully transparent.
	 */
	private void processaCirculo() {
		BufferedImage circle = new BufferedImage((int) (getRecorte().getWidth() * ESCALA_CIRCULO),
				(int) (getRecorte().getHeight() * ESCALA_CIRCULO), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = circle.createGraphics();
		Arc2D area = new Arc2D.Float(0, 0, circle.getWidth(), circle.getHeight(), 0f, -360f, Arc2D.OPEN);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		g2.setClip(area);

		g2.drawImage(getRecorte().getSubimage((int) (getRecorte().getWidth() * (1 - (ESCALA_CIRCULO))) / 2,
				(int) (getRecorte().getHeight() * (1 - ESCALA_CIRCULO)) / 2,
				(int) (getRecorte().getWidth() * ESCALA_CIRCULO), (int) (getRecorte().getHeight() * ESCALA_CIRCULO)), 0,
				0, null);

		// Redrawing into TYPE_4BYTE_ABGR gives a byte-backed raster; processaCentro depends on
		// this when it casts the buffer to DataBufferByte.
		BufferedImage newRGB = new BufferedImage(circle.getWidth(), circle.getHeight(),
				BufferedImage.TYPE_4BYTE_ABGR);
		newRGB.createGraphics().drawImage(circle, 0, 0, circle.getWidth(), circle.getHeight(), null);
		this.circulo = newRGB;
	}

	/**
	 * Builds the 30% cutout the same way as processaCirculo, then averages its color.
	 */
	private void processaCentro() {
		BufferedImage circle = new BufferedImage((int) (getRecorte().getWidth() * ESCALA_CENTRO),
				(int) (getRecorte().getHeight() * ESCALA_CENTRO), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = circle.createGraphics();
		Arc2D area = new Arc2D.Float(0, 0, circle.getWidth(), circle.getHeight(), 0f, -360f, Arc2D.OPEN);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		g2.setClip(area);

		g2.drawImage(getRecorte().getSubimage((int) (getRecorte().getWidth() * (1 - (ESCALA_CENTRO))) / 2,
				(int) (getRecorte().getHeight() * (1 - ESCALA_CENTRO)) / 2,
				(int) (getRecorte().getWidth() * ESCALA_CENTRO), (int) (getRecorte().getHeight() * ESCALA_CENTRO)), 0,
				0, null);

		BufferedImage newRGB = new BufferedImage(circle.getWidth(), circle.getHeight(),
				BufferedImage.TYPE_4BYTE_ABGR);
		newRGB.createGraphics().drawImage(circle, 0, 0, circle.getWidth(), circle.getHeight(), null);
		// In TYPE_4BYTE_ABGR each pixel is stored as alpha, blue, green and red bytes, which is
		// the order the loop below unpacks.
		final byte[] pixels = ((DataBufferByte) newRGB.getRaster().getDataBuffer()).getData();
		final boolean hasAlphaChannel = newRGB.getAlphaRaster() != null;

		double sumB = 0;
		double sumG = 0;
		double sumR = 0;
		int count = 0;

		// The four-byte branch is the one taken for TYPE_4BYTE_ABGR; the three-byte branch reads
		// blue, green and red with no alpha.
		if (hasAlphaChannel) {
			final int pixelLength = 4;
			for (int pixel = 0; pixel + 3 < pixels.length; pixel += pixelLength) {
				int argb = 0;
				argb += (((int) pixels[pixel] & 0xff) << 24); // alpha
				argb += ((int) pixels[pixel + 1] & 0xff); // blue
				argb += (((int) pixels[pixel + 2] & 0xff) << 8); // green
				argb += (((int) pixels[pixel + 3] & 0xff) << 16); // red
				int r = (argb >> 16) & 0xff;
				int g = (argb >> 8) & 0xff;
				int b = (argb >> 0) & 0xff;
				// Skips pixels whose three channels are all zero. This drops the transparent
				// corners outside the ellipse, but it also drops any pure black pixel inside it.
				if (r != 0 || g != 0 || b != 0) {
					count++;
					sumR += r;
					sumB += b;
					sumG += g;
				}
			}
		} else {
			final int pixelLength = 3;
			for (int pixel = 0; pixel + 2 < pixels.length; pixel += pixelLength) {
				int argb = 0;
				argb += -16777216; // 255 alpha
				argb += ((int) pixels[pixel] & 0xff); // blue
				argb += (((int) pixels[pixel + 1] & 0xff) << 8); // green
				argb += (((int) pixels[pixel + 2] & 0xff) << 16); // red
				int r = (argb >> 16) & 0xff;
				int g = (argb >> 8) & 0xff;
				int b = (argb >> 0) & 0xff;
				if (r != 0 || g != 0 || b != 0) {
					count++;
					sumR += r;
					sumB += b;
					sumG += g;
				}
			}
		}
		this.centro = newRGB;
		// Averages only over counted pixels; if none were counted, 0/0 makes every channel NaN.
		this.red = sumR / count;
		this.green = sumG / count;
		this.blue = sumB / count;
	}

	public BufferedImage getCentro() {
		return centro;
	}

	public BufferedImage getCirculo() {
		return circulo;
	}

	public BufferedImage getRecorte() {
		return recorte;
	}

	public int getLinha() {
		return linha;
	}

	public int getColuna() {
		return coluna;
	}

	public double getRed() {
		return red;
	}

	public double getGreen() {
		return green;
	}

	public double getBlue() {
		return blue;
	}

}
