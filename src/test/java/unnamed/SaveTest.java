/*
 * Plays one campaign through three tests that run in name order, each going on from where the
 * previous one left the map. The saved records of "RMS_STR" are read straight from the record
 * store. The first test plays to a new month and checks records 1 and 4. The second captures a
 * city and checks record 2 without waiting for a month. The third saves and quits, clears what
 * only memory held, and continues from the title. It then compares the restored campaign with
 * values taken beforehand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign saves records 1-5 of "RMS_STR" (after an attack, at each new month, from the
 * system menu) and "continue" on the title brings the same campaign back, once the genuine check
 * of chapter 1 is paid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends CampaignTest {

    /**
     * Each read uses a new RmsStorage with an empty object of the record's type to fill; the ids
     * used here are 1, 2 and 4.
     */
    static Persistable record(Persistable empty, int id) {
        return new RmsStorage("RMS_STR", empty).loadRecord(id);
    }

    @Test
    public void a_theNewMonthIsSaved() throws InterruptedException {
        freePlay();
        // the first battle: its general falls (the tip that continue asks for) and chapter 1 is paid
        map.tipsShown[9] = true;
        payGenuineCheck();
        assertTrue(CampaignScreen.cityTipsEnabled);
        choose(0);
        untilPrompt();
        confirm();
        untilFree();
        assertEquals(240, city(18).getIncome());
        game.press(Game.RIGHT_SOFT);
        untilPrompt();
        game.press(Game.LEFT_SOFT);
        playUntil("the new month", 8000, () -> map.getMonth() == 2);
        SaveData saved = (SaveData) record(new SaveData(), 1);
        assertEquals(2, saved.calendarMonth);
        assertEquals(map.getGold(), saved.gold);
        SaveData2 story = (SaveData2) record(new SaveData2(), 4);
        assertEquals(4, story.dialogRow);
        assertTrue(story.flags[0]);
        // At most 20 FIRE presses dismiss the events the new month shows, so a screen that keeps
        // showing one still ends the loop.
        for (int i = 0; i < 20 && eventShown(); i++) {
            game.press(Game.FIRE);
        }
        untilFree();
    }

    @Test
    public void b_anAttackIsSavedAtOnce() {
        moveTo(29);
        choose(0);
        untilPrompt();
        confirm();
        // With city 29's defence at zero the ended battle leads to the capture, awaited as action
        // 11 within 100 frames; record 2 must already hold owner 0.
        city(29).setCapacity(0);
        endBattle();
        game.stepUntil("the capture", 100, () -> action() == 11);
        assertEquals(0, ((SaveData3) record(new SaveData3(), 2)).cityStates[29][0]);
        untilFree();
    }

    @Test
    public void c_saveAndQuitThenContinueBringsTheSameCampaignBack() {
        moveTo(28);
        choose(3);
        untilPrompt();
        confirm();
        untilFree();
        // The -1 slots add nothing: after the continue the cart holds two items, the second with
        // id 5.
        game.manager.shopScreen.loadCart(new int[] {2, 5, -1, -1});
        game.manager.enhanceScreen.weaponLevel = 14;
        game.manager.enhanceScreen.armorLevel = 12;
        int gold = map.getGold();
        int gems = game.manager.shopScreen.gems;
        int moves = faction(0).getMoves();
        int level = map.getLevel();
        int defence = city(18).getCapacity();
        assertTrue("a taken large city strengthens the others beyond the first tier's cap", defence > 2000);
        // LEFT_SOFT, UP and FIRE leave through the system menu for the title, which writes the
        // records the continue reads.
        game.press(Game.LEFT_SOFT);
        game.press(Game.UP);
        game.press(Game.FIRE);
        untilScreen("the title", game.manager.titleScreen);
        // what a new session would not have in memory
        game.manager.shopScreen.setGems(0);
        game.manager.shopScreen.cart.removeAllElements();
        map.tipsShown[9] = false;
        continueGame();
        assertEquals(gold, map.getGold());
        assertEquals(moves, faction(0).getMoves());
        assertEquals(209, map.getYear());
        assertEquals(2, map.getMonth());
        assertEquals(level, map.getLevel());
        assertEquals(3, faction(0).getMemberCount());
        assertEquals(0, city(29).getOwner());
        assertEquals(240, city(18).getIncome());
        assertEquals(defence, city(18).getCapacity());
        assertEquals(gems, game.manager.shopScreen.gems);
        assertEquals(2, game.manager.shopScreen.cart.size());
        assertEquals(5, ((Artifact) game.manager.shopScreen.cart.elementAt(1)).getItemId());
        assertEquals(14, game.manager.enhanceScreen.weaponLevel);
        assertEquals(12, game.manager.enhanceScreen.armorLevel);
        assertEquals(4, map.dialogRow);
        assertEquals(5, map.scriptStep);
        assertTrue(map.tipsShown[9]);
        untilFree();
        assertEquals("no opening dialog again", 0, map.phase);
    }
}
