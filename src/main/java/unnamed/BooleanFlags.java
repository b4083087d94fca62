/*
 * Stores thirteen on/off flags and writes or reads them as one boolean each, in array order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BooleanFlags extends Persistable {
    public boolean[] flags;
    
    public BooleanFlags() {
        // The array length fixes the record size, so data saved under another length reads back
        // misaligned.
        this.flags = new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false };
    }
    
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = dataInputStream.readBoolean();
        }
    }
    
    public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        for (int i = 0; i < this.flags.length; ++i) {
            dataOutputStream.writeBoolean(this.flags[i]);
        }
    }
}
