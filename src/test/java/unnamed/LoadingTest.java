package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The loading transition between screens: the bar, a tip from the list for the screen, and the
 * new screen's five loaders run at 10, 25, 45, 60 and 80 percent while its own logic waits.
 */
public class LoadingTest {
    @Test
    public void continueLoadsTheCampaignStepByStepBehindTheBar() throws Exception {
        final Game game = Game.start();
        final SoundSettings title = game.manager.titleScreen;
        game.toTitleMenu();
        CampaignScreen campaign = game.manager.campaignScreen;
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertSame(campaign, game.screen());
        assertEquals(5, GameManager.transitionProgress);

        // what each milestone loads: the map tiles, the map buttons, the system menu, the cities,
        // and last the cursor's city mode
        String[] loads = {"mapTiles", "buttonA", "effectOne", "cities", "active"};
        int[] at = {10, 25, 45, 60, 80};
        for (int i = 0; i < at.length; i++) {
            for (int f = 0; GameManager.transitionProgress < at[i]; f++) {
                assertTrue("the loading bar moves", f < 100);
                if (i < 4) {
                    assertNull(loads[i] + " before " + at[i] + "%", Game.get(campaign, loads[i]));
                }
                game.step();
            }
            assertNotNull(loads[i] + " at " + at[i] + "%", Game.get(campaign, loads[i]));
        }
        assertEquals(2, title.mode);
        // a tip from the second list, as for every screen but the battle
        String[][] tips = (String[][]) Game.get(game.manager, "tipMessages");
        String[] shown = (String[]) Game.get(Game.get(game.manager, "textRenderer"), "lines");
        StringBuffer tip = new StringBuffer();
        for (int i = 0; i < shown.length; i++) {
            tip.append(shown[i]);
        }
        assertTrue(tip + " is a campaign tip", Arrays.asList(tips[1]).contains(tip.toString()));
        assertNotNull(Game.get(game.manager, "dialog"));
        int phase = campaign.phase;
        game.stepUntil("the end of the bar", 10, new Game.Condition() {
            public boolean holds() {
                return game.loaded();
            }
        });
        assertEquals("the campaign waited for the bar", phase, campaign.phase);
        assertNull(Game.get(game.manager, "dialog"));
    }

    private static void assertSame(Object expected, Object actual) {
        org.junit.Assert.assertSame(expected, actual);
    }
}
