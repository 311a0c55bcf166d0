package data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes workbooks with XLSUtil into a temporary folder and reads them back with POI to check
 * headers, row count, cell values and embedded pictures. The area export runs once for .xlsx and
 * once for .xls. The test expects the file extension alone to choose between an HSSF and an XSSF
 * workbook.
 */
class XLSUtilTest {

    @TempDir
    Path pasta;

    /**
     * Each SheetRow carries a 40 x 30 colour photo and a grey mask, so every exported row adds two
     * pictures to the workbook.
     */
    private static SheetRow linha(String id, double area) {
        SheetRow sr = new SheetRow();
        sr.setIdentificador(id);
        sr.setArea(area);
        sr.setImagem(new BufferedImage(40, 30, BufferedImage.TYPE_3BYTE_BGR));
        sr.setMascara(new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY));
        return sr;
    }

    @Test
    void exportaAreasEmXlsxEXls() throws Exception {
        List<SheetRow> linhas = Arrays.asList(linha("pasta_a.jpg", 1.5), linha("pasta_b.jpg", 2.25));
        for (String nome : new String[] { "areas.xlsx", "areas.xls" }) {
            File f = pasta.resolve(nome).toFile();
            XLSUtil.writeToExcell(linhas, f);
            try (Workbook wb = WorkbookFactory.create(f)) {
                assertEquals(nome.endsWith(".xls") ? HSSFWorkbook.class : XSSFWorkbook.class, wb.getClass());
                Sheet s = wb.getSheetAt(0);
                assertEquals("Área (cm²)", s.getRow(0).getCell(1).getStringCellValue());
                assertEquals("Máscara", s.getRow(0).getCell(3).getStringCellValue());
                // getLastRowNum is zero-based, so 2 means one header row plus the two data rows.
                // Two rows with two images each give the 4 pictures asserted below.
                assertEquals(2, s.getLastRowNum());
                assertEquals("pasta_b.jpg", s.getRow(2).getCell(0).getStringCellValue());
                assertEquals(2.25, s.getRow(2).getCell(1).getNumericCellValue());
                assertEquals(4, wb.getAllPictures().size());
            }
        }
    }

    @Test
    void exportaCoresDaMatriz() throws Exception {
        // The second row sits at grid position (0, 1). Column 1 of its sheet row is expected to
        // hold 2, the one-based column, and columns 2 and 4 its red and blue means of 10 and 30.
        List<RBGDataRow> linhas = Arrays.asList(
                new RBGDataRow(RBGDataRowTest.celula(new Color(200, 100, 50)), 0, 0),
                new RBGDataRow(RBGDataRowTest.celula(new Color(10, 20, 30)), 0, 1));
        File f = pasta.resolve("matriz.xlsx").toFile();
        XLSUtil.writeToExcelRGB(linhas, f);
        try (Workbook wb = WorkbookFactory.create(f)) {
            Sheet s = wb.getSheetAt(0);
            assertEquals("Círculo", s.getRow(0).getCell(5).getStringCellValue());
            assertEquals(2, s.getLastRowNum());
            assertEquals(2, s.getRow(2).getCell(1).getNumericCellValue());
            assertEquals(10, s.getRow(2).getCell(2).getNumericCellValue(), 0.01);
            assertEquals(30, s.getRow(2).getCell(4).getNumericCellValue(), 0.01);
            // Again two pictures per exported row, four in all for the two cells.
            assertEquals(4, wb.getAllPictures().size());
        }
    }

}
