package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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
            "break", "c19", "b19", "s09", "N12", "hero", "enemy", "archer", "shot"};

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
        int calls = 0;
        do {
            a.advance(0, 1);
            lastFrame = Math.max(lastFrame, a.frameIndex);
        } while (!a.isFinished() && ++calls < 100);
        assertTrue(lastFrame >= 20);
        a.dispose();
    }

    @Test
    public void attacksHitTheBodyNextToThemAndIdleDoesNot() {
        Animation hero = new Animation("/hero");
        Animation enemy = new Animation("/enemy");
        enemy.advance(0, -1);
        HitBox[] body = enemy.getCurrentFrame().getBoxes();
        hero.advance(0, -1);
        assertFalse(Animation.collidesAttack(hero.getCurrentFrame().getBoxes(), 0, 0, body, 16, 0));
        assertTrue(Animation.collidesAttack(strikeFrame(hero, 18 + 2), 0, 0, body, 16, 0));
        assertFalse(Animation.collidesAttack(strikeFrame(hero, 18 + 4), 0, 0, body, 16, 0));
        assertTrue(Animation.collidesOfType(strikeFrame(hero, 18 + 10), 0, 0, body, 16, 0, 2));
        assertTrue(Animation.collidesOfType(strikeFrame(hero, 74), 0, 0, body, 80, 90, 3));
        hero.advance(0, -1);
        assertTrue(Animation.collidesAttack(strikeFrame(enemy, 11 + 2), 16, 0, hero.getCurrentFrame().getBoxes(), 0, 0));
        // a shot hits the body it touches, not one a frame's flight (30 px) away
        Animation shot = new Animation("/shot");
        shot.advance(47, -1);
        assertTrue(Animation.collidesAttack(shot.getCurrentFrame().getBoxes(), 0, 0, body, 0, 12));
        assertFalse(Animation.collidesAttack(shot.getCurrentFrame().getBoxes(), 0, 0, body, 30, 12));
        shot.dispose();
        // the catapult's last strike covers the screen around its centre
        Animation badge = new Animation("/N12");
        assertTrue(Animation.collidesOfType(strikeFrame(badge, 3), 88, 104, body, 170, 200, 3));
        hero.dispose();
        enemy.dispose();
        badge.dispose();
    }

    /**
     * The frames BattleUnit and BattleScreen wait for: the hero's combo windows (frame 6, 6, 9, 11 of
     * attacks 2, 3, 6, 7; 14 and 12 of strong attacks 10 and 12), musou shaking on frame 21, an enemy's
     * rings to frame 9 (subtypes 4, 5) and a commander's end message on frame 10 of action 9, which
     * must not be its last frame (the last one is seen twice: when reached and when the action ends).
     */
    @Test
    public void actionsLastTheFramesTheCodeWaitsFor() {
        Animation hero = new Animation("/hero");
        int[] actions = {2, 3, 6, 7, 10, 12, 74};
        int[] frames = {7, 7, 10, 12, 15, 13, 22};
        for (int i = 0; i < actions.length; i++) {
            hero.advance(actions[i], 1);
            assertTrue("hero action " + actions[i], hero.getCurrentAction().durations.length >= frames[i]);
        }
        hero.dispose();
        // soldiers and commanders, and the shooters among them
        String[] rigs = {"/enemy", "/archer"};
        actions = new int[] {5, 6, 9};
        frames = new int[] {10, 10, 12};
        for (int r = 0; r < rigs.length; r++) {
            Animation enemy = new Animation(rigs[r]);
            for (int i = 0; i < actions.length; i++) {
                enemy.advance(actions[i], 1);
                assertTrue(rigs[r] + " action " + actions[i], enemy.getCurrentAction().durations.length >= frames[i]);
            }
            enemy.dispose();
        }
    }

    /**
     * A downed hero (knockdown, death) or enemy (down, death) has no body box to be hit again, nor has
     * the hero at the catapult, switching or in musou (72, 73, 74), where melee hits skip it too.
     */
    @Test
    public void downedUnitsHaveNoBody() {
        Animation hero = new Animation("/hero");
        Animation enemy = new Animation("/enemy");
        enemy.advance(0, -1);
        HitBox[] strike = strikeFrame(enemy, 2);
        int[] heroDown = {15, 17, 18 + 15, 54 + 17, 72, 73, 74};
        for (int i = 0; i < heroDown.length; i++) {
            assertFalse(Animation.collidesAttack(strike, 0, 0, strikeFrame(hero, heroDown[i]), 0, 0));
        }
        int[] enemyDown = {9, 10, 46};
        for (int i = 0; i < enemyDown.length; i++) {
            assertFalse(Animation.collidesAttack(strikeFrame(hero, 2), 0, 0, strikeFrame(enemy, enemyDown[i]), 0, 0));
        }
        hero.dispose();
        enemy.dispose();
    }

    /** A frame's triangle outline (shape 4) draws its three sides, the last one back to the first point. */
    @Test
    public void triangleOutlineIsClosed() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(4);
        out.writeInt(0xFF0000);
        out.writeShort(10); // second point (10, 0)
        out.writeShort(0);
        out.writeShort(0); // third point (0, 10)
        out.writeShort(10);
        DrawCommand triangle = new DrawCommand();
        triangle.load(0, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
        Image image = Image.createImage(16, 16);
        triangle.draw(image.getGraphics(), 0, 0, (byte) 0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 5, 1, 1);
        assertEquals("the side from (0, 10) to (0, 0)", 0xFF0000, pixel[0] & 0xFFFFFF);
    }

    /** Plays the action up to frame 2, where attacks strike. */
    private static HitBox[] strikeFrame(Animation a, int action) {
        a.resetAnimation();
        int calls = 0;
        do {
            a.advance(action, 1);
        } while (a.frameIndex < 2 && ++calls < 50);
        assertEquals(2, a.frameIndex);
        return a.getCurrentFrame().getBoxes();
    }
}
