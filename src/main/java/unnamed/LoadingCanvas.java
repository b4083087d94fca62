/*
 * Shows a white loading screen while a background thread sends one request through RequestHelper,
 * chosen by the task index modulo 10, and then switches the display to nextScreen. The static
 * state moves 1, then 3, then 0. result stays -1 until the send returns, then becomes 2 on success
 * (after the stage code is saved) or 0 on failure. start2 starts the thread, and keys go to
 * GameManager in the meantime.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoadingCanvas extends Canvas implements Runnable
{
  private Display display;
  private Displayable nextScreen;
  private int width;
  private int height;
  private static byte state = -1;
  private int loadStep;
  public static int result = -1;
  private static int index;
  private MIDlet midlet;

  public LoadingCanvas(MIDlet midlet, Display display, Displayable nextScreen, int taskIndex, int totalTasks, String appName, int uniqueChar, int magic)
  {
    Font.getFont(0, 0, 8);
    setFullScreenMode(true);
    this.display = display;
    this.nextScreen = nextScreen;
    width = getWidth();
    height = getHeight();
    this.midlet = midlet;
    GameScreen.clearKeys();
    result = -1;
    // taskIndex counts from 1. For example taskIndex 12 gives index 11, which selects table entry
    // 1.
    index = (taskIndex - 1);
    loadStep = 0;
    state = 1;
  }

  public final void start2()
  {
    new Thread(this).start();
  }

  public final void run()
  {
    // Between state checks the loop sleeps 100 ms and repaints. The break after the screen switch
    // ends the thread.
    while (true) {
      if (state == 1)
      {
        boolean st = RequestHelper.send(midlet, this, Constants.promoTexts[(index % 10)], "152", "10", Constants.stageCodes[(index % 10)], "01", Constants.slotCounts[(index % 10)]);
        if (st)
        {
          RequestHelper.save(Constants.stageCodes[(index % 10)], 0);
          loadStep = 2;
          result = 2;
          state = 3;
        }
        else
        {
          loadStep = 0;
          result = 0;
          state = 3;
        }
      }
      else if (state == 3)
      {
        result = loadStep;
        display.setCurrent(nextScreen);
        state = 0;
        break;
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception e)
      {
      }

      repaint();
    }
  }

  protected final void paint(Graphics g)
  {
    width = getWidth();
    height = getHeight();

    g.setColor(16777215);
    g.fillRect(0, 0, width, height);

    g.setColor(0);

    // Anchor 33 puts the bottom centre of the text at the screen centre.
    g.drawString("加载中...", width / 2, height / 2, 33);
  }

  protected final void keyPressed(int keyCode)
  {
    GameManager.instance.keyPressed(keyCode);
  }

  protected final void keyReleased(int keyCode)
  {
    GameManager.instance.keyReleased(keyCode);
  }
}
