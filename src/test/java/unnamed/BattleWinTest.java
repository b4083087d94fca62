package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Winning in the boss city (kind 1): the commander falls (the break animation), the rest of his army
 * with him; ten seconds later the battle ends, and the end panel hands the gold, gems, level and
 * score to the campaign, whose target city loses that much defence. The Taiping scrolls (item 13)
 * the hero carries are used up.
 */
public class BattleWinTest extends BattleTest {
    @Test
    public void theCommanderFallsAndTheRewardsGoToTheCampaign() throws Exception {
        startBattle(1);
        int money = campaign.getGold();
        int gems = game.manager.shopScreen.gems;
        int capacity = campaign.getBattleCity(1).getCapacity();
        // The commander leads the army (layout row 0); worn down to his last hit point.
        final Enemy commander = battle.enemies[0];
        assertTrue(((Actor2) commander).level >= 6 && ((Actor2) commander).level <= 9);
        commander.setHp(1);
        fight(3000, new Game.Condition() {
            public boolean holds() {
                return Enemy.commandersKilled == 1;
            }
        });
        assertEquals("the commander fell", 1, Enemy.commandersKilled);
        for (int i = 0; i < battle.enemies.length; i++) {
            Enemy enemy = battle.enemies[i];
            assertTrue("his army falls with him", !((Actor2) enemy).active || enemy.getHealth() == 0);
        }
        intoCombat();
        assertTrue("after the break animation", battle.finished);
        game.stepUntil("the end of the battle is announced: 10 s", 600, new Game.Condition() {
            public boolean holds() {
                return BattleScreen.timeLeft <= 10;
            }
        });
        hero().attachments.addElement(new Artifact(6));
        hero().attachments.addElement(new Artifact(6));
        BattleScreen.timeLeft = 1;
        stepFor(1100);
        endPanel();
        untilCampaign();
        assertEquals("the gold picked up goes to the treasury", money + BattleScreen.gold, campaign.getGold());
        assertEquals("the gems too", gems + BattleScreen.gemCount, game.manager.shopScreen.gems);
        assertEquals("the hero's level is kept", hero().level, campaign.getLevel());
        assertEquals("both scrolls are used up", 0, game.manager.shopScreen.cart.size());
        game.step(30);
        assertTrue("the score lowers the target city's defence", campaign.getBattleCity(1).getCapacity() < capacity);
    }
}
