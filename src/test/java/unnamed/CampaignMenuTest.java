/*
 * Six ordered tests on one game, started in the first test, cover key 3 and the system menu opened
 * by the left soft key. The system menu is in phase 9, and systemMenu reaches entry N by pressing
 * DOWN N times from the top. The entries are back, sound, save, help, and save and quit. The save
 * tests read record 1 of the "RMS_STR" store back through RmsStorage to see what was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Key 3 shows the current task; the left soft key opens the system menu: back, sound, save,
 * help, save and quit to the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignMenuTest extends CampaignTest {

    static void systemMenu(int entry) {
        game.press(Game.LEFT_SOFT);
        assertEquals(9, map.phase);
        for (int i = 0; i < entry; i++) {
            game.press(Game.DOWN);
        }
        game.press(Game.FIRE);
    }

    static SaveData savedRecord1() {
        return (SaveData) new RmsStorage("RMS_STR", new SaveData()).loadRecord(1);
    }

    @Test
    public void a_key3ShowsTheCurrentTaskUntilFire() {
        freePlay();
        game.press('3');
        assertTrue(eventShown());
        // Key 3 shows the same first task that the new month brings in CampaignOpeningTest.
        assertEquals("奇袭辽东", Game.get(map, "eventTitle"));
        game.stepUntil("the task text", 100, () -> Game.getInt(map, "eventStage") == 1);
        game.press(Game.FIRE);
        untilFree();
        assertFalse(actor("centerPanel").visible);
    }

    @Test
    public void b_backAndTheWrappingCursor() {
        game.press(Game.LEFT_SOFT);
        assertEquals(9, map.phase);
        game.press(Game.UP);
        // The cursor sits in animFrame; UP from entry 0 wraps to entry 4, and DOWN wraps back to
        // 0, back.
        assertEquals(4, Game.getInt(map, "animFrame"));
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(0, map.phase);
    }

    @Test
    public void c_soundSwitchesOnAndOff() {
        boolean sound = game.manager.titleScreen.soundOn;
        systemMenu(1);
        assertEquals(!sound, game.manager.titleScreen.soundOn);
        // The menu stays on the sound entry after the toggle, so a second FIRE switches the sound
        // back.
        game.press(Game.FIRE);
        assertEquals(sound, game.manager.titleScreen.soundOn);
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, map.phase);
    }

    @Test
    public void d_helpUntilASoftKey() {
        systemMenu(3);
        assertEquals(12, map.phase);
        assertTrue(((TextScroller) Game.get(game.manager.titleScreen, "helpText")).lineCount > 0);
        game.press(Game.RIGHT_SOFT);
        // The right soft key steps back one level at a time: help (12), then the menu (9), then
        // the map (0).
        assertEquals(9, map.phase);
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, map.phase);
    }

    @Test
    public void e_saveWritesTheRecordsAndSaysSo() {
        untilFree();
        map.setCoins(1234);
        systemMenu(2);
        assertEquals(0, map.phase);
        assertTrue(actor("centerPanel").visible);
        // Message 200 confirms the save, and the saved gold is 3000 plus the 1234 coins set just
        // before.
        assertEquals(200, Game.getInt(map, "messageId"));
        assertEquals(3000 + 1234, savedRecord1().gold);
    }

    @Test
    public void f_saveAndQuitGoesToTheTitle() {
        untilFree();
        map.setCoins(1);
        systemMenu(4);
        untilScreen("the title", game.manager.titleScreen);
        // Setting the coins to 1 adds one more to the saved gold, 4234 to 4235, so the setter adds
        // to the total.
        assertEquals(3000 + 1235, savedRecord1().gold);
        assertSame(game.manager.titleScreen, game.screen());
    }
}
