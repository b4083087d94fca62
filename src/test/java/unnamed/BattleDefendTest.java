package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The battle in defence of a city (kind 2, 守城战): a catapult strike there leaves the defence, fixed
 * at 1000, and the count of strikes alone.
 */
public class BattleDefendTest extends BattleTest {
    @Test
    public void catapultLeavesTheDefence() throws Exception {
        startBattle(2);
        BattleScreen.catapults = 1;
        int counter = BattleScreen.catapultStrikes;
        for (int i = 0; i < 300 && hero().state != 30; i++) {
            if (hero().canAct()) {
                game.press('7');
            } else {
                game.step();
            }
        }
        assertEquals("7 fires the catapult", 30, hero().state);
        game.stepUntil("the strike ends", 100, new Game.Condition() {
            public boolean holds() {
                return hero().state != 30;
            }
        });
        assertEquals(1000, BattleScreen.defense);
        assertEquals(counter, BattleScreen.catapultStrikes);
    }
}
