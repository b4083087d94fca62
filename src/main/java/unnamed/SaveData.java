package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData extends Persistable
{
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public int score = 0;
    public int coins = 0;
    public int stage = 0;
    public int level = 0;
    public int health = 0;
    public int bestScore = 0;
    public int lives = 0;
    public int[] slots = new int[]
    {
        -1, -1, -1, -1
    };

    /**
     * The field order here must match readFrom() exactly. stage and level come after the slots,
     * not in declaration order.
     */
    public final void writeTo(DataOutputStream stream)
    {
        try
        {
            stream.writeInt(this.year);
            stream.writeInt(this.month);
            stream.writeInt(this.day);
            stream.writeInt(this.hour);
            stream.writeInt(this.score);
            stream.writeInt(this.coins);
            stream.writeInt(this.health);
            stream.writeInt(this.bestScore);
            stream.writeInt(this.lives);
            for (int i = 0; i < this.slots.length; i++)
            {
                stream.writeInt(this.slots[i]);
            }
            stream.writeInt(this.stage);
            stream.writeInt(this.level);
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
            this.year = stream.readInt();
            this.month = stream.readInt();
            this.day = stream.readInt();
            this.hour = stream.readInt();
            this.score = stream.readInt();
            this.coins = stream.readInt();
            this.health = stream.readInt();
            this.bestScore = stream.readInt();
            this.lives = stream.readInt();
            // Always reads exactly 4 slots, matching the length of the default slots array written
            // by writeTo().
            this.slots = new int[]
            {
                stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt()
            };
            this.stage = stream.readInt();
            this.level = stream.readInt();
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
