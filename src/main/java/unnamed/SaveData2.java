package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Field order in readFrom and writeTo must match exactly. The format stores no lengths, so
 * changing the size of either array breaks existing saves.
 */
public final class SaveData2
	extends Persistable {
	public int progress;
	public int money;
	public int army;
	public int day;
	/**
	 * The 13 flags are written as single bytes, in order.
	 */
	public boolean[] flags = new boolean[] {
		false, false, false, false, false, false, false, false, false, false, false, false, false
	};
	public int turnCount;
	public boolean[] options = new boolean[] {
		false, false, false, false, false, false
	};

	public final void readFrom(final DataInputStream stream) throws IOException {
		this.progress = stream.readInt();
		this.money = stream.readInt();
		this.army = stream.readInt();
		this.day = stream.readInt();
		for (int i = 0; i < this.flags.length; ++i) {
			this.flags[i] = stream.readBoolean();
		}
		this.turnCount = stream.readInt();
		for (int i = 0; i < this.options.length; ++i) {
			this.options[i] = stream.readBoolean();
		}
	}

	public final void writeTo(final DataOutputStream stream) throws IOException {
		stream.writeInt(this.progress);
		stream.writeInt(this.money);
		stream.writeInt(this.army);
		stream.writeInt(this.day);
		for (int i = 0; i < this.flags.length; ++i) {
			stream.writeBoolean(this.flags[i]);
		}
		stream.writeInt(this.turnCount);
		for (int i = 0; i < this.options.length; ++i) {
			stream.writeBoolean(this.options[i]);
		}
	}
}
