/*
 * Holds game-wide static state: fonts, text anchors, the screen size, the last key code, a cache
 * table and a table of text triples. The static block runs SettingsLoader.load() before
 * loadEntries because the entry file is named from SettingsLoader.npcName. The key tests only
 * compare currentKey, so key handling must store the code there first.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class GameConstants {

    public static Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
    public static Font defaultFont;
    public static int anchorTopLeft;
    public static int anchorTopRight;
    public static int anchorTopCenter;
    public static int anchorBottomCenter;
    public static int currentKey = 0;
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public static TextPair[] entries;
    public static int heroIndex = 0;
    public static Hashtable cache = new Hashtable();
    static {
        defaultFont=smallFont;
        // The anchors are Graphics flag sums: 20 is TOP | LEFT, 24 is TOP | RIGHT, 17 is TOP |
        // HCENTER and 33 is BOTTOM | HCENTER.
        anchorTopLeft=20;
        anchorTopRight=24;
        anchorTopCenter=17;
        anchorBottomCenter=33;
        SettingsLoader.load();
        loadEntries();
    }

    private static void loadEntries() {
        try {
            // The file holds one UTF string that is skipped, an int count, then that many groups
            // of three UTF strings. Any exception is swallowed. entries stays null if the failure
            // comes before the array is made; otherwise the slots not yet read stay null.
            DataInputStream data=ResourceLoader.openStream("/" + SettingsLoader.npcName + ".bin");
            data.readUTF();
            int size = data.readInt();
            entries = new TextPair[size];
            for (int i = 0; i < size; i++) {
                entries[i] = new TextPair(data.readUTF(), data.readUTF(), data.readUTF());
            }
            data.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each named key matches a negative code or a second positive code.
     */
    public static final boolean isUpKey() {
        // 50 equals Canvas.KEY_NUM2; the other directions and fire use KEY_NUM8, KEY_NUM4,
        // KEY_NUM6 and KEY_NUM5 in the same way.
        return currentKey == -1 || currentKey == 50;
    }

    public static final boolean isDownKey() {
        return currentKey == -2 || currentKey == 56;
    }

    public static final boolean isLeftKey() {
        return currentKey == -3 || currentKey == 52;
    }

    public static final boolean isRightKey() {
        return currentKey == -4 || currentKey == 54;
    }

    public static final boolean isKey(int keyCode) {
        return currentKey == keyCode;
    }
    public static final boolean isFireKey() {
        return currentKey == -5 || currentKey == 53;
    }
    public static final boolean isLeftSoftKey() {
        return currentKey == -6;
    }
    public static final boolean isRightSoftKey() {
        return currentKey == -7;
    }

}
