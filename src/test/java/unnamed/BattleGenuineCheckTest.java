package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The genuine-version check (billing chapter 1) of the first battle: on entering the third held
 * city it asks; unpaid, play stops: back to the title, the campaign reset.
 */
public class BattleGenuineCheckTest extends BattleTest {
    @Test
    public void unpaidTheGameGoesBackToTheTitle() throws Exception {
        reachFirstBattle();
        intoCombat();
        TileMap.nextId = 2; // two held cities entered already
        walkOut();
        assertEquals(3, TileMap.nextId);
        assertEquals("the check asks", 9, battle.state);
        game.awaitAnswer();
        assertTrue(RequestHelper.lastOffer.indexOf("\u6b63\u7248\u9a8c\u8bc1") >= 0);
        game.step();
        assertFalse(CampaignScreen.cityTipsEnabled);
        assertTrue("unpaid: back to the title", game.screen() instanceof SoundSettings);
        assertEquals("the campaign is reset", 0, campaign.phase);
        assertEquals(0, campaign.scriptStep);
    }
}
