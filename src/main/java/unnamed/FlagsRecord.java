/*
 * Saves five booleans in index order and reads them back in the same order, so a record
 * round-trips. I/O errors are ignored, so a short read leaves the remaining flags unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FlagsRecord extends Persistable
{
  public boolean[] flags = new boolean[5];
  
  public final void writeTo(DataOutputStream dos)
  {
    try
    {
      for (int i = 0; i < flags.length; i++)
        dos.writeBoolean(flags[i]);
    }
    catch (IOException e)
    {
    }
  }

  public final void readFrom(DataInputStream dis)
  {
    try
    {
      for (int i = 0; i < flags.length; i++)
        flags[i] = dis.readBoolean();
    }
    catch (IOException e) {
    }
  }
}
