package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-shot or looping sprite effect; once a normal play finishes it frees its sprite and hides
 * itself.
 */
public final class AnimatedEffect extends Actor2
{
    public Animation sprite;
    public int frameIndex;
    private int playMode;
    private String imageName;
    public boolean centered;

    public AnimatedEffect() {
        this.playMode = -1;
    }

    public final void load(final String imageName, final int frameIndex) {
        this.imageName = imageName;
        this.frameIndex = frameIndex;
        this.sprite = new Animation("/" + this.imageName);
        this.sprite.advance(this.frameIndex, this.playMode);
    }

    /**
     * In centered mode it plays from the middle action onward once, then falls back to the normal
     * action; reloadSprite restores a released sprite only while visible.
     */
    public final void draw(final Graphics g, final int n, final int n2) {
        if (super.visible) {
            if (this.centered) {
                this.sprite.advance((this.sprite.getActionCount() >> 1) + this.frameIndex, 1);
                if (this.sprite.isFinished()) {
                    this.centered = false;
                }
                this.sprite.draw(g, this.getCenterX() - n, this.getY() - n2);
            }
            else {
                this.sprite.advance(this.frameIndex, this.playMode);
                if (this.sprite.isFinished()) {
                    this.releaseSprites();
                    super.visible = false;
                    return;
                }
                this.sprite.draw(g, this.getCenterX() - n, this.getY() - n2);
            }
        }
    }

    public final int getCenterX() {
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
            this.sprite = new Animation("/" + this.imageName);
        }
    }
}
