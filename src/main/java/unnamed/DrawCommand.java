/*
 * Holds one drawing step, an image region, a shape or a text string, read from a binary stream and
 * replayed at a given position. load reads a type byte and then only the fields that type uses.
 * draw switches on the same type to make the matching Graphics call. The fields therefore mean
 * different things for different types, and the two switches must stay in step.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawCommand {
	private String text;
	private int shapeType;

	protected short width;
	protected short height;

	private short originX;
	private short originY;

	private int secondX;
	private int secondY;

	/**
	 * Only types 1 to 10 read a color. An image command keeps -1, which draw still passes to
	 * setColor.
	 */
	private int color = -1;

	private Image image;

	/**
	 * The transform is used only for image regions; shapes and text ignore it.
	 */
	protected final void draw(final Graphics graphics, final int x, final int y, final byte transform) {
		graphics.setColor(this.color);
		switch (this.shapeType) {
		case 0:
			GraphicsUtil.drawRegion(graphics, this.image, x, y, transform, this.originX, this.originY, this.width, this.height);
			return;
		case 1:
			// width and height act as the line's end point in screen coordinates, not as an offset
			// from x and y.
			graphics.drawLine(x, y, this.width, this.height);
			return;
		case 2:
			graphics.drawRect(x, y, this.width, this.height);
			return;
		case 3:
			graphics.fillRect(x, y, this.width, this.height);
			return;
		case 4:
			// Draws the outline of the triangle with corners (x, y), (width, height) and (secondX,
			// secondY).
			graphics.drawLine(x, y, this.width, this.height);
			graphics.drawLine(this.secondX, this.secondY, this.width, this.height);
			graphics.drawLine(x, y, this.secondX, this.secondY);
			return;
		case 5:
			graphics.fillTriangle(x, y, this.width, this.height, this.secondX, this.secondY);
			return;
		case 6:
			// For arcs, secondX and secondY are the start angle and the arc angle in degrees.
			graphics.drawArc(x, y, this.width, this.height, this.secondX, this.secondY);
			return;
		case 7:
			graphics.fillArc(x, y, this.width, this.height, this.secondX, this.secondY);
			return;
		case 8:
			// For rounded rectangles, secondX and secondY are the corner arc width and height.
			graphics.drawRoundRect(x, y, this.width, this.height, this.secondX, this.secondY);
			return;
		case 9:
			graphics.fillRoundRect(x, y, this.width, this.height, this.secondX, this.secondY);
			return;
		case 10:
			// Anchor 20 is TOP|LEFT, so x and y mark the text's upper-left corner.
			GraphicsUtil.drawText(graphics, this.text, x, y, 20);
			return;
		default:
			return;
		}
	}

	/**
	 * Record sizes follow from the type. An image record is 10 bytes: type, four shorts, then an
	 * image index into rig.images. Types 1 to 3 take 9 bytes: type, an int color, two shorts.
	 * Types 4 to 9 take 13 bytes, and text takes type, color, then a UTF string.
	 */
	protected final void load(final int id, final DataInputStream data, final SpriteRig rig) {
		// Any read error is swallowed, so fields read before the failure keep their new values and
		// the rest keep their old ones.
		try {
			this.shapeType = data.readByte();
			switch (this.shapeType) {
			case 0:
				this.originX = data.readShort();
				this.originY = data.readShort();
				this.width = data.readShort();
				this.height = data.readShort();
				// The index is a signed byte taken straight from the stream, and rig.images must
				// already be filled.
				final byte imageIndex = data.readByte();
				this.image = rig.images[imageIndex];
				return;
			case 1:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				return;
			case 2:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				return;
			case 3:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				return;
			case 4:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				this.secondX = data.readShort();
				this.secondY = data.readShort();
				return;
			case 5:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				this.secondX = data.readShort();
				this.secondY = data.readShort();
				return;
			case 6:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				this.secondX = data.readShort();
				this.secondY = data.readShort();
				return;
			case 7:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				this.secondX = data.readShort();
				this.secondY = data.readShort();
				return;
			case 8:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				this.secondX = data.readShort();
				this.secondY = data.readShort();
				return;
			case 9:
				this.color = data.readInt();
				this.width = data.readShort();
				this.height = data.readShort();
				this.secondX = data.readShort();
				this.secondY = data.readShort();
				return;
			case 10:
				this.color = data.readInt();
				this.text = data.readUTF();
				return;
			}
		} catch (Exception ex) {}
	}
}
