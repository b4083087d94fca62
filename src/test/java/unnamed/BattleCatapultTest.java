package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The catapult (7): without ammo it offers ammo (billing chapter 6); unpaid, the battle goes on
 * without it; paid, one shot is added, and firing it strikes the enemies on screen and lowers the
 * city's defence by 100. The strike's fixed power of 99999 fells even a strong enemy.
 */
public class BattleCatapultTest extends BattleTest {
    @Test
    public void catapultAmmoPromptAndStrike() throws Exception {
        startBattle(1);
        assertEquals(0, BattleScreen.catapults);
        game.press('7');
        assertEquals("7 without ammo opens the ammo prompt", 9, battle.state);
        game.awaitAnswer();
        assertTrue(RequestHelper.lastOffer.indexOf("\u6295\u77f3\u673a") >= 0);
        game.step();
        assertEquals("unpaid: the battle goes on", 1, battle.state);
        assertEquals("without ammo", 0, BattleScreen.catapults);
        assertTrue(hero().state != 30);

        RequestHelper.paid = true;
        game.press('7');
        game.awaitAnswer();
        game.step();
        RequestHelper.paid = false;
        assertEquals(1, battle.state);
        assertEquals("paid: one shot", 1, BattleScreen.catapults);

        // fired with enemies on screen
        int defense = BattleScreen.defense;
        game.stepUntil("enemies come near", 300, new Game.Condition() {
            public boolean holds() {
                for (int i = 0; i < battle.enemies.length; i++) {
                    if (((Actor2) battle.enemies[i]).active && battle.enemies[i].distanceTo(hero()) < 80) {
                        return true;
                    }
                }
                return false;
            }
        });
        int hits = BattleUnit.comboCount;
        for (int i = 0; i < 300 && hero().state != 30; i++) {
            if (hero().canAct()) {
                // a blow landing in the same frame cuts the strike short and spends the shot
                BattleScreen.catapults = 1;
                game.press('7');
            } else {
                game.step();
            }
        }
        assertEquals("7 fires the catapult", 30, hero().state);
        assertEquals(0, BattleScreen.catapults);
        game.stepUntil("the strike ends", 100, new Game.Condition() {
            public boolean holds() {
                return hero().state != 30;
            }
        });
        assertTrue("the strike hits the enemies on screen", BattleUnit.comboCount > hits);
        assertEquals("the city's defence falls by 100", defense - 100, BattleScreen.defense);
        boolean told = false;
        for (int i = 0; i < battle.notices.size(); i++) {
            told |= ((ActorInfo) battle.notices.elementAt(i)).text.indexOf("100\u57ce\u9632") >= 0;
        }
        assertTrue("and a notice tells so", told);

        Enemy enemy = battle.enemies[0];
        enemy.setHp(400000);
        hero().state = 30;
        enemy.takeHit(hero());
        hero().state = 0;
        assertTrue("the strike deals more than 50000", enemy.getHealth() < 350000);
    }
}
