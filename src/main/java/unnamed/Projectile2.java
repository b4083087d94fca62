/*
 * Projectile that moves in a straight line from a start point to an end point over duration2
 * update calls, stepping an optional Animation on each call.
 */
package unnamed;

public final class Projectile2 extends Projectile {
    public static byte defaultDuration = 30;
    public static byte defaultSpeed = 8;
    private MoveableBlock shooter;
    private int callbackArg;
    private int endX;
    private int endY;
    private int duration2;
    private int elapsed;
    public static int[] hitPoints = {100, 150, 150};
    public static int[] attackValues = {250, 250, 300, 300};

    public final MoveableBlock getShooter() {
        return this.shooter;
    }

    /**
     * typeId and id become the action and the loop count that update passes to Animation.advance.
     */
    public Projectile2(int startX, int startY, int endX2, int endY2, int duration2, int speed, int alignMode, int mirrorFlag, Animation anim, int typeId, MoveableBlock shooter, int id) {
        this.posX = startX;
        this.posY = startY;
        this.originX = startX;
        this.originY = startY;
        this.endX = endX2;
        this.endY = endY2;
        this.duration2 = duration2;
        this.stage = alignMode;
        this.duration = mirrorFlag;
        this.animation = anim;
        this.action = typeId;
        this.shooter = shooter;
        this.callbackArg = id;
    }

    /**
     * For example, from (0,0) to (100,50) with duration2 10, the fifth call places it at (40,20).
     * A duration2 of zero makes the division throw.
     */
    public final void update() {
        // Linear interpolation from the origin towards the end point.
        this.posX = this.originX + ((this.endX - this.originX) * this.elapsed) / this.duration2;
        this.posY = this.originY + ((this.endY - this.originY) * this.elapsed) / this.duration2;
        this.elapsed++;
        if (this.animation != null) {
            this.animation.advance(this.action, this.callbackArg);
        }
    }
}
