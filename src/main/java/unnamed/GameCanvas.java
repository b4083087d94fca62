/*
 * A full-screen canvas that hands painting, keys and loss of visibility to the current Scene. Its
 * run loop ticks and repaints the scene about ten times a second until quit is set, then exits the
 * app. setScene must come before run or any event, or the calls hit a null scene.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Repaintable,
    Runnable {
  public Scene scene;
  private static long fps; 
  private static long ticks = 0L; 
  public static boolean quit = false; 
  public GameCanvas() {
    setFullScreenMode(true);
  }

  protected final void hideNotify() {
    super.hideNotify();
    scene.update();
  }

  protected final void showNotify() {
    super.showNotify();
  }

  public final void paint(Graphics g) {
    scene.render(g);
    g.setColor(0xffffff);  // fps显示为白色
    g.drawString("fps " + fps, GameConstants.screenWidth, 0, GameConstants.anchorTopRight);
  }

  public final void setScene(Scene scene) {
    this.scene = scene;
  }

  protected final void keyPressed(int keyCode) {
    scene.keyPressed(keyCode);
  }

  protected final void keyReleased(int keyCode) {
    scene.keyReleased(keyCode);
  }

  public final void run() {
    // ticks grows by 1000 each frame, so fps is frames per second since start. For example, 50
    // frames in 5000 ms gives 10. The minus 1 keeps the divisor above zero.
    long startTime = System.currentTimeMillis() - 1L;
    while (!quit) {
      ticks += 1000L;
      long frameStart = System.currentTimeMillis() - 1L;
      scene.tick();

      repaint();
      // serviceRepaints waits for paint to finish, so drawing time is counted in the frame time.
      serviceRepaints();

      long elapsed;
      // A frame shorter than 100 ms sleeps for the rest of it; a longer one only yields.
      if ((elapsed = System.currentTimeMillis() - frameStart) < 100L)
        try {
          Thread.sleep(100L - elapsed);
        } catch (InterruptedException e) {
        }
      else {
        Thread.yield();
      }
      fps = ticks / (System.currentTimeMillis() - startTime);
    }

    MainLet.quitApp();
  }
}
