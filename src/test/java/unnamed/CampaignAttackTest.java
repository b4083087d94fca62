/*
 * Its tests run in name order on one shared campaign, so each begins where the previous one
 * stopped: gold goes 3000 to 2000 after a, 1900 and then 2900 in b, stays 2900 in c, is set to
 * 1000 and drops to 900 in d, and f pays 3000 on top. Each test uses moveTo, a menu choice and a
 * confirmed prompt, then checks the action code, the gold, and the target city's defence, income
 * or owner.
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
 * The menu of a rival city next to 新野: 计略, 攻城 and 奇袭 (preselected: 攻城), the battles they
 * lead to and their results; the funds prompt when money is short; a city out of reach.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignAttackTest extends CampaignTest {

    @Test
    public void a_stratagemLowersTheDefence() {
        freePlay();
        // Moves set here last through the later tests until g sets them again.
        faction(0).setMoves(9);
        moveTo(0);
        openMenu();
        // From the preselected middle entry, LEFT selects the first one.
        assertArrayEquals(new int[] {7, 8, 9}, (int[]) Game.get(map, "menuEntries"));
        assertTrue("洛阳 borders 新野", ((Boolean) Game.get(map, "inputLocked")).booleanValue());
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        untilPrompt();
        assertEquals(18, action());
        assertEquals(1000, Game.getInt(map, "costAmount"));
        confirm();
        assertEquals(22, action());
        // 3000 minus the 1000 cost leaves 2000, and 洛阳's defence goes from 2000 down by 300.
        assertEquals(2000, map.getGold());
        assertEquals(2000 - 300, city(0).getCapacity());
        untilFree();
    }

    @Test
    public void b_attackGoesIntoBattleAndACityWithoutDefenceIsTaken() {
        moveTo(1);
        choose(0);
        untilPrompt();
        assertEquals(4, action());
        assertEquals(100, Game.getInt(map, "costAmount"));
        confirm();
        // Paying the 100 cost takes the 2000 left by a down to 1900.
        untilScreen("the battle", game.manager.battleScreen);
        assertEquals(6, map.phase);
        assertEquals(0, BattleScreen.stageId);
        assertEquals(1900, map.getGold());
        // The battle has broken 长安's defence.
        city(1).setCapacity(0);
        endBattle();
        game.stepUntil("the capture", 100, () -> action() == 11);
        assertEquals(0, city(1).getOwner());
        assertEquals(3, faction(0).getMemberCount());
        // The reward arrives some frames after the capture: 1900 plus 1000 is 2900, together with
        // 2 gems.
        game.stepUntil("the capture reward", 200, () -> map.getGold() == 2900);
        assertEquals(2, game.manager.shopScreen.gems);
        untilFree();
    }

    @Test
    public void c_fundsShortAsksForFundsAndDoesNothingUnpaid() throws InterruptedException {
        moveTo(26);
        int moves = faction(0).getMoves();
        choose(1);
        untilPrompt();
        assertEquals(19, action());
        assertEquals(3000, Game.getInt(map, "costAmount"));
        // FIRE is pressed instead of confirm(): the 3000 cost is above the 2900 in hand, so the
        // funds prompt opens, and left unpaid it leaves gold and moves as they were.
        game.press(Game.FIRE);
        game.stepUntil("the funds prompt", 100, () -> map.phase == 13);
        game.awaitAnswer();
        assertEquals(Constants.promoTexts[3], RequestHelper.lastOffer);
        untilFree();
        assertEquals(2900, map.getGold());
        assertEquals(moves, faction(0).getMoves());
    }

    @Test
    public void d_surpriseAttackCutsTheIncomeAndGoesIntoBattle() {
        // With 1000 set here, the 100 cost leaves 900.
        map.setCoins(1000);
        moveTo(26);
        choose(1);
        untilPrompt();
        confirm();
        assertEquals(23, action());
        assertEquals(900, map.getGold());
        assertEquals(300 - 100, city(26).getIncome());
        untilScreen("the battle", game.manager.battleScreen);
        assertEquals(1, BattleScreen.stageId);
        endBattle();
        untilFree();
        // Ending the battle with the defence still standing leaves the city with its owner.
        assertEquals(1, city(26).getOwner());
    }

    @Test
    public void e_aCityOutOfReachCannotBeAttacked() {
        int gold = map.getGold();
        moveTo(12);
        openMenu();
        // Unlike 洛阳 in a, this non-adjacent city leaves input unlocked.
        assertFalse(((Boolean) Game.get(map, "inputLocked")).booleanValue());
        game.press(Game.FIRE);
        game.stepUntil("不可进攻", 100, () -> action() == 5);
        game.stepUntil("the dialog 无法进攻不相邻的城市", 100, () -> map.dialogRow == 12 && actor("bannerPanel").visible);
        // Fire pages the refusal dialog, with at most 30 presses, until the map is back in phase
        // 0.
        for (int i = 0; i < 30 && map.phase != 0; i++) {
            game.press(Game.FIRE);
        }
        untilFree();
        assertEquals(gold, map.getGold());
        assertSame(map, game.screen());
    }

    @Test
    public void f_taking辽东DuringTask0PaysItAndOpensTask1() {
        give(13, 0);
        // With no defence left, the battle ends in a capture.
        city(11).setCapacity(0);
        int gold = map.getGold();
        moveTo(11);
        openMenu();
        // LEFT from 奇袭 (index 2) moves the choice to 攻城.
        assertEquals("the task preselects 奇袭", 2, Game.getInt(map, "menuIndex"));
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        untilPrompt();
        confirm();
        endBattle();
        playUntil("task 1", 300, () -> eventShown());
        assertEquals(gold - 100 + 3000, map.getGold());
        assertEquals("占领军粮库", Game.get(map, "eventTitle"));
    }

    @Test
    public void g_taking董卓sLastCityWhileRivalsRemainGoesOn() {
        // Carries on from f's event, which is still showing.
        game.stepUntil("task 1's text", 100, () -> Game.getInt(map, "eventStage") == 1);
        game.press(Game.FIRE);
        untilFree();
        faction(0).setMoves(9);
        // Every other city of faction 1 goes to faction 2, which leaves city 0 as its last, while
        // a rival remains.
        for (int i = 1; i < 30; i++) {
            if (city(i).getOwner() == 1) {
                give(i, 2);
            }
        }
        storm(0);
        game.stepUntil("the capture", 100, () -> action() == 11);
        untilFree();
        assertEquals(0, city(0).getOwner());
        assertTrue("董卓 is defeated", faction(1).isDefeated());
    }
}
