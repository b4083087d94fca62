package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * In the boss city of a battle (kind 1): the strong attack (1 after a blow of 5) and musou (0, only
 * with a full gauge, which it spends).
 */
public class BattleSkillsTest extends BattleTest {
    static boolean strong(int state) {
        return state >= 9 && state <= 23 && state % 2 == 1;
    }

    /** Hits land: each one counts in the combo. */
    static int hits() {
        return BattleUnit.comboCount;
    }

    @Test
    public void strongAttackAndMusou() {
        startBattle(1);
        // 5 next to an enemy, then 1 while the hero rests after that blow: a strong attack, which lands
        int hits = 0;
        boolean landed = false;
        for (int i = 0; i < 2000 && !landed; i++) {
            int state = hero().state;
            if (BattleScreen.dialogOpen || state == 0) {
                // fight also closes a tip, such as the one a falling general opens: it holds the battle
                fight(1, new Game.Condition() {
                    public boolean holds() {
                        return false;
                    }
                });
            } else if (state == 2 || state == 4 || state == 6 || state == 8) {
                hits = hits();
                game.press('1');
            } else {
                game.step();
            }
            landed = strong(hero().state) && hits() > hits;
        }
        assertTrue("1 after a blow starts a strong attack that lands", landed);

        // 0: nothing below a full gauge; a full gauge is spent on the musou
        untilReady();
        hero().setMusou(9000);
        game.press('0');
        assertTrue("no musou below a full gauge", hero().state != 29);
        for (int i = 0; i < 20 && hero().state != 29; i++) {
            hero().setMusou(10000);
            untilReady();
            game.press('0');
        }
        assertEquals("a full gauge starts the musou", 29, hero().state);
        assertTrue("and is spent", hero().musou < 10000);
        hits = hits();
        fight(100, new Game.Condition() {
            public boolean holds() {
                return hero().state != 29;
            }
        });
        assertTrue("the musou ends", hero().state != 29);
        assertTrue("the musou strikes the enemies around", hits() > hits);
    }

    /** Waits, closing any tip that holds the battle, until the hero can act. */
    static void untilReady() {
        fight(100, new Game.Condition() {
            public boolean holds() {
                return hero().canAct();
            }
        });
        assertTrue("the hero can act", hero().canAct());
    }
}
