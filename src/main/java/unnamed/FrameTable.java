package unnamed;

public final class FrameTable
{
  public int[][] frames;
  public int id;
  public int type;
  public int startX;
  public int startY;

  public FrameTable()
  {
  }

  /**
   * rect is read at indices 0, 1, 3 and 4, so it needs at least five entries; index 2 is skipped.
   */
  public FrameTable(int[] rect, int[][] frames)
  {
    id = rect[0];
    type = rect[1];
    startX = rect[3];
    startY = rect[4];
    this.frames = frames;
  }

  /**
   * Each exit row holds direction, x, y, width and height at indices 0 to 4.
   */
  public final int getExitX(int i)
  {
    return frames[i][1];
  }

  public final int getExitY(int i) {
    return frames[i][2];
  }

  public final int getExitWidth(int i) {
    return frames[i][3];
  }

  public final int getExitHeight(int i) {
    return frames[i][4];
  }

  public final int getExitDirection(int i) {
    return frames[i][0];
  }
}
