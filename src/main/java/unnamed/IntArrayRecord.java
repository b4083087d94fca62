/*
 * Reads one int per StatLabels.statNames entry, then a final total, from a data stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IntArrayRecord implements StatLabels {
    public int[] values;
    public int total;
    
    public IntArrayRecord() {
        this.values = new int[StatLabels.statNames.length];
    }
    
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < this.values.length; ++i) {
            this.values[i] = dataInputStream.readInt();
        }
        // The total comes from the stream after the per-stat values; it is not summed here.
        this.total = dataInputStream.readInt();
    }
}
