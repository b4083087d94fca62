/*
 * Mutable integer 2D coordinate that can be moved by a delta or set to an absolute position.
 */
package unnamed;

public final class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void move(int deltaX, int deltaY) {
		this.x += deltaX;
		this.y += deltaY;
	}

	public final void setPosition(int newX, int newY) {
		this.x = newX;
		this.y = newY;
	}
}
