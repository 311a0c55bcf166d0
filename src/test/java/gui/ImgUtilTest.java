/*
 * Runs the measuring steps of ImgUtil on a synthetic photo drawn with OpenCV. preProcessImage
 * turns the portrait photo back to landscape and shifts the marker colour from (255,0,0) to
 * (255,50,50). getPerspectiveTransform then maps the area between the four blue marker centres
 * onto an 840 x 588 crop, and calculateArea measures the red square in cm². The tests measure the
 * whole crop, then a region cut from it as an interest area and shown through AIProcessTableModel,
 * and finally a photo with one marker missing. OpenCV's native library is loaded once, before any
 * test runs.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import data.AIProcessRow;
import data.AIProcessTableModel;
import data.ColorInterval;
import data.Configuracao;
import data.CornerSetup;
import data.SheetRow;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Uma "foto" sintética: fundo branco, quatro marcadores azuis com centros a 1000 x 700 pixels uns
 * dos outros (10 x 7 cm) e um quadrado vermelho de 200 x 200 pixels (4 cm²), tirada em retrato.
 */
class ImgUtilTest {

    private static final Scalar AZUL = new Scalar(255, 0, 0);
    private static final Scalar VERMELHO = new Scalar(0, 0, 200);

    @BeforeAll
    static void carregaOpenCV() {
        nu.pattern.OpenCV.loadLocally();
    }

    /**
     * The photo is drawn in landscape at 1200 x 900 and then rotated counter-clockwise, so it
     * arrives 900 wide and 1200 high for preProcessImage to undo. With quatroMarcadores false, the
     * loop stops before the fourth marker, the one centred at (1100, 800). The red square spans
     * pixels 300 to 499, so it is 200 x 200.
     */
    private static Mat foto(boolean quatroMarcadores) {
        Mat paisagem = new Mat(900, 1200, CvType.CV_8UC3, new Scalar(255, 255, 255));
        int[][] centros = { { 100, 100 }, { 1100, 100 }, { 100, 800 }, { 1100, 800 } };
        for (int i = 0; i < (quatroMarcadores ? 4 : 3); i++) {
            Imgproc.rectangle(paisagem, new Point(centros[i][0] - 20, centros[i][1] - 20),
                    new Point(centros[i][0] + 20, centros[i][1] + 20), AZUL, -1);
        }
        Imgproc.rectangle(paisagem, new Point(300, 300), new Point(499, 499), VERMELHO, -1);
        Mat retrato = new Mat();
        Core.rotate(paisagem, retrato, Core.ROTATE_90_COUNTERCLOCKWISE);
        return retrato;
    }

    /** Configuração como o editor a salva: rotação 90° horário e filtro de luminosidade +50. */
    private static Configuracao configuracao() {
        Configuracao config = new Configuracao();
        CornerSetup cs = new CornerSetup();
        // The marker interval is centred on (255, 50, 50), the colour the markers have after
        // preprocessing, not the drawn (255, 0, 0). Mapping 10 x 7 cm onto 840 x 588 pixels gives
        // 84 pixels per cm in both directions, so the 200-pixel square, 2 cm at 100 pixels per cm,
        // becomes 168 pixels in the crop.
        cs.setColorInterval(new ColorInterval(new Scalar(255, 50, 50), 10));
        cs.setRealW(10);
        cs.setRealH(7);
        cs.setWarpW(840);
        cs.setWarpH(588);
        config.setCornerSetup(cs);
        config.getCores().add(new ColorInterval(new Scalar(50, 50, 250), 10));
        return config;
    }

    @Test
    void areaDaImagemInteiraEmCm2() {
        Configuracao config = configuracao();
        Mat imagem = foto(true);
        ImgUtil.preProcessImage(imagem, config);
        assertEquals(1200, imagem.width());
        assertEquals(900, imagem.height());
        // Pixel (100, 100) is the centre of the first marker and reads (255, 50, 50) after
        // preprocessing.
        assertEquals(new Scalar(255, 50, 50), new Scalar(imagem.get(100, 100)));

        Mat recorte = ImgUtil.getPerspectiveTransform(imagem, config.getCornerSetup());
        assertNotNull(recorte);
        assertEquals(840, recorte.width());
        assertEquals(588, recorte.height());

        SheetRow sr = new SheetRow();
        double area = ImgUtil.calculateArea(recorte, config, false, sr);
        assertEquals(4.0, area, 0.15);
        assertEquals(area, sr.getArea());
        assertEquals(268, sr.getImagem().getHeight());
        assertEquals(268, sr.getMascara().getHeight());
    }

    @Test
    void areaDeInteresseEmCm2() {
        Configuracao config = configuracao();
        Mat imagem = foto(true);
        ImgUtil.preProcessImage(imagem, config);
        Mat recorte = ImgUtil.getPerspectiveTransform(imagem, config.getCornerSetup());
        // The square starts 200 pixels from the marker centre in the photo, which is 168 pixels in
        // the crop at a scale of 0.84, and it ends at 335. The region from 150 to 349 therefore
        // holds the whole square with some background around it.
        Mat area = new Mat(recorte, new Rect(150, 150, 200, 200)).clone();

        AIProcessRow row = ImgUtil.calculateArea(ImgUtil.mat2BufferedImage(area), config,
                recorte.width(), recorte.height(), "Quadrado", true);
        assertEquals(4.0, row.getArea(), 0.15);
        assertEquals("Quadrado", row.getDescritor());
        // largura e altura do quadrado de 2 cm achado, não as do recorte de 200 pixels
        assertEquals(20.0, row.getLargura(), 0.2);
        assertEquals(20.0, row.getAltura(), 0.2);

        AIProcessTableModel tabela = new AIProcessTableModel();
        tabela.adicionarRow(row);
        assertEquals(ImageIcon.class, tabela.getColumnClass(2));
        assertEquals(row.getArea(), tabela.getValueAt(0, 3));
        // Index 2 returns the mask, the same index Resultados passes to getImageByIndex on a
        // double click in column 2.
        assertEquals(row.getBFMascara(), row.getImageByIndex(2));
    }

    @Test
    void semOsQuatroMarcadoresNaoHaRecorte() {
        Configuracao config = configuracao();
        Mat imagem = foto(false);
        ImgUtil.preProcessImage(imagem, config);
        // Only three markers are found, and with three corners getPerspectiveTransform gives null
        // instead of a crop.
        assertEquals(3, ImgUtil.findCorners(config.getCornerSetup(), imagem).size());
        assertNull(ImgUtil.getPerspectiveTransform(imagem, config.getCornerSetup()));
    }

}
