package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid-walking actor that moves toward queued pixel offsets a few pixels per tick and picks its
 * next move from its mode; facing codes are 0/18/36/54 (up/down/left/right) below level 2 and
 * 0/11/22/33 from level 2 up.
 */
public class MoveableBlock extends Actor2
{
    // Movement speed
    private int step;
    public int offsetX;
    public int offsetY;
    private int mode;

    public MoveableBlock target;
    private PathFinder pathFinder;
    public int[] path;
    public int pathIndex;
    public boolean moving;

    public int tileX;
    public int tileY;
    public String name;
    public int initialStep;
    public MoveableBlock next;

    public Animation sprite;
    public Animation secondarySprite;
    public Animation levelUpSprite;
    public Animation badgeSprite;
    public static Image[] images;
    public int depth;

    private Vector historyX;
    private Vector historyY;
    private boolean trackHistory;
    public int moveDistance;

    private int randomChance;

    private int chaseRange;

    public boolean tileChanged;

    private int anchorX;
    private int anchorY;
    private int wanderRange;
    public int direction;

    /**
     * Defaults are set before setTarget and setLevel because both read fields; mode is still 0
     * here, so setTarget never starts history tracking from the constructor.
     */
    public MoveableBlock(int levelIndex, MoveableBlock target, PathFinder pathFinder)
    {
        this.step = 8;
        this.initialStep = 2;
        this.active = true;
        this.randomChance = 10;
        this.tileChanged = true;
        this.wanderRange = 32;
        this.setTarget(target);
        this.pathFinder = pathFinder;
        this.setLevel(levelIndex);
    }

    public void draw(final Graphics g, final int n, final int n2) {
        if (super.visible) {
            this.drawSprite(g, n, n2);
        }
    }

    public final void setDepth(final int depth) {
        this.depth = depth;
    }

    public void drawSprite(final Graphics graphics, final int n, final int n2) {
        if (this.sprite != null) {
            this.sprite.draw(graphics, this.posX - n, this.posY - n2);
        }
    }

    public boolean checkCollision(final TileMap tileMap) {
        return false;
    }

    public void updateFrame(final TileMap tileMap) {
        if (this.moving) {
            this.sprite.advance(this.direction + 1, -1);
            return;
        }
        this.sprite.advance(this.direction, -1);
    }

    public final void setDirection(final int direction) {
        this.direction = direction;
        this.sprite.advance(this.direction, -1);
    }

    /**
     * Only takes the new facing while the current one is one of the four resting codes for this
     * level, so a facing set mid-cycle is left alone.
     */
    public final void turnTo(final int n) {
        int n2 = 0;
        int n3;
        if (this.level < 2) {
            n3 = 0;
            if (this.direction == 0 || this.direction == 18 || this.direction == 36 || this.direction == 54) {
                n3 = 1;
            }
        }
        else {
            n3 = 0;
            if (this.direction == 0 || this.direction == 11 || this.direction == 22 || this.direction == 33) {
                n3 = 1;
            }
        }
        if (n3 != 0) {
            n2 = 1;
        }
        if (n2 != 0) {
            this.direction = n;
        }
    }

    public final int getY() {
        return this.posY;
    }

