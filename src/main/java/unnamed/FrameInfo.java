package unnamed;

/**
 * A rectangle: the bounds of a sprite frame or of a map area.
 */
public final class FrameInfo {
    public int x;
    public int y;
    public int width;
    public int height;

    public FrameInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
