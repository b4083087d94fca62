package unnamed;

import java.io.DataInputStream;

public final class ArrayLoader
{
  protected SpriteGroup[] frames;
  public short[] durations;

  /**
   * Any read error is swallowed, leaving frames and durations partly filled or from an earlier load.
   */
  protected final void load(int index, DataInputStream dis, SpriteRig rig)
  {
    try
    {
      // The leading byte is read and ignored.
      dis.readByte();

      short len = dis.readShort();
      frames = new SpriteGroup[len];
      durations = new short[len];
      for (int i = 0; i < len; i++) {
        int groupIndex = dis.readShort();

        // Each entry is an index into rig.groups followed by its level.
        frames[i] = rig.groups[groupIndex];
        durations[i] = dis.readShort();
      }
    }
    catch (Exception e) {
    }
  }
}
