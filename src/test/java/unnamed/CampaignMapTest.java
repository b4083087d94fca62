/*
 * Ten ordered tests drive the cursor and the own-city menus, sharing one game started by freePlay
 * in the first test. The first visits all 30 cities and raises the moves to 9. The later tests
 * spend those moves on 新野 (18), then on 允州 (28), checking gold, income, capacity and gems after
 * each action. Searches are made repeatable by replacing the map's Random through reflection. The
 * last test drives the Camera singleton directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The cursor over the cities and the menu of the player's own cities: 新野 (small) offers 发展,
 * 搜索, 道具 and 征税; 允州 (large) offers 巩固, 搜索, 武器 and 征宝. Each costs a move.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignMapTest extends CampaignTest {

    @Test
    public void a_cursorRestsOnEachOfThe30CitiesInViewWithItsInfo() {
        freePlay();
        assertEquals("the home city 新野", 18, selected());
        faction(0).setMoves(9);
        // Six DOWN presses take the cursor off every city, so nothing is selected and the info
        // panel hides.
        for (int i = 0; i < 6; i++) {
            game.press(Game.DOWN);
        }
        assertEquals(-1, selected());
        assertFalse(actor("buttonC").visible);
        for (int i = 0; i < 30; i++) {
            moveTo(i);
            assertTrue("the info panel", actor("buttonC").visible && actor("buttonC").posX == 1);
            // Screen position is the city's map position minus the camera offsets, and it must lie
            // strictly inside the screen on both axes.
            int x = city(i).getX() - Camera.getInstance().offsetX;
            int y = city(i).getY() - Camera.getInstance().offsetY;
            assertTrue(City.cityNames[i] + " in view", x > 0 && x < GameConstants.screenWidth && y > 0
                    && y < GameConstants.screenHeight);
        }
    }

    @Test
    public void b_develop() {
        moveTo(18);
        choose(0);
        untilPrompt();
        assertEquals(1, action());
        // A cost of 100 is half of 新野's income of 200; develop raises that income to 240 and
        // spends a move (9 to 8).
        assertEquals("half the income", 100, Game.getInt(map, "costAmount"));
        confirm();
        assertEquals(6, action());
        assertEquals(2900, map.getGold());
        assertEquals(240, city(18).getIncome());
        assertEquals(8, faction(0).getMoves());
        untilFree();
    }

    @Test
    public void c_tax() {
        choose(3);
        untilPrompt();
        assertEquals(3, action());
        confirm();
        assertEquals(8, action());
        // Tax pays three times the income of 240, so 2900 + 720, and it lowers the income to 140
        // and the capacity to 1950.
        assertEquals("three times the income", 2900 + 720, map.getGold());
        assertEquals(140, city(18).getIncome());
        assertEquals(1950, city(18).getCapacity());
        untilFree();
    }

    /** Makes every roll of the campaign come out as the value. */
    static void roll(final int value) throws Exception {
        // Only the no-argument nextInt() is overridden; the other Random methods keep their normal
        // behaviour.
        Game.set(map, "random", new Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    /**
     * A search always prompts with action 28 and costs 500; the roll picks the result code the
     * caller expects.
     */
    static void search(int roll, int result) throws Exception {
        roll(roll);
        int gold = map.getGold();
        choose(1);
        untilPrompt();
        assertEquals(28, action());
        assertEquals(500, Game.getInt(map, "costAmount"));
        confirm();
        assertEquals(result, action());
        assertEquals(gold - 500, map.getGold());
    }

    /** Fire through the search result (a banner, or first the battle with the bandits). */
    static void finishSearch() {
        // FIRE is pressed up to 100 times until the map is back in phase 0; a bandit battle on the
        // way must be stage 3 and is ended.
        for (int i = 0; i < 100 && !(game.screen() == map && map.phase == 0); i++) {
            if (game.screen() == game.manager.battleScreen) {
                assertEquals(3, BattleScreen.stageId);
                endBattle();
            }
            game.press(Game.FIRE);
        }
        untilFree();
    }

    @Test
    public void d_searchFindsNothingBanditsGoldOrGems() throws Exception {
        // Rolls 0, 50, 70 and 90 give nothing, bandits, gold and gems (results 29 to 32).
        search(0, 29);
        finishSearch();
        search(50, 30);
        finishSearch();
        int gold = map.getGold();
        search(70, 31);
        finishSearch();
        // The gold roll pays 2000 against the 500 cost, a net gain of 1500.
        assertEquals(gold - 500 + 2000, map.getGold());
        int gems = game.manager.shopScreen.gems;
        search(90, 32);
        finishSearch();
        assertEquals(gems + 15, game.manager.shopScreen.gems);
    }

    @Test
    public void e_itemShopAndBack() {
        choose(2);
        untilScreen("the item shop", game.manager.shopScreen);
        game.press(Game.RIGHT_SOFT);
        untilScreen("the map", map);
        untilFree();
        // Leaving the shop keeps the cursor on 新野.
        assertEquals(18, selected());
    }

    @Test
    public void f_consolidate() {
        moveTo(28);
        int gold = map.getGold();
        choose(0);
        untilPrompt();
        assertEquals(2, action());
        // The cursor now rests on 允州, whose menu gives 巩固 at index 0; it costs 220 and sets the
        // capacity to 1000.
        assertEquals(220, Game.getInt(map, "costAmount"));
        confirm();
        assertEquals(7, action());
        assertEquals(gold - 220, map.getGold());
        assertEquals(1000, city(28).getCapacity());
        untilFree();
    }

    @Test
    public void g_levyGems() {
        int gems = game.manager.shopScreen.gems;
        choose(3);
        untilPrompt();
        assertEquals(26, action());
        confirm();
        assertEquals(27, action());
        assertEquals(gems + 3, game.manager.shopScreen.gems);
        // Levying gems adds 3 gems and takes 200 capacity, from 1000 to 800.
        assertEquals(800, city(28).getCapacity());
        untilFree();
    }

    @Test
    public void h_weaponShopAndBack() {
        choose(2);
        untilScreen("the weapon shop", game.manager.enhanceScreen);
        game.press(Game.RIGHT_SOFT);
        untilScreen("the map", map);
        untilFree();
        assertSame(map, game.screen());
    }

    @Test
    public void i_growthStopsAtTheCaps() {
        int gold = map.getGold();
        city(28).setCapacity(5000);
        choose(0);
        // A capacity of 5000 blocks 巩固 with refusal 25, and an income of 999 blocks 发展 with
        // refusal 24; neither spends gold.
        game.stepUntil("the refusal", 100, () -> action() == 25);
        untilFree();
        moveTo(18);
        city(18).setIncome(999);
        choose(0);
        game.stepUntil("the refusal", 100, () -> action() == 24);
        untilFree();
        assertEquals(gold, map.getGold());
    }

    /** Camera mode 4 puts the view back at the map's corner: both offsets to 0. */
    @Test
    public void j_cameraMode4ResetsBothOffsets() {
        Camera camera = Camera.getInstance();
        camera.offsetX = 40;
        camera.offsetY = 60;
        camera.mode = 4;
        camera.tick();
        assertEquals(0, camera.offsetX);
        assertEquals(0, camera.offsetY);
        camera.mode = 5;
        camera.tick();
    }
}
