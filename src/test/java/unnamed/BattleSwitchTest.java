/*
 * Gives the current hero distinctive hp and gauge values, walks it one step off its start,
 * switches with 9, and checks that the other hero arrives with the same position, hp, musou and
 * level and then answers the movement keys itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Switching heroes (9): the other hero takes the place, hp, gauge and level of the first, then the
 * play.
 */
public class BattleSwitchTest extends BattleTest {
    @Test
    public void nineHandsThePlayToTheOtherHero() {
        startBattle(0);
        Player2 first = hero();
        // heroes has two entries, so 1 - heroIndex picks the one not in play.
        Player2 other = battle.heroes[1 - battle.heroIndex];
        first.setHp(500);
        first.setMusou(3000);
        game.press('6');
        game.press('6');
        game.step(3);
        game.press('9');
        // 31 is the first hero's switching state; state 0 on whichever unit is now current marks
        // the takeover.
        assertEquals("9 switches", 31, first.state);
        game.stepUntil("the other hero takes over", 100, new Game.Condition() {
            public boolean holds() {
                return hero().state == 0;
            }
        });
        assertTrue(hero() == other);
        assertTrue("it is in play, the first is not", ((Actor2) other).active && !((Actor2) first).active);
        assertEquals(first.posX, other.posX);
        assertEquals(500, other.hp);
        assertEquals(3000, other.musou);
        assertEquals(first.level, other.level);
        game.press('4');
        game.press('4');
        game.step(3);
        // The first hero keeps its posX after leaving play, so it marks where one 8 px step left
        // should land.
        assertEquals("and moves", first.posX - 8, other.posX);
        // Holds when the exits are shut, or when play is still in city 0, whose exits are open.
        assertFalse(TileMap.linkEnabled && BattleScreen.cityIndex != 0);
    }
}
