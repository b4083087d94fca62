/*
 * Checks the game's resources straight from the classpath after Phone.boot, without playing. The
 * binary files are read field by field in the order the game's loaders use, and the tests assert
 * the fixed values and that nothing is left at the end. The images must load and draw their
 * largest regions, and a missing name must give null. The music must parse as MIDI, and a
 * SoundPlayer that has loaded nothing must not build a player when played.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Images, settings, the Npc and hero files, help text, battle maps and music.
 */
public class DataFileTest {
    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    @Test
    public void imagesLoadAndDraw() {
        String[] names = {"/l00", "/l01", "/logo_0.png", "/c05", "/c08", "/c09", "/c25", "/c26", "/u01", "/u05",
                "/u17", "/u18", "/u20", "/u21", "/b05", "/b20", "/b21", "/n00", "/n06", "/text", "/chazi", "/littleMap",
                "/toushi", "/shuzi.png", "/studyRun.png", "/map_1_1", "/map_1_12", "/spr"};
        for (int i = 0; i < names.length; i++) {
            assertNotNull(names[i], ResourceLoader.loadImage(names[i]));
        }
        // A missing resource gives null rather than an exception.
        assertNull(ResourceLoader.loadImage("/none"));
        Graphics g = Image.createImage(176, 208).getGraphics();
        // the largest regions the code cuts: the second cell of studyRun.png, a campaign map strip
        GraphicsUtil.drawRegion(g, ResourceLoader.loadImage("/studyRun.png"), 10, 10, 0, 28, 0, 28, 27);
        GraphicsUtil.drawRegion(g, ResourceLoader.loadImage("/map_1_3"), 0, 0, 0, 0, 0, 40, 320);
        // The mini map must be at least 154 pixels wide.
        assertTrue(ResourceLoader.loadImage("/littleMap").getWidth() >= 154);
    }

    @Test
    public void settingsNameTheNpcAndHeroFiles() throws Exception {
        // GameConstants' static block runs SettingsLoader.load() and reads the Npc file.
        assertEquals(13, GameConstants.entries.length);
        assertEquals("Npc", SettingsLoader.npcName);
        assertArrayEquals(new String[] {"player0", "player1"}, GameConfig.playerFiles);
        DataInputStream in = ResourceLoader.openStream("/Npc.bin");
        // The first UTF string is a header and is skipped, then an int gives the record count.
        in.readUTF();
        for (int i = in.readInt(); i > 0; i--) {
            String name = in.readUTF();
            in.readUTF();
            String sprite = in.readUTF();
            // Each record holds a name, a skipped string and a sprite, and both animations need at
            // least 80 actions.
            assertTrue(new Animation("/" + name).getActionCount() >= 80);
            assertTrue(new Animation("/" + sprite).getActionCount() >= 80);
        }
    }

    @Test
    public void heroFilesHoldOneStatRecord() throws Exception {
        for (int i = 0; i < GameConfig.playerFiles.length; i++) {
            // the reads of Player2.loadStats(0, true)
            DataInputStream in = ResourceLoader.openStream("/" + GameConfig.playerFiles[i] + ".bin");
            in.readUTF();
            in.readUTF();
            in.readUTF();
            // After three skipped strings comes a short that must be 0, then one stat record whose
            // second value is 1000, with no bytes after it.
            assertEquals(0, in.readShort());
            IntArrayRecord stats = new IntArrayRecord();
            stats.readFrom(in);
            assertEquals(1000, stats.values[1]);
            assertEquals(0, in.available());
        }
    }

    @Test
    public void helpTextLosesOnlyItsBom() throws Exception {
        // the reads of SoundSettings.loadHelp
        InputStream in = getClass().getResourceAsStream("/help.txt");
        byte[] bytes = new byte[in.available()];
        assertEquals(bytes.length, in.read(bytes));
        // String.trim() only strips characters up to U+0020 and so keeps the byte order mark;
        // substring(1) drops it.
        String text = new String(bytes, "UTF-8").trim().substring(1);
        assertTrue(text.startsWith("\u3010"));
        assertTrue(text.indexOf("\u65e0\u53cc") > 0);
    }

    @Test
    public void battleMapsCoverEveryExit() throws Exception {
        for (int id = 0; id <= 100; id++) {
            // the order of TileMap.parseMap with no sheets, layers, sprites or entities
            DataInputStream in = ResourceLoader.openStream("/" + (id < 10 ? "0" : "") + id + ".map");
            assertEquals(0, in.readByte());
            in.readUTF();
            assertEquals(16, in.readInt());
            int tile = in.readInt();
            int cols = in.readInt();
            int rows = in.readInt();
            assertEquals(0, in.readByte());
            // Columns and rows times the tile size must cover at least 640 pixels each way.
            assertTrue(cols * tile >= 640 && rows * tile >= 640);
            for (int i = 0; i < cols * rows; i++) {
                // Every cell flag must be true, and a false flag must follow them.
                assertTrue(in.readBoolean());
            }
            assertFalse(in.readBoolean());
            for (int i = 0; i < 4; i++) {
                assertEquals(0, in.readInt());
            }
            assertEquals(0, in.readByte());
            assertEquals(0, in.readByte());
            in.readInt();
            // After four zero ints, two zero bytes and one unchecked int, the stream must be
            // empty.
            assertEquals(0, in.available());
        }
    }

    @Test
    public void musicBeforeAnyLoadPlaysNothing() {
        SoundPlayer music = new SoundPlayer();
        music.play();
        // Playing before any load leaves the player field null instead of failing.
        assertNull(music.player);
    }

    @Test
    public void musicIsMidi() throws Exception {
        String[] names = {"/0_slgmode.mid", "/1_battle.mid", "/2_shop.mid", "/3_Won.mid"};
        for (int i = 0; i < names.length; i++) {
            // MicroEmulator's MidiAudioPlayer reads the stream with MidiSystem.getSequence
            assertTrue(MidiSystem.getSequence(getClass().getResourceAsStream(names[i])).getTickLength() > 0);
        }
    }
}