    /**
     * Consumes queued offsets one step per axis per tick; a remainder smaller than step is taken
     * first, e.g. offsetX 20 with step 8 moves 4, then 8, then 8.
     */
    public void advance(final TileMap tileMap) {
        this.moving = false;
        int step;
        if (this.offsetX > 0) {
            int posX;
            if (this.offsetX % this.step == 0) {
                posX = this.posX;
                step = this.step;
            }
            else {
                posX = this.posX;
                step = this.offsetX % this.step;
            }
            this.posX = posX + step;
            // The subtraction must match the amount just added to posX, otherwise offsetX never
            // reaches zero and the actor keeps moving.
            this.offsetX -= ((this.offsetX % this.step == 0) ? this.step : (this.offsetX % this.step));
            this.moving = true;
        }
        else if (this.offsetX < 0) {
            int posX2;
            if (this.offsetX % this.step == 0) {
                posX2 = this.posX;
                step = this.step;
            }
            else {
                posX2 = this.posX;
                // Java's % keeps the dividend's sign, so here step is negative and subtracting it
                // moves right; e.g. offsetX -20 with step 8 gives -4, posX rises by 4 and offsetX
                // becomes -24.
                step = this.offsetX % this.step;
            }
            this.posX = posX2 - step;
            this.offsetX += ((this.offsetX % this.step == 0) ? this.step : (this.offsetX % this.step));
            this.moving = true;
        }
        if (this.offsetY > 0) {
            int posY;
            if (this.offsetY % this.step == 0) {
                posY = this.posY;
                step = this.step;
            }
            else {
                posY = this.posY;
                step = this.offsetY % this.step;
            }
            this.posY = posY + step;
            // Vertical movement changes draw order, so the map is told to re-sort.
            tileMap.markSortDirty();
            this.offsetY -= ((this.offsetY % this.step == 0) ? this.step : (this.offsetY % this.step));
            this.moving = true;
        }
        else if (this.offsetY < 0) {
            int posY2;
            if (this.offsetY % this.step == 0) {
                posY2 = this.posY;
                step = this.step;
            }
            else {
                posY2 = this.posY;
                step = this.offsetY % this.step;
            }
            this.posY = posY2 - step;
            tileMap.markSortDirty();
            this.offsetY += ((this.offsetY % this.step == 0) ? this.step : (this.offsetY % this.step));
            this.moving = true;
        }
        // Keeps a trail of recent positions for a follower; its length is capped at tileSize /
        // step, about one tile's worth of steps.
        if (this.moving && this.trackHistory) {
            this.historyX.addElement(new Integer(this.posX));
            this.historyY.addElement(new Integer(this.posY));
            if (this.historyX.size() > TileMap.tileSize / this.step) {
                this.historyX.removeElementAt(0);
                this.historyY.removeElementAt(0);
            }
        }
        this.updateTile();
        // AI only runs once both offsets are spent, so a new move never starts halfway through a
        // tile step.
        if (this.offsetX == 0 && this.offsetY == 0) {
            this.updateAi(tileMap);
        }
        this.updateFrame(tileMap);
        // Keeps the actor below the top 25 pixels unless TileMap.linkEnabled is set.
        if (!TileMap.linkEnabled && this.posY < 25) {
            this.posY = 25;
        }
    }

    /**
     * One battle frame of a unit on the map: its movement, AI and animation.
     */
    public void update(final TileMap tileMap) {
        this.advance(tileMap);
    }

    /**
     * True when this actor stands on the other's tile, or on the tile next to it in the direction
     * this actor is facing; always false for itself.
     */
    public final boolean isBlockedBy(final MoveableBlock moveableBlock) {
        if (moveableBlock.equals(this)) {
            return false;
        }
        int tileX = moveableBlock.tileX;
        int tileY = moveableBlock.tileY;
        if (this.direction == 0) {
            ++tileY;
        }
        else if (this.direction == 18) {
            --tileY;
        }
        else if (this.direction == 36) {
            ++tileX;
        }
        else if (this.direction == 54) {
            --tileX;
        }
        // The first test uses the shifted tile, the second the other actor's own tile.
        return (this.tileX == tileX && this.tileY == tileY) || (moveableBlock.tileX == this.tileX && moveableBlock.tileY == this.tileY);
    }

    public void drawLabel(final Graphics graphics) {
        graphics.setColor(-662881);
        GraphicsUtil.drawText(graphics, this.name, GameConstants.screenWidth >> 1, 5, 17);
    }

    /**
     * Level -1 means no entry: nothing is loaded and width/height stay unchanged.
     */
    private void setLevel(final int n) {
        this.level = n;
        if (n == -1) {
            return;
        }
        this.name = GameConstants.entries[n].name;
        if (this.sprite == null) {
            if (n < 2) {
                this.sprite = new Animation("/" + GameConstants.entries[n].spriteFile);
            }
            else {
                this.sprite = new Animation("/" + GameConstants.entries[n].spriteFile);
                if (this.secondarySprite == null) {
                    this.secondarySprite = new Animation("/" + GameConstants.entries[n].spriteFile);
                }
            }
            this.sprite.advance(0, -1);
        }
        if (this.levelUpSprite == null) {
            this.levelUpSprite = new Animation("/lvup");
        }
        if (this.badgeSprite == null) {
            this.badgeSprite = new Animation("/N12");
        }
        // The two shared images are static and loaded once for every instance; releaseSprites
        // clears them for all.
        if (MoveableBlock.images[0] == null) {
            MoveableBlock.images[0] = ResourceLoader.loadImage("/c25");
        }
        if (MoveableBlock.images[1] == null) {
            MoveableBlock.images[1] = ResourceLoader.loadImage("/c26");
        }
        this.updateSize();
    }

