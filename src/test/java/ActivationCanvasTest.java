/*
 * Starts the shared emulated phone, shows an ActivationCanvas and paints it into an off-screen
 * image first filled white. A black top-left pixel then proves the canvas painted over the old
 * content, and any white pixel proves text was drawn. A tap at the exit label must then quit the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The activation screen: it is drawn over what was there, and its exit label quits. */
public class ActivationCanvasTest {
    @Test
    public void theQuestionIsDrawnOnAClearedScreenAndItsExitLabelQuits() throws Exception {
        Phone.start();
        ActivationCanvas canvas = new ActivationCanvas();
        ActivationCanvas.showScreen(canvas, (byte) 0);
        int width = canvas.getWidth(), height = canvas.getHeight();
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        canvas.paint(g);
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        // Index 0 is the top-left pixel, and the alpha byte is masked off, so 0 means black over
        // the white fill.
        assertEquals("the old screen is cleared", 0, rgb[0] & 0xFFFFFF);
        int white = 0;
        for (int i = 0; i < rgb.length; i++) {
            white += (rgb[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        assertTrue("the question and its labels are drawn", white > 0);

        Font font = Font.getDefaultFont();
        // Taps the centre of a label drawn in the default font, right- and bottom-aligned 5 pixels
        // in from the corner.
        canvas.pointerPressed(width - 5 - font.stringWidth("退出") / 2, height - 5 - font.getHeight() / 2);
        assertTrue(Phone.quitted());
    }
}
