package unnamed;

public final class FrameTable
{
  public int[][] frames;
  int hitX;
  int hitY;
  int hitWidth;
  int hitHeight;

  public FrameTable()
  {
  }

  /**
   * rect is read at indices 0, 1, 3 and 4, so it needs at least five entries; index 2 is skipped.
   */
  public FrameTable(int[] rect, int[][] frames)
  {
    hitX = rect[0];
    hitY = rect[1];
    hitWidth = rect[3];
    hitHeight = rect[4];
    this.frames = frames;
  }

  /**
   * Each frame row holds x, y, width, height and time at indices 0 to 4.
   */
  public final int getFrameX(int i)
  {
    return frames[i][0];
  }

  public final int getFrameY(int i) {
    return frames[i][1];
  }

  public final int getFrameWidth(int i) {
    return frames[i][2];
  }

  public final int getFrameHeight(int i) {
    return frames[i][3];
  }

  public final int getFrameTime(int i) {
    return frames[i][4];
  }
}
