package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything placed on the battle map: units, shots, drops and the map's own sprites.
 * level is the unit kind (0 and 1 heroes, 2 to 12 enemies; a drop's type for a Particle); active
 * marks a unit that is in play (a dead or switched-out unit is neither drawn nor hit).
 */
public abstract class Actor2 {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean visible = true;
    public boolean active = true;
    public int level;
    public int index;
    public int effectType;
    public int action;

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public int getY() {
        return posY;
    }

    public int getCenterX() {
        return posX + (width >> 1);
    }

    public abstract void draw(Graphics g, int cameraX, int cameraY);

    public void update() {
    }

    public void releaseSprites() {
    }

    public void reloadLevel() {
    }
}
