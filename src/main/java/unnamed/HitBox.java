package unnamed;

/**
 * A box of a sprite frame, relative to the sprite's position. kind 0 is the body, 1 an attack,
 * 2 and 3 a medium and a heavy hit.
 */
public final class HitBox {
    public int kind;
    public int x;
    public int y;
    public int width;
    public int height;
}
