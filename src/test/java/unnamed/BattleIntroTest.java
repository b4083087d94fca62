package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first battle's intro (the story dialog, then the first tip), moving with 2/4/6/8 and the
 * arrows, and an exit into the next city.
 */
public class BattleIntroTest extends BattleTest {
    @Test
    public void introThenMoveThenExitToTheNextCity() {
        reachFirstBattle();
        assertEquals("the story dialog opens the battle", 5, battle.state);
        for (int i = 0; i < 100 && battle.state == 5; i++) {
            game.press(Game.FIRE);
            game.step(2);
        }
        assertEquals("fire pages the story to its end, then the battle runs", 1, battle.state);
        assertEquals("the story row is done", 1, campaign.scriptStep);
        game.step();
        assertTrue("the first tip opens and freezes the battle", BattleScreen.dialogOpen && campaign.tipsShown[0]);
        game.step(5);
        game.press(Game.FIRE);
        game.step(5);
        assertFalse("fire closes the tip once it is open", BattleScreen.dialogOpen);

        // The first press of a direction turns the hero, the next ones walk.
        Player2 hero = hero();
        int x = hero.posX;
        int y = hero.posY;
        game.press('6');
        game.press('6');
        game.step(3);
        assertEquals("6 walks right", x + 8, hero.posX);
        game.press('2');
        game.press('2');
        game.step(3);
        assertEquals("2 walks up", y - 8, hero.posY);
        game.press('4');
        game.press('4');
        game.step(3);
        game.press('8');
        game.press('8');
        game.step(3);
        assertEquals("4 and 8 walk back", x, hero.posX);
        assertEquals(y, hero.posY);
        hold(Game.RIGHT, 4, new Game.Condition() {
            public boolean holds() {
                return false;
            }
        });
        game.step(3);
        assertTrue("the right arrow walks", hero.posX > x);

        // The first city has no enemies and its exits are open; the next one is held.
        assertTrue(TileMap.linkEnabled);
        walkOut();
        assertEquals("entries into uncleared cities are counted", 1, TileMap.nextId);
        assertEquals("the new city's map is loaded", BattleScreen.cityCode(BattleScreen.cityIndex) + ".map",
                battle.map.mapName);
        assertFalse("its exits stay shut while enemies hold it", TileMap.linkEnabled);
        assertTrue("its enemies stand", battle.enemies.length > 1 && ((Actor2) battle.enemies[0]).active);
    }
}
