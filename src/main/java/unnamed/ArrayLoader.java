package unnamed;

import java.io.DataInputStream;

public final class ArrayLoader
{
  protected SpriteGroup[] slots;
  public short[] levels;

  /**
   * Any read error is swallowed, leaving slots and levels partly filled or from an earlier load.
   */
  protected final void load(int mapIndex, DataInputStream dis, SpriteRig ws)
  {
    try
    {
      // The leading byte is read and ignored.
      dis.readByte();

      short len = dis.readShort();
      slots = new SpriteGroup[len];
      levels = new short[len];
      for (int i = 0; i < len; i++) {
        int sprChooseId = dis.readShort();

        // Each entry is an index into ws.groups followed by its level.
        slots[i] = ws.groups[sprChooseId];
        levels[i] = dis.readShort();
      }
    }
    catch (Exception e) {
    }
  }
}
