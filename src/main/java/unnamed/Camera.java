/*
 * Holds one shared view rectangle over the campaign map and moves it once per tick according to a
 * numeric mode. The constructor registers itself, so getInstance builds the object lazily on its
 * first call. Some modes count the timer down and then fall back to mode 0, others pull the
 * offsets to the top-left corner, and mode 5 re-centres on the target every tick.
 */
package unnamed;

public final class Camera {
    private static Camera instance = null;
    int viewHeight;
    int offsetY;
    int offsetX;
    private int timer;
    int viewWidth;
    int mode;
    Point target = null;

    private Camera() {
        instance = this;
    }

    public static Camera getInstance() {
        if (instance == null) {
            return new Camera();
        }
        return instance;
    }

    /**
     * Keeps the target centred while holding the view inside the map; with viewWidth 240 and
     * mapWidth 800, x 500 gives offsetX 380, x 700 gives 560 and x 100 gives 0. Does nothing
     * without a target.
     */
    void centerOnTarget() {
        if (target == null) {
            return;
        }
        if (target.x <= viewWidth / 2) {
            offsetX = 0;
        } else if (target.x >= CampaignScreen.mapWidth - viewWidth / 2) {
            offsetX = CampaignScreen.mapWidth - viewWidth;
        } else {
            offsetX = target.x - viewWidth / 2;
        }
        // A y between viewHeight/2 and viewHeight is set to 0 here and then overwritten below;
        // with viewHeight 320, y 200 ends at offsetY 40 on a map taller than 360.
        if (target.y <= viewHeight) {
            offsetY = 0;
        }
        // The campaign map is taller than this screen, so the view follows the target down too.
        if (target.y > viewHeight / 2) {
            offsetY = target.y >= CampaignScreen.mapHeight - viewHeight / 2 ? CampaignScreen.mapHeight - viewHeight : target.y - viewHeight / 2;
        }
    }

    public final void tick() {
        switch (mode) {
            case 0:
                return;
            case 1: {
                // Mode 1 only waits: it counts the timer down to zero and then returns to mode 0,
                // and a negative timer leaves the mode unchanged.
                if (timer > 0) {
                    --timer;
                    return;
                }
                if (timer == 0) {
                    mode = 0;
                    return;
                }
                if (timer >= 0) break;
                return;
            }
            case 3: {
                // Positive offsets are pulled to zero, and the countdown runs only once both
                // offsets are zero.
                if (offsetX > 0) {
                    offsetX = 0;
                }
                if (offsetY > 0) {
                    offsetY = 0;
                }
                if (offsetX != 0 || offsetY != 0) break;
                if (timer <= 0) {
                    mode = 0;
                    return;
                }
                --timer;
                return;
            }
            case 4: {
                offsetX = 0;
                offsetY = 0;
                if (timer <= 0) {
                    mode = 0;
                    return;
                }
                --timer;
                return;
            }
            case 5: {
                this.centerOnTarget();
            }
        }
    }
}
