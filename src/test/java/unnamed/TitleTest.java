package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cat.platform.j2me.MainLet;

/**
 * The start and the title menu, played in order on one game: logo, sound prompt, intro, the six
 * menu items, and last the exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    /**
     * Static so that the single game and its title screen carry over between tests.
     */
    static Game game;
    static SoundSettings title;

    @BeforeClass
    public static void start() throws Exception {
        game = Game.start();
        title = game.manager.titleScreen;
    }

    /**
     * Builds a Condition for stepUntil that compares the title's private state field with the
     * wanted value.
     */
    static Game.Condition state(final int state) {
        return new Game.Condition() {
            public boolean holds() {
                return Game.getInt(title, "state") == state;
            }
        };
    }

    /** Moves the menu cursor to the item, within 30 presses, and selects it. */
    static void choose(int item) {
        // Only DOWN is pressed, and the cursor wraps around six items, so at most five presses
        // reach any item; 30 is a cap.
        for (int i = 0; i < 30 && Game.getInt(title, "menuIndex") != item; i++) {
            game.press(Game.DOWN);
        }
        // Fails here, rather than selecting a different item, if the cursor never reached the
        // wanted one.
        assertEquals("the menu cursor", item, Game.getInt(title, "menuIndex"));
        game.press(Game.FIRE);
    }

    @Test
    public void a_startShowsTheLogoThenAsksForSoundThenTheMenu() {
        assertSame(title, game.screen());
        assertEquals(0, Game.getInt(title, "state"));
        // State 1 is the sound prompt; if it does not appear within 40 steps, the test fails.
        game.stepUntil("the sound prompt after the logo", 40, state(1));
        // Left soft answers yes, which sets soundOn and starts the music player.
        game.press(Game.LEFT_SOFT);
        assertTrue(title.soundOn);
        assertEquals(Player.STARTED, game.manager.musicPlayer.player.getState());
        game.stepUntil("the menu after the intro", 200, state(3));
        assertEquals(0, Game.getInt(title, "menuIndex"));
    }

    @Test
    public void b_menuCursorWrapsAroundSixItems() {
        // From item 0, UP wraps to the last item, 5; DOWN from 5 wraps back to 0.
        game.press(Game.UP);
        assertEquals(5, Game.getInt(title, "menuIndex"));
        game.press(Game.DOWN);
        assertEquals(0, Game.getInt(title, "menuIndex"));
    }

    @Test
    public void c_helpShowsTheHelpFileAndScrolls() {
        choose(2);
        assertEquals(6, Game.getInt(title, "state"));
        TextScroller help = (TextScroller) Game.get(title, "helpText");
        // The help must be longer than one screen, or the scroll check below would prove nothing.
        assertTrue(help.lineCount > help.linesPerScreen);
        game.press(Game.DOWN);
        assertEquals(help.linesPerScreen - 1, help.scrollLine);
        game.press(Game.RIGHT_SOFT);
        assertEquals(3, Game.getInt(title, "state"));
    }

    @Test
    public void d_aboutShowsTheProductText() {
        choose(3);
        assertEquals(5, Game.getInt(title, "state"));
        // The about text is read from the shared TextScroller instance, not from a field of the
        // title.
        assertTrue(TextScroller.getInstance().lineCount > 0);
        game.press(Game.LEFT_SOFT);
        assertEquals(3, Game.getInt(title, "state"));
    }

    @Test
    public void e_soundItemTurnsTheMusicOffAndOn() {
        // Sound was switched on in test a, so the first selection turns it off and the second,
        // FIRE, turns it back on.
        choose(4);
        assertFalse(title.soundOn);
        assertTrue(game.manager.musicPlayer.player.getState() != Player.STARTED);
        game.press(Game.FIRE);
        assertTrue(title.soundOn);
        assertEquals(Player.STARTED, game.manager.musicPlayer.player.getState());
    }

    @Test
    public void f_hidingTheCanvasPausesUntilAKeyIsPressed() {
        // Calls hideNotify directly to act as if the canvas were hidden.
        game.canvas.hideNotify();
        assertTrue(((Boolean) Game.get(game.manager, "paused")).booleanValue());
        // One frame runs while paused, and the music must then be stopped.
        game.step();
        assertTrue(game.manager.musicPlayer.player.getState() != Player.STARTED);
        game.press(Game.DOWN);
        assertFalse(((Boolean) Game.get(game.manager, "paused")).booleanValue());
        // the key only resumed the game; the menu did not move
        assertEquals(4, Game.getInt(title, "menuIndex"));
        assertEquals(Player.STARTED, game.manager.musicPlayer.player.getState());
    }

    @Test
    public void g_newGameTellsTheStoryThenOpensTheCampaign() {
        // Item 0 starts a new game, which shows the story screen and sets mode to 0.
        choose(0);
        assertTrue(game.screen() instanceof StoryScreen);
        assertEquals(0, title.mode);
        game.stepUntil("the first story line", 100, new Game.Condition() {
            public boolean holds() {
                // step is read only once loading has finished, so it is never read from a screen
                // that is still loading.
                return game.loaded() && Game.getInt(game.screen(), "step") == 1;
            }
        });
        game.press(Game.RIGHT_SOFT);
        game.stepUntil("the campaign", 100, new Game.Condition() {
            public boolean holds() {
                return game.screen() == game.manager.campaignScreen && game.loaded();
            }
        });
        // Sends the manager back to the title screen, so test h starts from the menu.
        game.manager.setScreen(1, 0);
        game.stepUntil("the title again", 100, state(3));
    }

    @Test
    public void h_exitAsksThenEndsTheMidlet() {
        choose(5);
        assertEquals(7, Game.getInt(title, "state"));
        game.press(Game.RIGHT_SOFT);
        assertEquals(3, Game.getInt(title, "state"));
        game.press(Game.FIRE);
        game.press(Game.LEFT_SOFT);
        // Confirming the exit with left soft sets the static quit flag on GameCanvas.
        assertTrue(GameCanvas.quit);
        // Waits up to 100 times 20 ms for MainLet.instance to be cleared as the MIDlet ends.
        for (int i = 0; i < 100 && MainLet.instance != null; i++) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }
        }
        assertNull("the MIDlet has ended", MainLet.instance);
    }
}
