/*
 * Three order-dependent tests check the campaign's billing gates, and each test starts from the
 * state the one before it leaves. JUnit runs them by name (a_, b_, c_). The first goes back to the
 * title and continues, then checks that only the shown tips survive the restart. The second pays
 * the chapter-1 check and stages the search at 新野, which hits the chapter-2 prompt. The third ends
 * the month, which reaches the same prompt and, left unpaid, returns to the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign's billing gates, unpaid: continue without the paid chapter 1 keeps only the tips;
 * with chapter 1 paid and five cities, chapter 2 stops 搜索 and the end of the month.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignBillingTest extends CampaignTest {

    @Test
    public void a_continueWithoutChapter1KeepsOnlyTheTips() {
        freePlay();
        map.setCoins(500);
        map.tipsShown[3] = true;
        // UP wraps the system menu's cursor from its first entry to the last, save and quit, so
        // FIRE leaves for the title.
        game.press(Game.LEFT_SOFT);
        game.press(Game.UP);
        game.press(Game.FIRE);
        untilScreen("the title", game.manager.titleScreen);
        // Tip 3 is cleared after leaving, so its being true again after continue shows the
        // continue restored it.
        map.tipsShown[3] = false;
        continueGame();
        assertFalse(CampaignScreen.cityTipsEnabled);
        assertTrue(map.tipsShown[3]);
        // The 500 coins set before leaving are gone, so the continue starts a fresh campaign at
        // 3000 gold.
        assertEquals("a fresh campaign", 3000, map.getGold());
    }

    @Test
    public void b_chapter2StopsTheSearchAtFiveCities() throws InterruptedException {
        untilFree();
        payGenuineCheck();
        // Cities 0, 1 and 26 go to the player, bringing the count to the five the search gate
        // checks.
        give(0, 0);
        give(1, 0);
        give(26, 0);
        // The moves are read before the search, so the check at the end shows the refused search
        // cost no move.
        int moves = faction(0).getMoves();
        moveTo(18);
        choose(1);
        game.stepUntil("the chapter-2 prompt", 10, () -> map.phase == 13);
        game.awaitAnswer();
        assertEquals(Constants.promoTexts[1], RequestHelper.lastOffer);
        openMenuAgainThenBack();
        // The gold after the paid check is unchanged, so the 500 that a search costs was not
        // charged.
        assertEquals(13000, map.getGold());
        assertEquals(moves, faction(0).getMoves());
    }

    /** Unpaid, the pulse of the refused entry opens the city menu again; back leaves it. */
    static void openMenuAgainThenBack() {
        // Action panel x 3 marks the own-city menu; openMenu also accepts 9.
        game.stepUntil("the city menu", 100, () -> map.phase == 1 && actor("actionPanel").posX == 3
                && !actor("buttonA").flipped);
        game.press(Game.RIGHT_SOFT);
        untilFree();
    }

    @Test
    public void c_chapter2AtTheEndOfTheMonthLeavesForTheTitleUnpaid() throws InterruptedException {
        // The offer is cleared first, so the later assertion proves that the month's end made a
        // new offer.
        RequestHelper.lastOffer = null;
        game.press(Game.RIGHT_SOFT);
        untilPrompt();
        game.press(Game.LEFT_SOFT);
        game.stepUntil("the chapter-2 prompt", 10, () -> map.phase == 13);
        game.awaitAnswer();
        assertEquals(Constants.promoTexts[1], RequestHelper.lastOffer);
        untilScreen("the title", game.manager.titleScreen);
    }
}
