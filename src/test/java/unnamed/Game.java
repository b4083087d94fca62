package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;

import cat.platform.j2me.MainLet;

/**
 * The game as a player has it: MainLet started on the test phone. The canvas thread is parked in
 * a gate, so the test itself runs each frame (tick, then paint) and presses the keys, and nothing
 * runs at the same time.
 */
public final class Game implements Scene {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public final MainLet midlet;
    public final GameCanvas canvas;
    public final GameManager manager;
    private boolean parked;

    private Game() throws Exception {
        Phone.startMidlet("cat.platform.j2me.MainLet");
        midlet = MainLet.instance;
        assertNotNull("the MIDlet starts", midlet);
        canvas = midlet.canvas;
        manager = midlet.main;
        canvas.scene = this;
        synchronized (this) {
            for (int i = 0; i < 30 && !parked; i++) {
                wait(1000L);
            }
        }
        assertTrue("the canvas thread runs the game", parked);
    }

    /** Starts the MIDlet; once per JVM (surefire gives each test class its own). */
    public static Game start() throws Exception {
        return new Game();
    }

    /** One frame as the canvas thread runs it. */
    public void step() {
        manager.tick();
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public void step(int frames) {
        for (int i = 0; i < frames; i++) {
            step();
        }
    }

    /** Presses and holds the key for one frame, then lets it go. */
    public void press(int key) {
        manager.keyPressed(key);
        step();
        manager.keyReleased(key);
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs frames until the condition holds; fails after the given number of frames. */
    public void stepUntil(String what, int maxFrames, Condition condition) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.holds()) {
                return;
            }
            step();
        }
        if (!condition.holds()) {
            fail(what + " within " + maxFrames + " frames");
        }
    }

    /**
     * Waits, in real time, until the billing prompt that the last frame opened has been answered
     * and the game's canvas is back and waits for a key, as after any hidden canvas (a busy
     * machine may take a while to switch), and presses one, so that the next frame sees the
     * outcome.
     */
    public void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && (LoadingCanvas.result == -1 || getInt(LoadingCanvas.class, "state") != 0); i++) {
            Thread.sleep(10L);
        }
        assertTrue("the billing prompt answers", LoadingCanvas.result != -1);
        Thread.sleep(200L);
        for (int i = 0; i < 500 && !((Boolean) get(manager, "paused")).booleanValue(); i++) {
            Thread.sleep(10L);
        }
        assertTrue("the game waits for a key", ((Boolean) get(manager, "paused")).booleanValue());
        manager.keyPressed(FIRE);
        manager.keyReleased(FIRE);
    }

    /** Fire on a billing prompt, its answer, and two frames on. */
    public void fireAnswered() throws InterruptedException {
        press(FIRE);
        awaitAnswer();
        step(2);
    }

    /** As fireAnswered, answered paid (the tests' RequestHelper). */
    public void firePaid() throws InterruptedException {
        RequestHelper.paid = true;
        try {
            fireAnswered();
        } finally {
            RequestHelper.paid = false;
        }
    }

    private static java.lang.reflect.Field field(Object owner, String name) throws NoSuchFieldException {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Reads a field the game keeps to itself, e.g. a screen's state. */
    public static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets such a field. */
    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static int getInt(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    /** The screen GameManager shows now. */
    public Object screen() {
        return get(manager, "currentScreen");
    }

    /** From the start: the sound prompt answered no, then the title menu; or back on the menu. */
    public void toTitleMenu() {
        final SoundSettings title = manager.titleScreen;
        stepUntil("the title menu", 300, new Condition() {
            public boolean holds() {
                if (screen() == title && getInt(title, "state") == 1) {
                    press(RIGHT_SOFT);
                }
                return screen() == title && loaded() && getInt(title, "state") == 3;
            }
        });
    }

    /** Title item 0: the prologue, skipped with the right soft key, then the campaign map. */
    public void newGame() {
        press(FIRE);
        stepUntil("the campaign map after the prologue", 300, new Condition() {
            public boolean holds() {
                if (screen() instanceof StoryScreen && loaded()) {
                    press(RIGHT_SOFT);
                }
                return screen() == manager.campaignScreen && loaded();
            }
        });
    }

    /** True once the loading bar has finished and the current screen is drawn again. */
    public boolean loaded() {
        return GameManager.transitionProgress >= 100;
    }

    // The canvas thread's scene: it parks there until the MIDlet quits.
    public void tick() {
        synchronized (this) {
            parked = true;
            notifyAll();
        }
        while (!GameCanvas.quit) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void render(Graphics g) {
        manager.render(g);
    }

    public void keyPressed(int keyCode) {
        manager.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        manager.keyReleased(keyCode);
    }

    public void update() {
        manager.update();
    }
}
