package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing shortcuts with the argument order the sprite classes use.
 */
public final class GraphicsUtil {
    /**
     * Draws the region (srcX, srcY, w, h) of img with its top left corner at (x, y); transform is
     * one of the Sprite.TRANS_* codes 0 to 7.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int transform, int srcX, int srcY, int w, int h) {
        g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws in the colour already set on g.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }
}
