/*
 * Declares a binary record that writes itself to and reads itself from data streams, in matching
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Persistable {
    public abstract void writeTo(final DataOutputStream p0) throws IOException;
    
    public abstract void readFrom(final DataInputStream p0) throws IOException;
}
