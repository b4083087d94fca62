package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A fallen hero gets the revive prompt (billing chapter 3): paid, the hero rises with full hp and
 * unlimited musou for the battle; unpaid, the hero dies and the battle is lost, through the end panel
 * back to the campaign map.
 */
public class BattleLoseTest extends BattleTest {
    static void fallen() {
        hero().setHp(1);
        game.stepUntil("an enemy strikes the last hit point away", 600, new Game.Condition() {
            public boolean holds() {
                return battle.state == 9;
            }
        });
    }

    @Test
    public void reviveOrLose() throws Exception {
        startBattle(1);
        RequestHelper.paid = true;
        fallen();
        assertEquals(0, hero().hp);
        game.awaitAnswer();
        assertTrue("the revive offer", RequestHelper.lastOffer.indexOf("\u590d\u6d3b") >= 0);
        game.step();
        RequestHelper.paid = false;
        assertEquals("paid: the battle goes on", 1, battle.state);
        assertEquals("with the hero at full hp", hero().getMaxHealth(), hero().hp);
        hero().setMusou(0);
        game.step();
        assertEquals("and unlimited musou", 10000, hero().musou);

        fallen();
        game.awaitAnswer();
        game.step();
        assertEquals("unpaid: the battle goes on", 1, battle.state);
        game.stepUntil("the hero dies and the battle is lost", 600, new Game.Condition() {
            public boolean holds() {
                return battle.state == 3;
            }
        });
        assertEquals(28, hero().state);
        assertEquals(0, hero().hp);
        untilCampaign();
    }
}
