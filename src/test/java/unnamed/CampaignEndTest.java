package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Winning (the last rival city taken: dialog row 8, then the title) and losing (the last own city
 * lost: row 10, then the title), and a new game after the loss.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignEndTest extends CampaignTest {

    /** Reads the closing dialog until the game leaves for the title. */
    static void readToTheTitle(int row) {
        game.stepUntil("dialog row " + row, 100, () -> map.dialogRow == row && map.phase == 10);
        for (int i = 0; i < 100 && game.screen() == map; i++) {
            game.press(Game.FIRE);
            game.step(4);
        }
        untilScreen("the title", game.manager.titleScreen);
    }

    @Test
    public void a_takingTheLastRivalCityWins() {
        freePlay();
        faction(0).setMoves(9);
        for (int i = 1; i < 30; i++) {
            if (city(i).getOwner() != 0 && city(i).getOwner() != 4) {
                give(i, 0);
            }
        }
        faction(2).setDefeated(true);
        faction(3).setDefeated(true);
        storm(0);
        readToTheTitle(8);
    }

    @Test
    public void b_losingTheLastCityLoses() {
        freePlay();
        give(28, 1);
        city(18).setCapacity(0);
        game.press(Game.RIGHT_SOFT);
        untilPrompt();
        game.press(Game.LEFT_SOFT);
        game.stepUntil("董卓's attack on 新野", 3000, () -> game.screen() == game.manager.battleScreen);
        endBattle();
        readToTheTitle(10);
        assertEquals(0, faction(0).getMemberCount());
    }

    @Test
    public void c_aNewGameAfterTheLossStartsOnThePlayersTurn() {
        game.newGame();
        for (int i = 0; i < 60 && map.scriptStep == 0; i++) {
            game.press(Game.FIRE);
            game.step(4);
        }
        game.stepUntil("the tutorial's menu on 洛阳", 100, () -> map.phase == 1 && actor("actionPanel").posX == 9);
        assertEquals(0, Game.getInt(map, "activeFaction"));
    }
}
