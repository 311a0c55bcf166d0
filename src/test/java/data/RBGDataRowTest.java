/*
 * Checks that RBGDataRow takes its mean colour from the centre of a cell image and reports
 * one-based row and column numbers.
 */
package data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class RBGDataRowTest {

    /** Célula azul com o centro de outra cor: a cor média é a do centro. */
    static BufferedImage celula(Color centro) {
        // The 50 x 40 rectangle painted from (25, 20) covers the middle of the 100 x 80 image,
        // leaving a blue border 25 pixels wide at the sides and 20 at top and bottom.
        BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 100, 80);
        g.setColor(centro);
        g.fillRect(25, 20, 50, 40);
        return img;
    }

    @Test
    void corMediaDoCentroDaCelula() {
        RBGDataRow row = new RBGDataRow(celula(new Color(200, 100, 50)), 2, 5);
        // The zero-based indices 2 and 5 come back as 3 and 6. The circle width expected below is
        // 80, the image height, not its width of 100.
        assertEquals(3, row.getLinha());
        assertEquals(6, row.getColuna());
        assertEquals(200, row.getRed(), 0.01);
        assertEquals(100, row.getGreen(), 0.01);
        assertEquals(50, row.getBlue(), 0.01);
        assertEquals(80, row.getCirculo().getWidth());
    }

}
