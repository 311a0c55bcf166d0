package data;

import gui.ImgUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Exporta os resultados para planilhas do Excel: .xls quando o nome do arquivo termina em .xls, senão .xlsx.
 */

public class XLSUtil {

	/**
	 * Grava as áreas calculadas, com a imagem e a máscara de cada linha.
	 * @param linhas Linhas a serem exportadas.
	 * @param arquivo Arquivo de destino.
	 */

	public static void writeToExcell(List<SheetRow> linhas, File arquivo) throws IOException {
		// The format depends only on the extension, ignoring case: "dados.XLS" gives .xls, and any
		// other name, even one with no extension, gives .xlsx.
		try (Workbook wb = criaWorkbook(arquivo)) {
			Sheet sheet = wb.createSheet("Áreas");
			cabecalho(sheet, "Identificador", "Área (cm²)", "Imagem", "Máscara");
			for (int i = 0; i < linhas.size(); i++) {
				SheetRow sr = linhas.get(i);
				// Row 0 holds the header, so list item i goes to sheet row i + 1. An empty list
				// yields a sheet with only the header.
				Row row = sheet.createRow(i + 1);
				row.createCell(0).setCellValue(sr.getIdentificador());
				row.createCell(1).setCellValue(sr.getArea());
				adicionaImagem(sheet, sr.getImagem(), i + 1, 2);
				adicionaImagem(sheet, sr.getMascara(), i + 1, 3);
			}
			// The workbook is written inside the try block, before try-with-resources closes it.
			grava(wb, arquivo);
		}
	}

	/**
	 * Grava a cor média de cada célula da matriz, com as imagens do círculo e do centro.
	 * @param linhas Linhas a serem exportadas.
	 * @param arquivo Arquivo de destino.
	 */

	public static void writeToExcelRGB(List<RBGDataRow> linhas, File arquivo) throws IOException {
		try (Workbook wb = criaWorkbook(arquivo)) {
			Sheet sheet = wb.createSheet("RGB");
			cabecalho(sheet, "Linha", "Coluna", "R", "G", "B", "Círculo", "Centro");
			for (int i = 0; i < linhas.size(); i++) {
				RBGDataRow r = linhas.get(i);
				Row row = sheet.createRow(i + 1);
				row.createCell(0).setCellValue(r.getLinha());
				row.createCell(1).setCellValue(r.getColuna());
				row.createCell(2).setCellValue(r.getRed());
				row.createCell(3).setCellValue(r.getGreen());
				row.createCell(4).setCellValue(r.getBlue());
				adicionaImagem(sheet, r.getCirculo(), i + 1, 5);
				adicionaImagem(sheet, r.getCentro(), i + 1, 6);
			}
			grava(wb, arquivo);
		}
	}

	private static Workbook criaWorkbook(File arquivo) {
		return arquivo.getName().toLowerCase().endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
	}

	private static void cabecalho(Sheet sheet, String... titulos) {
		Row row = sheet.createRow(0);
		for (int i = 0; i < titulos.length; i++) {
			row.createCell(i).setCellValue(titulos[i]);
		}
	}

	/**
	 * Coloca a imagem na célula (linha, coluna), aumentando a linha e a coluna para que ela caiba.
	 */

	private static void adicionaImagem(Sheet sheet, BufferedImage img, int linha, int coluna) throws IOException {
		Workbook wb = sheet.getWorkbook();
		int indice = wb.addPicture(ImgUtil.toByteArray(img), Workbook.PICTURE_TYPE_PNG);
		Row row = sheet.getRow(linha);
		// Pixels times 0.75 give points, plus 2 points of margin, capped at 409. A 100 px image
		// gives 77 pt. The row only grows, so the tallest image in the row wins.
		row.setHeightInPoints(Math.max(row.getHeightInPoints(), Math.min(409, img.getHeight() * 0.75f + 2)));
		// Width is in 1/256 of a character of about 7 px, with 10 px of margin. A 200 px image
		// gives 210 * 256 / 7 = 7680. The cap is 255 characters.
		sheet.setColumnWidth(coluna, Math.max(sheet.getColumnWidth(coluna), Math.min(255 * 256, (img.getWidth() + 10) * 256 / 7)));
		ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
		anchor.setCol1(coluna);
		anchor.setRow1(linha);
		// The existing patriarch is reused; for .xls, creating a new one removes the pictures
		// already placed on the sheet.
		Drawing<?> drawing = sheet.getDrawingPatriarch() != null ? sheet.getDrawingPatriarch() : sheet.createDrawingPatriarch();
		// resize() gives the picture its own size from the anchor cell, which the row and column
		// were just enlarged to fit.
		drawing.createPicture(anchor, indice).resize();
	}

	private static void grava(Workbook wb, File arquivo) throws IOException {
		try (OutputStream out = new FileOutputStream(arquivo)) {
			wb.write(out);
		}
	}

}
