package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Units closing in on the hero: a chaser in mode 2 steps the way the hero (facing codes 0/18/36/54)
 * faces, and a unit on a path stops where the next tile is taken, here by the hero.
 */
public class BattleChaseTest extends BattleTest {
    @Test
    public void chasersFollowTheHerosFacingAndPathsStopAtATakenTile() {
        reachFirstBattle();
        intoCombat();
        MoveableBlock chaser = new MoveableBlock(2, hero(), battle.pathFinder);
        chaser.setMode(2);
        chaser.setPosition(hero().posX, hero().posY);
        int[] faced = {18, 11, 36, 22, 54, 33};
        for (int i = 0; i < faced.length; i += 2) {
            hero().direction = faced[i];
            chaser.updateAi(battle.map);
            assertEquals("hero facing " + faced[i], faced[i + 1], chaser.direction);
        }
        int t = TileMap.tileSize;
        int hx = hero().posX / t;
        int hy = hero().posY / t;
        MoveableBlock walker = new MoveableBlock(2, null, battle.pathFinder);
        walker.setMode(0);
        walker.setPosition((hx - 1) * t + t / 2, hy * t + t / 2);
        walker.path = new int[] {(hy << 16) + hx};
        walker.updateAi(battle.map);
        assertEquals("no step into the hero's tile", 0, walker.offsetX);
        assertNull(walker.path);
    }
}
