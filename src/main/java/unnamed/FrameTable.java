package unnamed;

public final class FrameTable
{
  public int[][] exits;
  public int id;
  public int type;
  public int startX;
  public int startY;

  public FrameTable()
  {
  }

  /**
   * header is read at indices 0, 1, 3 and 4, so it needs at least five entries; index 2 is skipped.
   */
  public FrameTable(int[] header, int[][] exits)
  {
    id = header[0];
    type = header[1];
    startX = header[3];
    startY = header[4];
    this.exits = exits;
  }

  /**
   * Each exit row holds direction, x, y, width and height at indices 0 to 4.
   */
  public final int getExitX(int i)
  {
    return exits[i][1];
  }

  public final int getExitY(int i) {
    return exits[i][2];
  }

  public final int getExitWidth(int i) {
    return exits[i][3];
  }

  public final int getExitHeight(int i) {
    return exits[i][4];
  }

  public final int getExitDirection(int i) {
    return exits[i][0];
  }
}
