/*
 * Tracks held keys in static fields shared by every screen: an ordered list of distinct codes and
 * an integer bit mask. pressKey adds a code to both and makes it GameConstants.currentKey.
 * releaseKey removes it and falls back to the newest code still held. paint just forwards to the
 * subclass.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tracks held keys both as a list of codes and as a bit mask. GameConstants.currentKey holds the latest
 * key still held, or 0 when none is.
 */
public abstract class KeyInputScreen {
    private static int keyMask = 0;
    /**
     * Integer codes in press order without duplicates, so lastElement is the newest key still
     * held.
     */
    private static Vector pressedKeys = new Vector();

    public abstract void paintContent(Graphics g);

    /**
     * Gives each listed code its own bit; every unlisted code shares bit 1<<19.
     */
    private static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 131072;
            case -6:
                return 262144;
            case -5:
                return 65536;
            case -4:
                return 32768;
            case -3:
                return 16384;
            case -2:
                return 8192;
            case -1:
                return 4096;
            case 98:
                return 256;
            case 102:
                return 16;
            case 103:
                return 32;
            case 104:
                return 64;
            case 110:
                return 512;
            case 106:
                return 2048;
            case 109:
                return 1;
            case 114:
                return 2;
            case 116:
                return 4;
            case 117:
                return 1024;
            case 118:
                return 128;
            case 121:
                return 8;
            default:
                return (1 << 19);
        }
    }

    public void pressKey(int keyCode) {
        Integer keyObj = new Integer(keyCode);
        // contains compares with equals, so a repeated press adds no second entry.
        if (!pressedKeys.contains(keyObj)) {
            pressedKeys.addElement(keyObj);
        }
        GameConstants.currentKey = keyCode;
        keyMask |= keyToMask(keyCode);
    }

    public final void releaseKey(int keyCode) {
        // With mask 4096|16, releasing -1 leaves 16.
        keyMask &= (~keyToMask(keyCode));

        Object keyObj = new Integer(keyCode);
        // removeElement uses equals, so a new Integer matches the stored one; an unheld code
        // changes nothing.
        pressedKeys.removeElement(keyObj);
        if (!pressedKeys.isEmpty()) {
            // With -1 then 102 held, releasing 102 makes currentKey -1.
            GameConstants.currentKey = ((Integer) pressedKeys.lastElement()).intValue();
        } else {
            clearKeys();
        }
    }

    /**
     * Empties the list and zeroes currentKey; keyMask is not changed here.
     */
    public static void clearKeys() {
        pressedKeys.removeAllElements();
        GameConstants.currentKey = 0;
    }

    public final void paint(Graphics g) {
        paintContent(g);
    }
}
