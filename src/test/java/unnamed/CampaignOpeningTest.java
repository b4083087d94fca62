/*
 * Five ordered tests play the campaign's opening from the title, each continuing where the last
 * stopped. The banner dialog is read with readBanner, which presses FIRE while the banner shows or
 * the phase is 10. The tutorial then opens 洛阳's menu by itself and enters its battle. The third
 * test sets the dialog state that the battle would reach and ends it, which leads to row 4. The
 * computer's scripted turn follows, and the new month shows the first task.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new campaign from the title: the opening dialog, the tutorial's attack on 洛阳 and its
 * battle, dialog row 4, the computer's scripted turn and the first task at the new month.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignOpeningTest extends CampaignTest {

    /** Fire until the banner dialog has closed. */
    static void readBanner() {
        // The loop is capped at 60 presses, 4 frames apart, so a banner that never closes fails
        // the assertion after it rather than hanging.
        for (int i = 0; i < 60 && (actor("bannerPanel").visible || map.phase == 10); i++) {
            game.press(Game.FIRE);
            game.step(4);
        }
        assertFalse(actor("bannerPanel").visible);
    }

    @Test
    public void a_newGameOpensWithDialogRow0() {
        game.toTitleMenu();
        game.newGame();
        // One frame after the new game is enough for the opening banner (phase 10, row 0).
        game.step();
        assertEquals(10, map.phase);
        assertTrue(actor("bannerPanel").visible);
        assertEquals(0, map.dialogRow);
        readBanner();
        assertEquals(1, map.scriptStep);
        assertEquals("the tutorial points at 洛阳", 0, selected());
    }

    @Test
    public void b_tutorialOpensTheAttackOn洛阳AndItsBattle() {
        game.stepUntil("the menu of 洛阳 opening by itself", 100,
                () -> map.phase == 1 && actor("actionPanel").posX == 9);
        // 洛阳's menu holds entries 7, 8 and 9 with 攻城 preselected at index 1.
        assertArrayEquals(new int[] {7, 8, 9}, (int[]) Game.get(map, "menuEntries"));
        assertEquals("攻城 is preselected", 1, Game.getInt(map, "menuIndex"));
        game.press(Game.FIRE);
        assertEquals("the tutorial lends six items", 6, game.manager.shopScreen.cart.size());
        untilPrompt();
        assertEquals(4, action());
        // The attack costs 100 of the starting 3000, leaving the 2900 checked once the battle
        // screen is up.
        assertEquals(100, Game.getInt(map, "costAmount"));
        game.press(Game.FIRE);
        untilScreen("the tutorial battle", game.manager.battleScreen);
        assertEquals(6, map.phase);
        assertEquals(0, BattleScreen.stageId);
        assertEquals(2900, map.getGold());
    }

    @Test
    public void c_winningTheBattleTakes洛阳AndOpensRow4() {
        // The battle's tutorial leads to row 3 when the enemy general falls (BattleUnit); the
        // battle shows that row before it ends.
        map.dialogRow = 3;
        map.scriptStep = 0;
        map.dialogEntry = 0;
        endBattle();
        game.stepUntil("dialog row 4", 200, () -> map.dialogRow == 4 && actor("bannerPanel").visible);
        // The win hands 洛阳 (city 0) to the player, who then holds 3 cities.
        assertEquals(0, city(0).getOwner());
        assertEquals(3, faction(0).getMemberCount());
    }

    @Test
    public void d_afterRow4袁绍TakesHisScriptedCitiesAndTheNewMonthBringsTask0() {
        readBanner();
        // playUntil ends any battle the computer starts, so the scripted turn runs through to
        // month 2 unattended.
        playUntil("the task at the new month", 6000, () -> eventShown());
        assertEquals(2, map.getMonth());
        assertEquals(2, city(9).getOwner());
        assertEquals(2, city(16).getOwner());
        assertEquals("奇袭辽东", Game.get(map, "eventTitle"));
    }

    @Test
    public void e_fireClosesTheTask() {
        game.stepUntil("the task's text", 100, () -> Game.getInt(map, "eventStage") == 1);
        game.press(Game.FIRE);
        untilFree();
        assertSame(map, game.screen());
    }
}