    public final void updateSize() {
        final FrameInfo frameShape = this.sprite.getFrameShape(0);
        super.width = frameShape.width;
        super.height = frameShape.height;
    }

    public final boolean isActive() {
        return super.visible && this.active;
    }

    public final void clearHistory() {
        if (this.historyX != null) {
            this.historyX.removeAllElements();
            this.historyY.removeAllElements();
        }
    }

    public final void resetOffsets() {
        this.offsetX = (this.offsetY = 0);
    }

    public void releaseSprites() {
        if (this.sprite != null) {
            this.sprite.dispose();
            this.sprite = null;
        }
        if (this.secondarySprite != null) {
            this.secondarySprite.dispose();
            this.secondarySprite = null;
        }
        if (this.levelUpSprite != null) {
            this.levelUpSprite.dispose();
            this.levelUpSprite = null;
        }
        if (this.badgeSprite != null) {
            this.badgeSprite.dispose();
            this.badgeSprite = null;
        }
        for (int i = 0; i < MoveableBlock.images.length; ++i) {
            MoveableBlock.images[i] = null;
        }
    }

    public void reloadLevel() {
        this.setLevel(this.level);
    }

    /**
     * The product is computed in int before the cast to long, so very large distances overflow
     * first.
     */
    public final int distanceTo(final MoveableBlock moveableBlock) {
        return (int)ResourceLoader.sqrt((long)((this.posX - moveableBlock.posX) * (this.posX - moveableBlock.posX) + (this.posY - moveableBlock.posY) * (this.posY - moveableBlock.posY)));
    }

    /**
     * Snaps the position down to a multiple of the new step within the tile, e.g. posX 45,
     * tileSize 16, step 8: 45%16=13, 13%8=5, posX becomes 40. Pending offsets are dropped.
     */
    public void setStep(final int step) {
        this.step = step;
        if (this.posX % TileMap.tileSize % this.step != 0) {
            this.posX -= this.posX % TileMap.tileSize % this.step;
        }
        if (this.posY % TileMap.tileSize % this.step != 0) {
            this.posY -= this.posY % TileMap.tileSize % this.step;
        }
        this.offsetX = 0;
        this.offsetY = 0;
    }

    /**
     * History tracking on the target is only enabled when mode is already 4, so setMode(4) must
     * precede setTarget for a follower.
     */
    public final void setTarget(final MoveableBlock target) {
        this.target = target;
        if (this.target != null && this.mode == 4) {
            this.target.historyX = new Vector();
            this.target.historyY = new Vector();
            this.target.trackHistory = true;
        }
    }

    private void clearPath() {
        this.path = null;
        this.pathIndex = 0;
    }

    /**
     * Any current path is dropped. moveDistance is one step for free moving (0, 3) and a whole
     * tile for tile-based modes; mode 4 leaves it unchanged.
     */
    public final void setMode(final int mode) {
        this.path = null;
        this.pathIndex = 0;
        this.mode = mode;
        switch (this.mode) {
            case 0: {
                this.moveDistance = this.step;
                break;
            }
            case 1: {
                this.moveDistance = TileMap.tileSize;
                this.setAnchor(this.posX, this.posY);
                break;
            }
            case 2: {
                this.moveDistance = TileMap.tileSize;
                this.chaseRange = TileMap.tileSize + 4;
                break;
            }
            case 3: {
                this.moveDistance = this.step;
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                this.moveDistance = TileMap.tileSize;
                this.setAnchor(this.posX, this.posY);
                break;
            }
        }
    }

