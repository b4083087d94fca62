/*
 * Saves and restores dialog and script progress, two flag arrays and an event index as one fixed
 * binary record. readFrom must read the fields in exactly the order writeTo writes them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData2
	extends Persistable {
	public int dialogRow;
	public int dialogEntry;
	public int messageId;
	public int scriptStep;
	public boolean[] flags = new boolean[] {
		false, false, false, false, false, false, false, false, false, false, false, false, false
	};
	public int eventIndex;
	public boolean[] rewardsGranted = new boolean[] {
		false, false, false, false, false, false
	};

	/**
	 * The record is 39 bytes: four ints, 13 flag booleans, one int, then six reward booleans.
	 * Changing either array's length shifts every later field, so records written before the
	 * change no longer read correctly.
	 */
	public final void readFrom(final DataInputStream stream) throws IOException {
		this.dialogRow = stream.readInt();
		this.dialogEntry = stream.readInt();
		this.messageId = stream.readInt();
		this.scriptStep = stream.readInt();
		for (int i = 0; i < this.flags.length; ++i) {
			this.flags[i] = stream.readBoolean();
		}
		this.eventIndex = stream.readInt();
		for (int i = 0; i < this.rewardsGranted.length; ++i) {
			this.rewardsGranted[i] = stream.readBoolean();
		}
	}

	public final void writeTo(final DataOutputStream stream) throws IOException {
		stream.writeInt(this.dialogRow);
		stream.writeInt(this.dialogEntry);
		stream.writeInt(this.messageId);
		stream.writeInt(this.scriptStep);
		for (int i = 0; i < this.flags.length; ++i) {
			stream.writeBoolean(this.flags[i]);
		}
		stream.writeInt(this.eventIndex);
		for (int i = 0; i < this.rewardsGranted.length; ++i) {
			stream.writeBoolean(this.rewardsGranted[i]);
		}
	}
}
