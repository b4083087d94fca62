package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroup {
    private DrawCommand[] parts;
    private short[] offsetX;
    private short[] offsetY;
    private byte[] transforms;

	protected HitBox[] boxes;

	/**
	 * Stream layout: part count, then per part a part index into rig.parts, x offset, y offset and
	 * transform byte; then a box count and per box its id, x, y, width and height. Any read
	 * error is passed on to the rig, which then fails to load.
	 */
	protected final void load(int index, DataInputStream stream, SpriteRig rig) {
		try {
			int count = stream.readShort();
			offsetX = new short[count];
			offsetY = new short[count];
			transforms = new byte[count];
			parts = new DrawCommand[count];

			for (int i = 0; i < count; i++) {
				short part = stream.readShort();
				// The rig's parts must already be loaded, since each entry only refers to one by
				// index.
				DrawCommand command = rig.parts[part];
				offsetX[i] = stream.readShort();
				offsetY[i] = stream.readShort();
				transforms[i] = stream.readByte();
				parts[i] = command;
			}

			// The box count is a signed byte, so a stored value above 127 reads as negative and
			// array creation fails.
			count = stream.readByte();
			boxes = new HitBox[count];

			for (int i = 0; i < count; i++) {
				HitBox box;
				(box = new HitBox()).kind = stream.readShort();
				box.x = stream.readShort();
				box.y = stream.readShort();
				box.width = stream.readShort();
				box.height = stream.readShort();
				boxes[i] = box;
			}

		} catch (Exception e) {
			throw new RuntimeException("group " + index + ": " + e);
		}
	}

    public final void draw(Graphics g, int x, int y) {
        for (int i = 0; i < parts.length; i++) {
            parts[i].draw(g, x + offsetX[i], y + offsetY[i], transforms[i]);
        }
    }

    public final FrameInfo getBounds() {
        // With no parts, the result spans from MAX_VALUE to MIN_VALUE and the width and height
        // overflow.
        // An empty box at the origin is returned for that case instead.
        if (parts.length == 0) {
            return new FrameInfo(0, 0, 0, 0);
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = 0; i < parts.length; i++) {
            DrawCommand command = parts[i];
            byte transform = transforms[i];

            minX = Math.min(offsetX[i], minX);
            minY = Math.min(offsetY[i], minY);

            // transforms 4 and above swap width and height
            maxX = Math.max(offsetX[i] + ((transform < 4) ? command.width : command.height), maxX);
            maxY = Math.max(offsetY[i] + ((transform < 4) ? command.height : command.width), maxY);
        }

        return new FrameInfo(minX, minY, maxX - minX, maxY - minY);
    }

	public final HitBox[] getBoxes() {
		return boxes;
	}
}
