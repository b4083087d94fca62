/*
 * Starts the game: the constructor creates the canvas and the game manager, links each to the
 * other, runs the canvas on its own thread and makes it the current screen. The static instance
 * lets quitApp and getDisplay reach the running MIDlet.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameManager;

public final class MainLet extends MIDlet {

    public GameManager main;
    public static MainLet instance;
    public GameCanvas canvas;
    public Display display;

    public MainLet() {
        try {
            instance = this;
            this.canvas = new GameCanvas();
            this.main = new GameManager();
            this.canvas.setScene(this.main);
            this.main.setCanvas(this.canvas);
            new Thread(this.canvas).start();
            this.display = Display.getDisplay(this);
            this.display.setCurrent(this.canvas);
        } catch (Exception e) {
            // Any exception during setup is printed, and the fields not yet assigned stay null.
            e.printStackTrace();
        }
    }

    protected final void destroyApp(boolean b) {
    }

    protected final void pauseApp() {
        this.canvas.scene.update();
    }

    protected final void startApp() {
    }

    public static void quitApp() {
        instance.notifyDestroyed();
        instance = null;
    }

    public static Display getDisplay() {
        return instance.display;
    }
}
