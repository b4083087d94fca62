/*
 * Walks one battle's menus by key presses alone, checking battle.state after each: the minimap and
 * stats panels each toggle on a single key, the system menu is stepped down item by item, and
 * retreat ends the battle. The menu's cursor is never reset by the test, so each press depends on
 * where the previous ones left it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The minimap (3), the stats panel (right soft) and the system menu (left soft): resume, sound,
 * tips, help and retreat, which ends the battle through the end panel back to the campaign map.
 */
public class BattleMenuTest extends BattleTest {
    @Test
    public void minimapStatsAndSystemMenu() {
        startBattle(0);
        game.press('3');
        assertEquals("3 opens the minimap", 7, battle.state);
        game.press('3');
        assertEquals("3 closes it", 1, battle.state);
        game.press(Game.RIGHT_SOFT);
        assertEquals("right soft shows the stats", 4, battle.state);
        game.press(Game.RIGHT_SOFT);
        assertEquals(1, battle.state);

        game.press(Game.LEFT_SOFT);
        assertEquals("left soft opens the system menu", 2, battle.state);
        // Read before toggling so the check holds whichever sound setting earlier tests left
        // behind.
        boolean sound = game.manager.titleScreen.soundOn;
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals("sound on/off", !sound, game.manager.titleScreen.soundOn);
        // A toggle leaves the menu open with the cursor on it, so each DOWN reaches the next item:
        // sound is item 1, tips item 2, help item 3.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertFalse("tips off", BattleScreen.showNotices);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertTrue("help opens", ((Boolean) Game.get(battle, "helpOpen")).booleanValue());
        game.press(Game.RIGHT_SOFT);
        assertFalse("and closes", ((Boolean) Game.get(battle, "helpOpen")).booleanValue());
        // Three UPs from help (item 3) land on resume (item 0), which works only if the cursor did
        // not move while help was open.
        game.press(Game.UP);
        game.press(Game.UP);
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals("resume", 1, battle.state);

        game.press(Game.LEFT_SOFT);
        // The cursor sits on the first item, where resume left it, so one UP wraps round to
        // retreat.
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertTrue("retreat (up from the first item) ends the battle", battle.battleOver);
        // battleOver is set on the press, but the end panel (state 3) shows only after another
        // frame.
        game.step();
        assertEquals("the end panel", 3, battle.state);
        untilCampaign();
    }
}
