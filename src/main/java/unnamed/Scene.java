/*
 * The calls GameCanvas makes on a screen: tick once per loop frame, render on paint, key press and
 * release, and update when the canvas is hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene
{
  public abstract void tick();

  public abstract void keyPressed(int keyCode);

  public abstract void keyReleased(int keyCode);

  public abstract void render(Graphics g);

  public abstract void update();
}
