/*
 * Draws one image centred at a fixed point, repeating it per frame by a count table that rises to
 * four and falls back; while playing, each drawn copy advances the frame, and a full pass stops
 * playback at frame 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public final class PingPongSprite {
    private Image image;
    private int frame;
    private int x, y;
    private boolean playing;

    static private final int[] DRAW_COUNTS = new int[]{1, 2, 3, 4, 4, 3, 2, 1};

    public PingPongSprite(Image image, int x, int y) {
        this.image = image;
        this.x = x;
        this.y = y;
        frame = 0;
        playing = false;
    }

    public final void draw(Graphics graphics) {
        // The bound is reread after each advance: playing from frame 0, one call draws four times
        // and ends at frame 4, and the next draws twice and ends at frame 6.
        for (int i = 0; i < DRAW_COUNTS[frame]; i++) {
            graphics.drawImage(image, x, y, 3);
            if (playing) {
                frame++;
                if (frame == DRAW_COUNTS.length) {
                    frame = 0;
                    playing = false;
                }
            }
        }
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
