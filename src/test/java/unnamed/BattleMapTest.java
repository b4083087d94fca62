package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The battle map: the view on a map smaller than the screen, and the tiles of a map that is
 * cleared and rebuilt, as leaving a battle's city and loading the next does.
 */
public class BattleMapTest extends BattleTest {
    @Test
    public void smallMapViewStaysAtTheCornerAndRebuiltTilesGetTheirImages() throws Exception {
        reachFirstBattle();
        intoCombat();
        TileMap map = battle.map;
        int width = map.widthPx;
        int height = map.heightPx;
        map.widthPx = 160; // 10 by 12 tiles, under the 176 by 208 screen
        map.heightPx = 192;
        game.step();
        assertEquals(0, map.viewX);
        assertEquals(0, map.viewY);
        map.widthPx = width;
        map.heightPx = height;

        // two layers of one 16 px sheet over the map's columns
        ImageSprite[][][] tiles = new ImageSprite[2][map.rows][map.cols];
        ImageSprite last = tiles[1][map.rows - 1][map.cols - 1] = new ImageSprite(null, 0);
        Game.set(map, "tiles", tiles);
        Game.set(map, "layers", Integer.valueOf(2));
        Game.set(map, "imageNames", new String[] {"shuzi.png"});
        map.clear();
        map.rebuild();
        assertNotNull("the last column's tile has its image again", last.image);
    }
}
