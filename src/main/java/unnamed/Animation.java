/*
 * Plays frame-by-frame actions from a SpriteRig loaded from a .bin path. Instances built from the
 * same path share one rig through three static vectors that stay aligned by index. A constructor
 * either reuses a cached rig and raises its count, or loads a new one. dispose lowers the count
 * and releases the rig when the last user lets go. advance is called once per tick to pick the
 * frame that draw and getCurrentFrame read. Static helpers test the hit boxes of two frames for
 * overlap by kind.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation {
    // Shared cache of loaded animation data with reference counts.
    private static Vector loadedPaths = new Vector();
    /**
     * Index i holds the SpriteRig that was loaded for loadedPaths[i].
     */
    private static Vector loadedData = new Vector();
    /**
     * Index i holds an Integer count of the instances using loadedData[i]; the entry is removed
     * rather than dropped to zero.
     */
    private static Vector refCounts = new Vector();
    /**
     * Indexes both the current action's frames array and its durations array; it returns to 0 when
     * the action changes.
     */
    public int frameIndex;
    /**
     * Loops remaining for the current action; it is reloaded from advance's loop argument only
     * after it has run down to zero or below.
     */
    private int loopsLeft = 0;
    private boolean playing = false;
    private int actionIndex;
    private SpriteRig rig;
    /**
     * Time spent on the current frame. It is compared with the frame's duration.
     */
    public int tick;

    public final int getActionCount() {
        return this.rig.actions.length;
    }

    public Animation(String animName) {
        this(animName, false);
    }

    public Animation(String path, boolean usePng) {
        // Normalises the cache key so that "x" and "x.bin" share one entry.
        if (!path.endsWith(".bin")) {
            path = new StringBuffer().append(path).append(".bin").toString();
        }
        int index;
        // Cache hit: the rig is reused and its count is raised, so usePng has no effect for an
        // already-loaded path.
        if ((index = loadedPaths.indexOf(path)) != -1) {
            SpriteRig cached = (SpriteRig) loadedData.elementAt(index);
            int refCount = ((Integer) refCounts.elementAt(index)).intValue() + 1;
            refCounts.setElementAt(new Integer(refCount), index);
            this.rig = cached;
            return;
        }
        // Cache miss: the rig is loaded and appended to all three vectors with a count of 1.
        SpriteRig loaded = new SpriteRig(path, usePng);
        this.rig = loaded;
        loadedPaths.addElement(path);
        loadedData.addElement(loaded);
        refCounts.addElement(new Integer(1));
    }

    public final void resetAnimation() {
        this.tick = 0;
        this.frameIndex = 0;
    }

    /**
     * Switching to another anim restarts at frame 0. Once tick reaches the frame's duration, the
     * frame moves on; at the last frame one loop is spent instead. With loop 2 the action plays
     * twice, then playing turns false and frameIndex stays on the last frame. A loop of 0 or less
     * makes loopsLeft negative, so it never equals zero and the action repeats. An anim at or past
     * the action count returns before actionIndex is set.
     */
    public final void advance(int anim, int loop) {
        if (this.actionIndex != anim) {
            this.frameIndex = 0;
            this.tick = 0;
        }
        this.playing = true;
        if (this.loopsLeft <= 0) {
            this.loopsLeft = loop;
        }
        if (anim >= this.rig.actions.length) {
            return;
        }
        this.actionIndex = anim;
        if (this.playing) {
            try {
                // durations holds each frame's duration in the same units as tick, which grows by
                // 100 per call; a duration of 300 shows the frame for three calls.
                if (this.tick >= this.rig.actions[this.actionIndex].durations[this.frameIndex]) {
                    this.tick = 0;
                    if (this.frameIndex < this.rig.actions[this.actionIndex].frames.length - 1) {
                        this.frameIndex++;
                    } else {
                        this.loopsLeft--;
                        if (this.loopsLeft == 0) {
                            this.playing = false;
                        } else {
                            this.frameIndex = 0;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("ID = ").append(anim).toString());
                System.out.println(new StringBuffer().append("currentFrameID = ").append(this.frameIndex).toString());
                System.out.println(new StringBuffer().append("currActionId =  ").append(this.actionIndex).toString());
                System.out.println(new StringBuffer().append("ag.actions[currActionId].length =  ").append(this.rig.actions[this.actionIndex].frames.length).toString());
                e.printStackTrace();
            }
            this.tick += 100;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        this.rig.actions[this.actionIndex].frames[this.frameIndex].draw(g, x, y);
    }

    public final FrameInfo getFrameShape(int frame) {
        return this.rig.actions[this.actionIndex].frames[0].getBounds();
    }

    /**
     * Returns true at the first overlap between a kind-1 box of a and a kind-0 box of b. Each box
     * is shifted by its side's offset before the intersects test. Empty arrays give false.
     */
    public static boolean collidesAttack(HitBox[] a, int ax, int ay, HitBox[] b, int bx, int by) {
        for (int i = 0; i < a.length; i++) {
            HitBox boxA = a[i];
            if (boxA.kind == 1) {
                for (int j = 0; j < b.length; j++) {
                    HitBox boxB = b[j];
                    if (boxB.kind == 0 && ResourceLoader.intersects(boxA.x + ax, boxA.y + ay, boxA.width, boxA.height, boxB.x + bx, boxB.y + by, boxB.width, boxB.height)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as collidesAttack, but the kind on side a is given by type; side b is still
     * limited to kind 0. A type of 1 matches collidesAttack, and a type of 0 matches collidesHurt.
     */
    public static boolean collidesOfType(HitBox[] a, int ax, int ay, HitBox[] b, int bx, int by, int type) {
        for (int i = 0; i < a.length; i++) {
            HitBox boxA = a[i];
            if (boxA.kind == type) {
                for (int j = 0; j < b.length; j++) {
                    HitBox boxB = b[j];
                    if (boxB.kind == 0 && ResourceLoader.intersects(boxA.x + ax, boxA.y + ay, boxA.width, boxA.height, boxB.x + bx, boxB.y + by, boxB.width, boxB.height)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean collidesHurt(HitBox[] a, int ax, int ay, HitBox[] b, int bx, int by) {
        for (int i = 0; i < a.length; i++) {
            HitBox boxA = a[i];
            if (boxA.kind == 0) {
                for (int j = 0; j < b.length; j++) {
                    HitBox boxB = b[j];
                    if (boxB.kind == 0 && ResourceLoader.intersects(boxA.x + ax, boxA.y + ay, boxA.width, boxA.height, boxB.x + bx, boxB.y + by, boxB.width, boxB.height)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final SpriteGroup getCurrentFrame() {
        return this.rig.actions[this.actionIndex].frames[this.frameIndex];
    }

    /**
     * True once advance has counted its last loop down to zero; the next advance call sets playing
     * again.
     */
    public final boolean isFinished() {
        return !this.playing;
    }

    public final ArrayLoader getCurrentAction() {
        return this.rig.actions[this.actionIndex];
    }

    /**
     * Finds the cache slot using rig.path as the key. A count above one is only lowered. The last
     * user removes the slot at the same index from all three vectors and calls release on the rig.
     */
    public final void dispose() {
        int index = loadedPaths.indexOf(this.rig.path);
        int refCount = ((Integer) refCounts.elementAt(index)).intValue();
        if (refCount > 1) {
            refCounts.setElementAt(new Integer(refCount - 1), index);
            return;
        }
        loadedPaths.removeElementAt(index);
        SpriteRig rig = (SpriteRig) loadedData.elementAt(index);
        loadedData.removeElementAt(index);
        rig.release();
        refCounts.removeElementAt(index);
    }

    /**
     * Looks for kind-0 (body) boxes across all frames of the action.
     */
    public final boolean hasBodyBox(int anim) {
        // Returns at the first match; an action with no frames or no boxes gives false.
        ArrayLoader act = this.rig.actions[anim];
        for (int frameIndex2 = 0; frameIndex2 < act.frames.length; frameIndex2++) {
            SpriteGroup frame = act.frames[frameIndex2];
            int boxIdx = 0;
            while (true) {
                if (boxIdx >= frame.boxes.length) {
                    break;
                } else if (frame.boxes[boxIdx].kind == 0) {
                    return true;
                } else {
                    boxIdx++;
                }
            }
        }
        return false;
    }

    /**
     * Looks for kind-1 (attack) boxes across all frames of the action.
     */
    public final boolean hasAttackBox(int anim) {
        ArrayLoader act = this.rig.actions[anim];
        for (int frameIndex2 = 0; frameIndex2 < act.frames.length; frameIndex2++) {
            SpriteGroup frame = act.frames[frameIndex2];
            int boxIdx = 0;
            while (true) {
                if (boxIdx >= frame.boxes.length) {
                    break;
                } else if (frame.boxes[boxIdx].kind == 1) {
                    return true;
                } else {
                    boxIdx++;
                }
            }
        }
        return false;
    }
}