    private void setAnchor(final int anchorX, final int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /**
     * Resets the trail to just the new spot so a follower does not walk back along old positions.
     */
    public final void setPosition(final int posX, final int posY) {
        super.setPosition(posX, posY);
        if (this.historyX != null) {
            this.historyX.removeAllElements();
            this.historyY.removeAllElements();
            this.historyX.addElement(new Integer(posX));
            this.historyY.addElement(new Integer(posY));
        }
        if (this.level == 0) {
            System.out.println("herox = " + posX);
            System.out.println("heroy = " + posY);
        }
        this.setAnchor(posX, posY);
        this.updateTile();
    }

    /**
     * tileChanged tells followers in mode 1 that a new path is needed.
     */
    private void updateTile() {
        final int n = this.posX / TileMap.tileSize;
        final int n2 = this.posY / TileMap.tileSize;
        if (this.tileX == n && this.tileY == n2) {
            this.tileChanged = false;
            return;
        }
        this.tileChanged = true;
        this.tileX = n;
        this.tileY = n2;
    }

    /**
     * The first press only turns to face up; movement starts on a press while already facing it.
     */
    public void moveUp(final TileMap tileMap, final boolean b) {
        if (this.level < 2) {
            if (this.direction != 0) {
                this.direction = 0;
                return;
            }
            this.tryMoveUp(tileMap, b);
        }
        else {
            if (this.direction != 0) {
                this.direction = 0;
                return;
            }
            this.tryMoveUp(tileMap, b);
        }
    }

    /**
     * b enables corner sliding: when blocked, shift sideways toward an open diagonal tile
     * depending on which half of the tile the actor is in.
     */
    private void tryMoveUp(final TileMap tileMap, final boolean b) {
        final int n = this.posX / TileMap.tileSize;
        final int n2 = this.posY / TileMap.tileSize;
        final int n3 = this.posX % TileMap.tileSize;
        final int n4 = this.posY % TileMap.tileSize;
        // Row 0 cannot move further up.
        if (n2 > 0) {
            if (n4 - this.moveDistance < 0 && !tileMap.isWalkable(this, n, n2 - 1)) {
                if (b) {
                    if (n3 < TileMap.tileSize >> 1 && n > 0 && tileMap.isWalkable(this, n - 1, n2 - 1)) {
                        this.offsetX -= this.moveDistance;
                    }
                    else if (n3 > TileMap.tileSize >> 1 && n < tileMap.cols - 1 && tileMap.isWalkable(this, n + 1, n2 - 1)) {
                        this.offsetX += this.moveDistance;
                    }
                }
            }
            else {
                this.offsetY -= this.moveDistance;
            }
        }
    }

    public void moveDown(final TileMap tileMap, final boolean b) {
        if (this.level < 2) {
            if (this.direction != 18) {
                this.direction = 18;
                return;
            }
            this.tryMoveDown(tileMap, b);
        }
        else {
            if (this.direction != 11) {
                this.direction = 11;
                return;
            }
            this.tryMoveDown(tileMap, b);
        }
    }

    private void tryMoveDown(final TileMap tileMap, final boolean b) {
        final int n = this.posX / TileMap.tileSize;
        final int n2 = this.posY / TileMap.tileSize;
        final int n3 = this.posX % TileMap.tileSize;
        final int n4 = this.posY % TileMap.tileSize;
        if (n2 < tileMap.getRows()) {
            if (n4 + this.moveDistance >= TileMap.tileSize && !tileMap.isWalkable(this, n, n2 + 1)) {
                if (b) {
                    if (n3 < TileMap.tileSize >> 1 && n > 0 && tileMap.isWalkable(this, n - 1, n2 + 1)) {
                        this.offsetX -= this.moveDistance;
                    }
                    else if (n3 > TileMap.tileSize >> 1 && n < tileMap.cols - 1 && tileMap.isWalkable(this, n + 1, n2 + 1)) {
                        this.offsetX += this.moveDistance;
                    }
                }
            }
            else {
                this.offsetY += this.moveDistance;
            }
        }
    }

    public void moveLeft(final TileMap tileMap, final boolean b) {
        if (this.level < 2) {
            if (this.direction != 36) {
                this.direction = 36;
                return;
            }
            this.tryMoveLeft(tileMap, b);
        }
        else {
            if (this.direction != 22) {
                this.direction = 22;
                return;
            }
            this.tryMoveLeft(tileMap, b);
        }
    }

    private void tryMoveLeft(final TileMap tileMap, final boolean b) {
        final int n = this.posX / TileMap.tileSize;
        final int n2 = this.posY / TileMap.tileSize;
        final int n3 = this.posX % TileMap.tileSize;
        final int n4 = this.posY % TileMap.tileSize;
        // Inside the current tile a left move needs no walkability check, but column 0 is kept in
        // place.
        if (n > -1) {
            if (n3 - this.moveDistance < 0) {
                if (tileMap.isWalkable(this, n - 1, n2)) {
                    this.offsetX -= this.moveDistance;
                }
                else if (b) {
                    if (n4 < TileMap.tileSize >> 1 && n2 > 0 && tileMap.isWalkable(this, n - 1, n2 - 1)) {
                        this.offsetY -= this.moveDistance;
                    }
                    else if (n4 > TileMap.tileSize >> 1 && n2 < tileMap.rows - 1 && tileMap.isWalkable(this, n - 1, n2 + 1)) {
                        this.offsetY += this.moveDistance;
                    }
                }
            }
            else if (n > 0) {
                this.offsetX -= this.moveDistance;
            }
        }
    }

    public void moveRight(final TileMap tileMap, final boolean b) {
        if (this.level < 2) {
            if (this.direction != 54) {
                this.direction = 54;
                return;
            }
            this.tryMoveRight(tileMap, b);
        }
        else {
            if (this.direction != 33) {
                this.direction = 33;
                return;
            }
            this.tryMoveRight(tileMap, b);
        }
    }

    private void tryMoveRight(final TileMap tileMap, final boolean b) {
        final int n = this.posX / TileMap.tileSize;
        final int n2 = this.posY / TileMap.tileSize;
        final int n3 = this.posX % TileMap.tileSize;
        final int n4 = this.posY % TileMap.tileSize;
        if (n < tileMap.getCols()) {
            if (n3 + this.moveDistance >= TileMap.tileSize && !tileMap.isWalkable(this, n + 1, n2)) {
                if (b) {
                    if (n4 < TileMap.tileSize >> 1 && n2 > 0 && tileMap.isWalkable(this, n + 1, n2 - 1)) {
                        this.offsetY -= this.moveDistance;
                    }
                    else if (n4 > TileMap.tileSize >> 1 && n2 < tileMap.rows - 1 && tileMap.isWalkable(this, n + 1, n2 + 1)) {
                        this.offsetY += this.moveDistance;
                    }
                }
            }
            else {
                this.offsetX += this.moveDistance;
            }
        }
    }

    /**
     * Moves posY directly without the offset queue and clears any path; the move is skipped when
     * the target tile is not passable.
     */
    public final void nudgeUp(final TileMap tileMap, final int n, final int direction) {
        this.clearPath();
        this.direction = direction;
        if (tileMap.isPassable(this.posX / TileMap.tileSize, (this.posY - n) / TileMap.tileSize)) {
            this.posY -= n;
            tileMap.sortNeeded = true;
        }
    }

    /**
     * The facing is always set to 0 here, and the third argument is not used.
     */
    public final void nudgeDown(final TileMap tileMap, final int n, final int n2) {
        this.clearPath();
        this.direction = 0;
        if (tileMap.isPassable(this.posX / TileMap.tileSize, (this.posY + n) / TileMap.tileSize)) {
            this.posY += n;
            tileMap.sortNeeded = true;
        }
    }

    public final void nudgeLeft(final TileMap tileMap, final int n, final int direction) {
        this.clearPath();
        this.direction = direction;
        if (tileMap.isPassable((this.posX - n) / TileMap.tileSize, this.posY / TileMap.tileSize)) {
            this.posX -= n;
        }
    }

    public final void nudgeRight(final TileMap tileMap, final int n, final int direction) {
        this.clearPath();
        this.direction = direction;
        if (tileMap.isPassable((this.posX + n) / TileMap.tileSize, this.posY / TileMap.tileSize)) {
            this.posX += n;
        }
    }

    /**
     * Runs only when both offsets are zero. Modes: 0 follows a given path, 1 paths next to the
     * target, 2 mirrors the target's direction when close, 3 follows a path or wanders, 4 trails
     * the target's history, 5 wanders around the anchor.
     */
    public void updateAi(final TileMap tileMap) {
        switch (this.mode) {
            case 0: {
                if (!this.moving && this.path != null && this.pathIndex < this.path.length) {
                    this.followPath(tileMap);
                    return;
                }
                break;
            }
            case 1: {
                if (!this.moving) {
                    // Re-plans only when the target changed tiles or the current path is used up;
                    // each of the four neighbours of the target is tried and the shortest path
                    // wins.
                    if (this.target.tileChanged || !this.hasPath()) {
                        final int n = this.target.posX / TileMap.tileSize;
                        final int n2 = this.target.posY / TileMap.tileSize;
                        final int[][] array = new int[4][];
                        int n4 = 0;
                        if (tileMap.isWalkable(this, n - 1, n2)) {
                            final int[] path = this.pathFinder.findPath(this, this.target.posX - TileMap.tileSize, this.target.posY);
                            if (path != null) {
                                array[n4++] = path;
                            }
                        }
                        if (tileMap.isWalkable(this, n, n2 - 1)) {
                            final int[] path2 = this.pathFinder.findPath(this, this.target.posX, this.target.posY - TileMap.tileSize);
                            if (path2 != null) {
                                array[n4++] = path2;
                            }
                        }
                        if (tileMap.isWalkable(this, n + 1, n2)) {
                            final int[] path3 = this.pathFinder.findPath(this, this.target.posX + TileMap.tileSize, this.target.posY);
                            if (path3 != null) {
                                array[n4++] = path3;
                            }
                        }
                        if (tileMap.isWalkable(this, n, n2 + 1)) {
                            final int[] path4 = this.pathFinder.findPath(this, this.target.posX, this.target.posY + TileMap.tileSize);
                            if (path4 != null) {
                                array[n4++] = path4;
                            }
                        }
                        // With no path found array[0] is null, so path becomes null and the actor
                        // turns randomly instead.
                        int[] path5 = array[0];
                        for (int i = 1; i < n4; ++i) {
                            path5 = ((array[i].length < path5.length) ? array[i] : path5);
                        }
                        this.path = path5;
                    }
                    if (this.path != null) {
                        if (this.pathIndex < this.path.length) {
                            this.followPath(tileMap);
                        }
                        return;
                    }
                    this.randomTurn(tileMap);
                    break;
                }
                break;
            }
            case 2: {
                if (!this.moving) {
                    if (Math.abs(this.posX - this.target.posX) <= this.chaseRange && Math.abs(this.posY - this.target.posY) <= this.chaseRange) {
                        switch (this.target.direction) {
                            case 0: {
                                this.moveUp(tileMap, true);
                                return;
                            }
                            case 11:
                            case 18: {
                                this.moveDown(tileMap, true);
                                return;
                            }
                            case 22:
                            case 36: {
                                this.moveLeft(tileMap, true);
                                return;
                            }
                            case 33:
                            case 54: {
                                this.moveRight(tileMap, true);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    else {
                        this.moveRandomly(tileMap);
                        return;
                    }
                }
                break;
            }
            case 3: {
                if (!this.moving) {
                    if (this.path == null || this.pathIndex >= this.path.length) {
                        this.moveRandomly(tileMap);
                        return;
                    }
                    this.followPath(tileMap);
                    return;
                }
                break;
            }
            case 4: {
                if (this.target.historyX != null && this.target.historyX.size() != 0) {
                    // The follower aims at the oldest stored position, about one tile behind the
                    // target.
                    this.offsetX = ((Integer) this.target.historyX.firstElement()).intValue() - this.posX;
                    this.offsetY = ((Integer) this.target.historyY.firstElement()).intValue() - this.posY;
                    if (this.offsetX > 0) {
                        if (this.level < 2) {
                            this.turnTo(54);
                            return;
                        }
                        this.turnTo(33);
                        return;
                    }
                    else if (this.offsetX < 0) {
                        if (this.level < 2) {
                            this.turnTo(36);
                            return;
                        }
                        this.turnTo(22);
                        return;
                    }
                    else if (this.offsetY > 0) {
                        if (this.level < 2) {
                            this.turnTo(18);
                            return;
                        }
                        this.turnTo(11);
                        return;
                    }
                    else if (this.offsetY < 0) {
                        if (this.level < 2) {
                            this.turnTo(0);
                            return;
                        }
                        this.turnTo(0);
                        return;
                    }
                    break;
                }
                break;
            }
            case 5: {
                this.randomTurn(tileMap);
                break;
            }
        }
    }

    /**
     * Picks one of the four higher-level direction codes and only moves while within wanderRange
     * pixels of the anchor on that side.
     */
    private void randomTurn(final TileMap tileMap) {
        this.direction = ResourceLoader.randomInt() % 4;
        switch (this.direction) {
        case 0: {
            this.direction = 0;
            break;
        }
        case 1: {
            this.direction = 11;
            break;
        }
        case 2: {
            this.direction = 22;
            break;
        }
        case 3: {
            this.direction = 33;
            break;
        }
    }
        switch (this.direction) {
            case 0: {
                if (this.anchorY - this.posY < this.wanderRange) {
                    this.moveUp(tileMap, true);
                    return;
                }
                break;
            }
            case 11: {
                if (this.posY - this.anchorY < this.wanderRange) {
                    this.moveDown(tileMap, true);
                    return;
                }
                break;
            }
            case 22: {
                if (this.anchorX - this.posX < this.wanderRange) {
                    this.moveLeft(tileMap, true);
                    return;
                }
                break;
            }
            case 33: {
                if (this.posX - this.anchorX < this.wanderRange) {
                    this.moveRight(tileMap, true);
                }
                break;
            }
        }
    }

    public final boolean hasPath() {
        return this.path != null && this.pathIndex < this.path.length;
    }

    /**
     * Path entries pack the tile column in the low 16 bits and the row in the high 16; the target
     * is the tile centre, e.g. column 3, row 2, tile 16 gives (56, 40).
     */
    private void followPath(final TileMap tileMap) {
        final int n = TileMap.tileSize >> 1;
        final int n2 = TileMap.tileSize >> 1;
        final int n3 = (this.path[this.pathIndex] & 0xFFFF) * TileMap.tileSize + n;
        final int n4 = (this.path[this.pathIndex] >>> 16) * TileMap.tileSize + n2;
        if (n3 > this.posX) {
            if (this.level < 2) {
                this.turnTo(54);
            }
            else {
                this.turnTo(33);
            }
        }
        else if (n3 < this.posX) {
            if (this.level < 2) {
                this.turnTo(36);
            }
            else {
                this.turnTo(22);
            }
        }
        else if (n4 > this.posY) {
            if (this.level < 2) {
                this.turnTo(18);
            }
            else {
                this.turnTo(11);
            }
        }
        else if (n4 < this.posY) {
            if (this.level < 2) {
                this.turnTo(0);
            }
            else {
                this.turnTo(0);
            }
        }
        // The tile the path steps onto next is checked; if it is not
        // walkable the path is dropped.
        if (!tileMap.isWalkable(this, n3 / TileMap.tileSize, n4 / TileMap.tileSize)) {
            this.path = null;
            return;
        }
        this.moving = true;
        this.offsetX = n3 - this.posX;
        this.offsetY = n4 - this.posY;
        ++this.pathIndex;
    }

    private void moveRandomly(final TileMap tileMap) {
        // Only acts on randomChance of the calls; findPath itself stores the path on the actor.
        if (!ResourceLoader.chance(this.randomChance)) {
            return;
        }
        final int n = ResourceLoader.randomRange(0, tileMap.cols);
        final int n2 = ResourceLoader.randomRange(0, tileMap.rows);
        System.out.println("MoveableBlock.moveRandom()");
        this.pathFinder.findPath(this, n * TileMap.tileSize, n2 * TileMap.tileSize);
    }

    public final int getDirection() {
        return this.direction;
    }

    static {
        MoveableBlock.images = new Image[2];
    }
}
