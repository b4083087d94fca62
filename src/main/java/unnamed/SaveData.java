package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData extends Persistable
{
    public int gold = 0;
    public int movesLeft = 0;
    public int armorLevel = 0;
    public int weaponLevel = 0;
    public int heroLevel = 0;
    public int heroExp = 0;
    public int startGold = 0;
    public int startGems = 0;
    public int gems = 0;
    public int calendarYear = 0;
    public int calendarMonth = 0;
    public int[] cartItems = new int[]
    {
        -1, -1, -1, -1
    };

    /**
     * The field order here must match readFrom() exactly. startGold and startGems come after the
     * slots, not in declaration order.
     */
    public final void writeTo(DataOutputStream stream)
    {
        try
        {
            stream.writeInt(this.gold);
            stream.writeInt(this.movesLeft);
            stream.writeInt(this.armorLevel);
            stream.writeInt(this.weaponLevel);
            stream.writeInt(this.heroLevel);
            stream.writeInt(this.heroExp);
            stream.writeInt(this.gems);
            stream.writeInt(this.calendarYear);
            stream.writeInt(this.calendarMonth);
            for (int i = 0; i < this.cartItems.length; i++)
            {
                stream.writeInt(this.cartItems[i]);
            }
            stream.writeInt(this.startGold);
            stream.writeInt(this.startGems);
        }
        catch (IOException e)
        {
            // A write failure stops silently, which can leave a truncated record in the stream.
            return;
        }
    }

    public final void readFrom(DataInputStream stream) throws IOException
    {
        try
        {
            this.gold = stream.readInt();
            this.movesLeft = stream.readInt();
            this.armorLevel = stream.readInt();
            this.weaponLevel = stream.readInt();
            this.heroLevel = stream.readInt();
            this.heroExp = stream.readInt();
            this.gems = stream.readInt();
            this.calendarYear = stream.readInt();
            this.calendarMonth = stream.readInt();
            // Always reads exactly 4 slots, matching the length of the default slots array written
            // by writeTo().
            this.cartItems = new int[]
            {
                stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt()
            };
            this.startGold = stream.readInt();
            this.startGems = stream.readInt();
        }
        catch (IOException e)
        {
            // On a read error, the fields read so far keep their new values and the rest keep
            // their old ones.
            // The caller is told, and drops the half-read record.
            throw e;
        }
    }
}
