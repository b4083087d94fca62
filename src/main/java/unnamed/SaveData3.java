package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Save record 2: one row {kind, capacity, income} per city. The row count is written first, so
 * readFrom allocates the rows itself; a short record (the one-byte placeholder) throws
 * EOFException, so RmsStorage gives null for it.
 */
public final class SaveData3
	extends Persistable {
	public int[][] cityStates;

	public final void readFrom(final DataInputStream stream) throws IOException {
		this.cityStates = new int[stream.readInt()][3];
		for (int i = 0; i < this.cityStates.length; ++i) {
			for (int j = 0; j < 3; ++j) {
				this.cityStates[i][j] = stream.readInt();
			}
		}
	}

	public final void writeTo(final DataOutputStream stream) throws IOException {
		stream.writeInt(this.cityStates.length);
		for (int i = 0; i < this.cityStates.length; ++i) {
			for (int j = 0; j < 3; ++j) {
				stream.writeInt(this.cityStates[i][j]);
			}
		}
	}
}
