package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The genuine-version check (billing chapter 1), paid: the battle goes on, the flag is kept and
 * 10000 gold is added; it does not ask again.
 */
public class BattleGenuineCheckPaidTest extends BattleTest {
    @Test
    public void paidTheBattleGoesOnWithTheBonus() throws Exception {
        reachFirstBattle();
        intoCombat();
        int money = campaign.getGold();
        TileMap.nextId = 2; // two held cities entered already
        RequestHelper.paid = true;
        walkOut();
        assertEquals("the check asks", 9, battle.state);
        game.awaitAnswer();
        assertTrue(RequestHelper.lastOffer.indexOf("\u6b63\u7248\u9a8c\u8bc1") >= 0);
        game.step();
        RequestHelper.paid = false;
        assertEquals("paid: the battle goes on", 1, battle.state);
        assertTrue(CampaignScreen.cityTipsEnabled);
        assertEquals("with 10000 gold more", money + 10000, campaign.getGold());
        game.step(10);
        assertEquals("and no more asking", 1, battle.state);
    }
}
