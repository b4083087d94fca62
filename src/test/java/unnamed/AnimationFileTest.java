package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The animation files (path + ".bin") read through Animation and SpriteRig.
 */
public class AnimationFileTest {
    /** Every animation the code opens by a fixed name, and the unit and shot files named in Npc.bin. */
    static final String[] NAMES = {"UI_title", "UI_help", "UI_dialog", "UI_system", "UI_slg", "UI_teaching",
            "UI_message", "UI_main", "UI_battle", "UI_text", "UI_shop", "UI_arm", "UI_att", "UI_smap", "effect", "lvup",
            "break", "c19", "b19", "s09", "N12", "hero", "enemy", "shot"};

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    @Test
    public void everyActionPlaysToItsEndAndDraws() {
        Image screen = Image.createImage(176, 208);
        for (int i = 0; i < NAMES.length; i++) {
            Animation a = new Animation("/" + NAMES[i], false);
            assertTrue(NAMES[i], a.getActionCount() >= 80);
            FrameInfo bounds = a.getFrameShape(0);
            assertEquals(NAMES[i], 16, bounds.width);
            assertEquals(NAMES[i], 24, bounds.height);
            for (int action = 0; action < 80; action++) {
                int calls = 0;
                do {
                    a.advance(action, 1);
                    a.draw(screen.getGraphics(), 88, 104);
                } while (!a.isFinished() && ++calls < 50);
                assertTrue(NAMES[i] + " action " + action, a.isFinished());
            }
            a.dispose();
        }
    }

    @Test
    public void breakReachesFrameTwenty() {
        Animation a = new Animation("/break", false);
        int lastFrame = 0;
        do {
            a.advance(0, 1);
            lastFrame = Math.max(lastFrame, a.frameIndex);
        } while (!a.isFinished());
        assertTrue(lastFrame >= 20);
        a.dispose();
    }

    @Test
    public void attacksHitTheBodyNextToThemAndIdleDoesNot() {
        Animation hero = new Animation("/hero");
        Animation enemy = new Animation("/enemy");
        enemy.advance(0, -1);
        HitBox[] body = enemy.getCurrentFrame().getAnchors();
        assertFalse(Animation.collidesAttack(strikeFrame(hero, 0), 0, 0, body, 16, 0));
        assertTrue(Animation.collidesAttack(strikeFrame(hero, 18 + 2), 0, 0, body, 16, 0));
        assertFalse(Animation.collidesAttack(strikeFrame(hero, 18 + 4), 0, 0, body, 16, 0));
        assertTrue(Animation.collidesOfType(strikeFrame(hero, 18 + 10), 0, 0, body, 16, 0, 2));
        assertTrue(Animation.collidesOfType(strikeFrame(hero, 74), 0, 0, body, 80, 90, 3));
        hero.advance(0, -1);
        assertTrue(Animation.collidesAttack(strikeFrame(enemy, 11 + 2), 16, 0, hero.getCurrentFrame().getAnchors(), 0, 0));
        // the catapult's last strike covers the screen around its centre
        Animation badge = new Animation("/N12");
        assertTrue(Animation.collidesOfType(strikeFrame(badge, 3), 88, 104, body, 170, 200, 3));
        hero.dispose();
        enemy.dispose();
        badge.dispose();
    }

    /** Plays the action up to frame 2, where attacks strike. */
    private static HitBox[] strikeFrame(Animation a, int action) {
        a.resetAnimation();
        do {
            a.advance(action, 1);
        } while (a.frameIndex < 2);
        return a.getCurrentFrame().getAnchors();
    }
}
