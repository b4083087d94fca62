/*
 * Base for scenes that draw through paint and keep key input in static state shared by every
 * screen. keyPressed adds the code to a held list, sets GameConstants.currentKey and sets the
 * key's bit in keyMask. keyReleased clears the bit and removes the code from the list. It then
 * falls back to the newest held key, or clears everything when no key is held.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen implements Scene {
    /**
     * One bit per key, taken from keyToMask; because it is static, held bits stay set when the
     * screen changes.
     */
    private static int keyMask = 0;
    /**
     * Held key codes in press order, with no duplicates; the last element is the newest key still
     * held.
     */
    private static Vector pressedKeys = new Vector();

    public final void render(Graphics g) {
        paint(g);
    }

    public abstract void paint(Graphics g);

    // Maps a key code to its bit in the pressed-key mask.
    private static int keyToMask(int keyCode) {
        // Digits 0 to 9 take bits 1 to 512, star takes 1024 and pound 2048. Codes -1 to -5 take
        // 4096 to 65536. -7 takes 131072 and -6 takes 262144. Any other code shares 524288.
        switch (keyCode) {
            case Canvas.KEY_NUM0 /*48*/:
                return 1;
            case Canvas.KEY_NUM1 /*49*/:
                return 2;
            case Canvas.KEY_NUM2 /*50*/:
                return 4;
            case Canvas.KEY_NUM3 /*51*/:
                return 8;
            case Canvas.KEY_NUM4 /*52*/:
                return 16;
            case Canvas.KEY_NUM5 /*53*/:
                return 32;
            case Canvas.KEY_NUM6 /*54*/:
                return 64;
            case Canvas.KEY_NUM7 /*55*/:
                return 128;
            case Canvas.KEY_NUM8 /*56*/:
                return 256;
            case Canvas.KEY_NUM9 /*57*/:
                return 512;
            case Canvas.KEY_STAR /*42*/:
                return 1024;
            case Canvas.KEY_POUND /*35*/:
                return 2048;
            case -1:
                return 4096;
            case -2:
                return 8192;
            case -3:
                return 16384;
            case -4:
                return 32768;
            case -5:
                return 65536;
            case -6:
                return 262144;
            case -7:
                return 131072;
            default:
                return 524288;
        }
    }

    public void keyPressed(int keyCode) {
        Integer code = new Integer(keyCode);
        if (!pressedKeys.contains(code)) {
            pressedKeys.addElement(code);
        }
        GameConstants.currentKey = keyCode;
        keyMask |= keyToMask(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyMask &= ~keyToMask(keyCode);
        pressedKeys.removeElement(new Integer(keyCode));
        if (!pressedKeys.isEmpty()) {
            // Fall back to the most recently pressed key still held.
            GameConstants.currentKey = ((Integer) pressedKeys.lastElement()).intValue();
        } else {
            clearKeys();
        }
    }

    /**
     * Empties the held list and sets currentKey to 0, but keyMask is not changed.
     */
    public static void clearKeys() {
        pressedKeys.removeAllElements();
        GameConstants.currentKey = 0;
    }
}
