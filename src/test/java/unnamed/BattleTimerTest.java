package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battle's clock counts down once per real second (15, 20 or 25 minutes by the city's size); at
 * zero the battle ends through the end panel back to the campaign map.
 */
public class BattleTimerTest extends BattleTest {
    @Test
    public void theClockEndsTheBattle() throws Exception {
        startBattle(0);
        assertTrue("15 minutes at least", BattleScreen.timeLeft > 14 * 60);
        BattleScreen.timeLeft = 3;
        for (int i = 0; i < 100 && BattleScreen.timeLeft == 3; i++) {
            stepFor(20);
        }
        assertEquals(2, BattleScreen.timeLeft);
        stepFor(700);
        assertEquals("not before a second has passed", 2, BattleScreen.timeLeft);
        stepFor(400);
        assertEquals("one a second", 1, BattleScreen.timeLeft);
        stepFor(1100);
        assertEquals(0, BattleScreen.timeLeft);
        endPanel();
        untilCampaign();
    }
}
