/*
 * Plays a single sprite effect at an actor's position. load must run before draw. Each draw
 * advances either the normal action or, while touched is set, the action half the action count
 * further on. Once the normal action reports finished, the sprite is released and the effect is
 * hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedEffect extends Actor2
{
    public Animation sprite;
    public int actionIndex;
    /**
     * Loop count passed to advance for the normal action; the touched action passes 1 instead.
     */
    private int loops;
    private String imageName;
    public boolean touched;

    public AnimatedEffect() {
        this.loops = -1;
    }

    public final void load(final String imageName, final int actionIndex) {
        this.imageName = imageName;
        this.actionIndex = actionIndex;
        this.sprite = new Animation("/" + this.imageName);
        this.sprite.advance(this.actionIndex, this.loops);
    }

    /**
     * Once touched it plays from the middle action onward once, then falls back to the normal
     * action; reloadSprite restores a released sprite only while visible.
     */
    public final void draw(final Graphics g, final int cameraX, final int cameraY) {
        if (super.visible) {
            if (this.touched) {
                // With 8 actions and actionIndex 1, this plays action 5 once.
                this.sprite.advance((this.sprite.getActionCount() >> 1) + this.actionIndex, 1);
                if (this.sprite.isFinished()) {
                    this.touched = false;
                }
                this.sprite.draw(g, this.getCenterX() - cameraX, this.getY() - cameraY);
            }
            else {
                this.sprite.advance(this.actionIndex, this.loops);
                if (this.sprite.isFinished()) {
                    // After this, reloadLevel will not rebuild the sprite, because visible is
                    // cleared on the next line.
                    this.releaseSprites();
                    super.visible = false;
                    return;
                }
                this.sprite.draw(g, this.getCenterX() - cameraX, this.getY() - cameraY);
            }
        }
    }

    public final int getCenterX() {
        // Example: posX 100 and width 30 give 115.
        return super.posX + (super.width >> 1);
    }

    public final void releaseSprites() {
        if (this.sprite != null) {
            this.sprite.dispose();
            this.sprite = null;
        }
    }

    public final void reloadLevel() {
        if (super.visible && this.sprite == null) {
            // The rebuilt sprite is not advanced here; the next draw call selects its action.
            this.sprite = new Animation("/" + this.imageName);
        }
    }
}
