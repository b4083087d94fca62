/*
 * Moves a map unit pixel by pixel toward queued offsets and chooses its next move with a
 * mode-driven AI. The move methods and the AI only add to offsetX and offsetY. Each advance call
 * then spends up to step pixels per axis, refreshes the tile, calls updateAi once both offsets are
 * zero, and picks the animation action from direction. Direction codes are 0, 18, 36 and 54 (up,
 * down, left, right) below level 2 and 0, 11, 22 and 33 otherwise, and they double as sprite
 * action indices. A mode 4 unit trails the position history that setTarget enables on its target.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MoveableBlock extends Actor2
{
    // Movement speed
    private int step;
    /**
     * Pixels still to travel on x, positive meaning right; offsetY does the same for y. advance
     * spends them and runs the AI only when both are zero.
     */
    public int offsetX;
    public int offsetY;
    /**
     * AI behaviour 0 to 5 read by updateAi; change it through setMode so the path and moveDistance
     * are reset with it.
     */
    private int mode;

    /**
     * Unit that modes 1, 2 and 4 move toward, mirror or trail; updateAi reads it without a null
     * check in those modes, so it must be set first.
     */
    public MoveableBlock target;
    private PathFinder pathFinder;
    /**
     * Packed tile steps: followPath reads the column from the low 16 bits and the row from the
     * high 16 bits; pathIndex is the next step to take.
     */
    public int[] path;
    public int pathIndex;
    /**
     * True after an advance call that spent any offset, or after followPath queued a step;
     * updateFrame then plays the walking action.
     */
    public boolean moving;

    /**
     * Tile containing posX and posY, refreshed by updateTile; tileChanged reports whether the last
     * refresh moved it.
     */
    public int tileX;
    public int tileY;
    public String name;
    public int initialStep;
    public MoveableBlock next;

    public Animation sprite;
    public Animation secondarySprite;
    public Animation levelUpSprite;
    public Animation badgeSprite;
    /**
     * Shared by every instance: setLevel fills empty slots, and releaseSprites on any instance
     * empties them.
     */
    public static Image[] images;
    public int depth;

    /**
     * Positions recorded on each moving advance call while trackHistory is on, capped at
     * tileSize/step entries. With 16-pixel tiles and step 8 at most two are kept, so the first
     * element lags a short way behind this unit.
     */
    private Vector historyX;
    private Vector historyY;
    private boolean trackHistory;
    /**
     * Pixels that one move request queues; setMode sets it to step or to a whole tile.
     */
    public int moveDistance;

    /**
     * Passed to ResourceLoader.chance to decide whether a moveRandomly call picks a new
     * destination.
     */
    private int randomChance;

    /**
     * Mode 2 reacts to the target only while both axis distances are within this many pixels.
     */
    private int chaseRange;

    /**
     * Starts true; a mode 1 unit replans whenever its target's flag is set.
     */
    public boolean tileChanged;

    /**
     * Point randomTurn keeps the unit near: it moves only while less than wanderRange pixels from
     * it on the chosen side. Set by setPosition and by modes 1 and 5.
     */
    private int anchorX;
    private int anchorY;
    private int wanderRange;
    /**
     * Current facing code, also used as the sprite action index; turnTo governs when the AI may
     * change it.
     */
    public int direction;

    /**
     * setTarget runs while mode is still 0, so history is never enabled from here; setLevel then
     * loads sprites and sizes the unit from frame 0.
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

    public void draw(final Graphics g, final int cameraX, final int cameraY) {
        if (super.visible) {
            this.drawSprite(g, cameraX, cameraY);
        }
    }

    public final void setDepth(final int depth) {
        this.depth = depth;
    }

    /**
     * Screen position is the pixel position minus the camera offset; nothing is drawn while the
     * sprite is unloaded.
     */
    public void drawSprite(final Graphics graphics, final int cameraX, final int cameraY) {
        if (this.sprite != null) {
            this.sprite.draw(graphics, this.posX - cameraX, this.posY - cameraY);
        }
    }

    public boolean checkCollision(final TileMap tileMap) {
        return false;
    }

    /**
     * Walking plays the action right after the facing one, e.g. direction 18 while moving plays
     * action 19; both pass -1 as the loop count.
     */
    public void updateFrame(final TileMap tileMap) {
        if (this.moving) {
            this.sprite.advance(this.direction + 1, -1);
            return;
        }
        this.sprite.advance(this.direction, -1);
    }

    /**
     * Unlike turnTo, this sets the facing unconditionally and applies its action at once.
     */
    public final void setDirection(final int direction) {
        this.direction = direction;
        this.sprite.advance(this.direction, -1);
    }

    /**
     * The facing changes only when the current direction is one of the four resting codes of this
     * unit's level; any other stored value blocks the turn.
     */
    public final void turnTo(final int facing) {
        int canTurn = 0;
        int resting;
        if (this.level < 2) {
            resting = 0;
            if (this.direction == 0 || this.direction == 18 || this.direction == 36 || this.direction == 54) {
                resting = 1;
            }
        }
        else {
            resting = 0;
            if (this.direction == 0 || this.direction == 11 || this.direction == 22 || this.direction == 33) {
                resting = 1;
            }
        }
        if (resting != 0) {
            canTurn = 1;
        }
        if (canTurn != 0) {
            this.direction = facing;
        }
    }

    public final int getY() {
        return this.posY;
    }

    public void advance(final TileMap tileMap) {
        this.moving = false;
        int step;
        if (this.offsetX > 0) {
            int posX;
            // Takes a full step when the offset divides by step, otherwise the remainder first:
            // offset 20 with step 8 moves 4, then 8, then 8, ending exactly at 0.
            if (this.offsetX % this.step == 0) {
                posX = this.posX;
                step = this.step;
            }
            else {
                posX = this.posX;
                step = this.offsetX % this.step;
            }
            this.posX = posX + step;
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
            // Vertical moves change draw order, so the map is told to re-sort; horizontal ones
            // leave it alone.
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
        // Each moving call appends the new position and drops the oldest once the cap is passed,
        // so followers trail by a fixed number of calls.
        if (this.moving && this.trackHistory) {
            this.historyX.addElement(new Integer(this.posX));
            this.historyY.addElement(new Integer(this.posY));
            if (this.historyX.size() > TileMap.tileSize / this.step) {
                this.historyX.removeElementAt(0);
                this.historyY.removeElementAt(0);
            }
        }
        // Done before the AI so tileChanged reflects this call's movement.
        this.updateTile();
        // The AI decides only after the queued move is fully spent, so a multi-call move is never
        // redirected midway.
        if (this.offsetX == 0 && this.offsetY == 0) {
            this.updateAi(tileMap);
        }
        this.updateFrame(tileMap);
        // Unless TileMap.linkEnabled is set, y is clamped to at least 25 pixels.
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
     * Shifts the other unit's tile one step against this unit's facing and compares it with this
     * tile. The result is true when the other unit is on the tile just ahead or on the same tile.
     * For example, this unit at (3,5) facing 0 and the other at (3,4) gives (3,5), a match. Only
     * codes 0, 18, 36 and 54 shift; other codes check the shared tile only. Returns false for
     * itself.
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
        return (this.tileX == tileX && this.tileY == tileY) || (moveableBlock.tileX == this.tileX && moveableBlock.tileY == this.tileY);
    }

    public void drawLabel(final Graphics graphics) {
        graphics.setColor(-662881);
        // Centres the name horizontally at y 5.
        GraphicsUtil.drawText(graphics, this.name, GameConstants.screenWidth >> 1, 5, 17);
    }

    /**
     * Level -1 is stored but loads nothing. Each sprite is created only when its field is null, so
     * calling this after releaseSprites rebuilds everything, while a repeated call keeps the
     * existing objects. Name and sprite file come from GameConstants.entries; levels 2 and up also
     * get secondarySprite from the same file.
     */
    private void setLevel(final int levelIndex) {
        this.level = levelIndex;
        if (levelIndex == -1) {
            return;
        }
        this.name = GameConstants.entries[levelIndex].name;
        if (this.sprite == null) {
            if (levelIndex < 2) {
                this.sprite = new Animation("/" + GameConstants.entries[levelIndex].spriteFile);
            }
            else {
                this.sprite = new Animation("/" + GameConstants.entries[levelIndex].spriteFile);
                if (this.secondarySprite == null) {
                    this.secondarySprite = new Animation("/" + GameConstants.entries[levelIndex].spriteFile);
                }
            }
            // Starts looping on action 0, which is the up-facing code in both sets.
            this.sprite.advance(0, -1);
        }
        if (this.levelUpSprite == null) {
            this.levelUpSprite = new Animation("/lvup");
        }
        if (this.badgeSprite == null) {
            this.badgeSprite = new Animation("/N12");
        }
        if (MoveableBlock.images[0] == null) {
            MoveableBlock.images[0] = ResourceLoader.loadImage("/c25");
        }
        if (MoveableBlock.images[1] == null) {
            MoveableBlock.images[1] = ResourceLoader.loadImage("/c26");
        }
        // Needs sprite, so it must follow the loads above.
        this.updateSize();
    }

    public final void updateSize() {
        // Width and height come from frame 0 of the current sprite, so a sprite must be loaded.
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

    /**
     * Also empties the static images shared by all instances; the next setLevel on any instance
     * reloads them.
     */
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
        // Rebuilds only what releaseSprites cleared and keeps the current level; level -1 reloads
        // nothing.
        this.setLevel(this.level);
    }

    public final int distanceTo(final MoveableBlock moveableBlock) {
        // Each square is computed in int and only the sum is widened to long before the square
        // root; dx 3 and dy 4 pass 25.
        return (int)ResourceLoader.sqrt((long)((this.posX - moveableBlock.posX) * (this.posX - moveableBlock.posX) + (this.posY - moveableBlock.posY) * (this.posY - moveableBlock.posY)));
    }

    /**
     * Snaps each coordinate down so its offset inside the tile is a multiple of the new step, and
     * drops queued offsets, which keeps later moves on step boundaries. With 16-pixel tiles and
     * step 4, posX 37 has offset 5, and 5 % 4 is 1, so posX becomes 36.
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
     * History is turned on for the target only when this unit is already in mode 4; new vectors
     * replace any recorded positions.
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
     * Clears the path, then sets values per mode. Modes 0 and 3 move step pixels per request; 1, 2
     * and 5 move a whole tile; 4 keeps moveDistance. Modes 1 and 5 anchor at the current position,
     * and mode 2 sets chaseRange to a tile plus 4 pixels.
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
     * Restarts history with only the new position, so a follower heads there rather than walking
     * the old trail; the anchor and tile are reset too.
     */
    public final void setPosition(final int posX, final int posY) {
        super.setPosition(posX, posY);
        if (this.historyX != null) {
            this.historyX.removeAllElements();
            this.historyY.removeAllElements();
            this.historyX.addElement(new Integer(posX));
            this.historyY.addElement(new Integer(posY));
        }
        // Level 0 positions are printed to standard output.
        if (this.level == 0) {
            System.out.println("herox = " + posX);
            System.out.println("heroy = " + posY);
        }
        this.setAnchor(posX, posY);
        this.updateTile();
    }

    /**
     * Integer division maps pixels to tiles; tileChanged is true only when the result differs from
     * the stored tile.
     */
    private void updateTile() {
        final int col = this.posX / TileMap.tileSize;
        final int row = this.posY / TileMap.tileSize;
        if (this.tileX == col && this.tileY == row) {
            this.tileChanged = false;
            return;
        }
        this.tileChanged = true;
        this.tileX = col;
        this.tileY = row;
    }

    /**
     * A call while not facing up only turns and returns; a call already facing up tries the move.
     * Up is 0 in both code sets.
     */
    public void moveUp(final TileMap tileMap, final boolean slide) {
        if (this.level < 2) {
            if (this.direction != 0) {
                this.direction = 0;
                return;
            }
            this.tryMoveUp(tileMap, slide);
        }
        else {
            if (this.direction != 0) {
                this.direction = 0;
                return;
            }
            this.tryMoveUp(tileMap, slide);
        }
    }

    /**
     * slide enables corner sliding: when blocked, shift sideways toward an open diagonal tile
     * depending on which half of the tile the actor is in.
     */
    private void tryMoveUp(final TileMap tileMap, final boolean slide) {
        // A request crossing the tile's top edge into a tile isWalkable rejects is refused, e.g.
        // cellY 4 with moveDistance 8. With slide, the unit shifts left by moveDistance if it is
        // in the left half and the up-left tile is walkable, or right if it is in the right half
        // and the up-right tile is walkable. Exactly centred gives no slide, and row 0 never
        // moves.
        final int col = this.posX / TileMap.tileSize;
        final int row = this.posY / TileMap.tileSize;
        final int cellX = this.posX % TileMap.tileSize;
        final int cellY = this.posY % TileMap.tileSize;
        if (row > 0) {
            if (cellY - this.moveDistance < 0 && !tileMap.isWalkable(this, col, row - 1)) {
                if (slide) {
                    if (cellX < TileMap.tileSize >> 1 && col > 0 && tileMap.isWalkable(this, col - 1, row - 1)) {
                        this.offsetX -= this.moveDistance;
                    }
                    else if (cellX > TileMap.tileSize >> 1 && col < tileMap.cols - 1 && tileMap.isWalkable(this, col + 1, row - 1)) {
                        this.offsetX += this.moveDistance;
                    }
                }
            }
            else {
                this.offsetY -= this.moveDistance;
            }
        }
    }

    /**
     * Same turn-then-move rule as moveUp, with down coded 18 below level 2 and 11 otherwise.
     */
    public void moveDown(final TileMap tileMap, final boolean slide) {
        if (this.level < 2) {
            if (this.direction != 18) {
                this.direction = 18;
                return;
            }
            this.tryMoveDown(tileMap, slide);
        }
        else {
            if (this.direction != 11) {
                this.direction = 11;
                return;
            }
            this.tryMoveDown(tileMap, slide);
        }
    }

    private void tryMoveDown(final TileMap tileMap, final boolean slide) {
        // A request reaching the tile's bottom edge needs the tile below walkable; otherwise, with
        // slide, it shifts sideways toward a walkable lower diagonal chosen by which half of the
        // tile it is in.
        final int col = this.posX / TileMap.tileSize;
        final int row = this.posY / TileMap.tileSize;
        final int cellX = this.posX % TileMap.tileSize;
        final int cellY = this.posY % TileMap.tileSize;
        if (row < tileMap.getRows()) {
            if (cellY + this.moveDistance >= TileMap.tileSize && !tileMap.isWalkable(this, col, row + 1)) {
                if (slide) {
                    if (cellX < TileMap.tileSize >> 1 && col > 0 && tileMap.isWalkable(this, col - 1, row + 1)) {
                        this.offsetX -= this.moveDistance;
                    }
                    else if (cellX > TileMap.tileSize >> 1 && col < tileMap.cols - 1 && tileMap.isWalkable(this, col + 1, row + 1)) {
                        this.offsetX += this.moveDistance;
                    }
                }
            }
            else {
                this.offsetY += this.moveDistance;
            }
        }
    }

    /**
     * Left is coded 36 below level 2 and 22 otherwise; a call that changes the facing does not
     * move.
     */
    public void moveLeft(final TileMap tileMap, final boolean slide) {
        if (this.level < 2) {
            if (this.direction != 36) {
                this.direction = 36;
                return;
            }
            this.tryMoveLeft(tileMap, slide);
        }
        else {
            if (this.direction != 22) {
                this.direction = 22;
                return;
            }
            this.tryMoveLeft(tileMap, slide);
        }
    }

    private void tryMoveLeft(final TileMap tileMap, final boolean slide) {
        // A move staying inside the tile is taken only when col is above 0, so in column 0 only
        // edge-crossing requests accepted by isWalkable can move. With slide, a blocked crossing
        // shifts up or down toward a walkable left diagonal depending on the tile half.
        final int col = this.posX / TileMap.tileSize;
        final int row = this.posY / TileMap.tileSize;
        final int cellX = this.posX % TileMap.tileSize;
        final int cellY = this.posY % TileMap.tileSize;
        if (col > -1) {
            if (cellX - this.moveDistance < 0) {
                if (tileMap.isWalkable(this, col - 1, row)) {
                    this.offsetX -= this.moveDistance;
                }
                else if (slide) {
                    if (cellY < TileMap.tileSize >> 1 && row > 0 && tileMap.isWalkable(this, col - 1, row - 1)) {
                        this.offsetY -= this.moveDistance;
                    }
                    else if (cellY > TileMap.tileSize >> 1 && row < tileMap.rows - 1 && tileMap.isWalkable(this, col - 1, row + 1)) {
                        this.offsetY += this.moveDistance;
                    }
                }
            }
            else if (col > 0) {
                this.offsetX -= this.moveDistance;
            }
        }
    }

    /**
     * Right is coded 54 below level 2 and 33 otherwise; a call that changes the facing does not
     * move.
     */
    public void moveRight(final TileMap tileMap, final boolean slide) {
        if (this.level < 2) {
            if (this.direction != 54) {
                this.direction = 54;
                return;
            }
            this.tryMoveRight(tileMap, slide);
        }
        else {
            if (this.direction != 33) {
                this.direction = 33;
                return;
            }
            this.tryMoveRight(tileMap, slide);
        }
    }

    private void tryMoveRight(final TileMap tileMap, final boolean slide) {
        // A request reaching the tile's right edge needs the tile to the right walkable;
        // otherwise, with slide, it shifts up or down toward a walkable right diagonal.
        final int col = this.posX / TileMap.tileSize;
        final int row = this.posY / TileMap.tileSize;
        final int cellX = this.posX % TileMap.tileSize;
        final int cellY = this.posY % TileMap.tileSize;
        if (col < tileMap.getCols()) {
            if (cellX + this.moveDistance >= TileMap.tileSize && !tileMap.isWalkable(this, col + 1, row)) {
                if (slide) {
                    if (cellY < TileMap.tileSize >> 1 && row > 0 && tileMap.isWalkable(this, col + 1, row - 1)) {
                        this.offsetY -= this.moveDistance;
                    }
                    else if (cellY > TileMap.tileSize >> 1 && row < tileMap.rows - 1 && tileMap.isWalkable(this, col + 1, row + 1)) {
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
     * Nudges move the position at once by distance, bypassing offsets, and only when isPassable
     * accepts the destination tile; any path is dropped, and vertical nudges flag the map for
     * re-sorting.
     */
    public final void nudgeUp(final TileMap tileMap, final int distance, final int direction) {
        this.clearPath();
        this.direction = direction;
        if (tileMap.isPassable(this.posX / TileMap.tileSize, (this.posY - distance) / TileMap.tileSize)) {
            this.posY -= distance;
            tileMap.sortNeeded = true;
        }
    }

    public final void nudgeDown(final TileMap tileMap, final int distance, final int direction) {
        this.clearPath();
        this.direction = 0;
        if (tileMap.isPassable(this.posX / TileMap.tileSize, (this.posY + distance) / TileMap.tileSize)) {
            this.posY += distance;
            tileMap.sortNeeded = true;
        }
    }

    public final void nudgeLeft(final TileMap tileMap, final int distance, final int direction) {
        this.clearPath();
        this.direction = direction;
        if (tileMap.isPassable((this.posX - distance) / TileMap.tileSize, this.posY / TileMap.tileSize)) {
            this.posX -= distance;
        }
    }

    public final void nudgeRight(final TileMap tileMap, final int distance, final int direction) {
        this.clearPath();
        this.direction = direction;
        if (tileMap.isPassable((this.posX + distance) / TileMap.tileSize, this.posY / TileMap.tileSize)) {
            this.posX += distance;
        }
    }

    public void updateAi(final TileMap tileMap) {
        // Runs from advance once offsets are zero; the moving checks skip planning on the call
        // whose step just finished, so a new move starts on the following call.
        switch (this.mode) {
            case 0: {
                // Mode 0 only walks a path set from outside.
                if (!this.moving && this.path != null && this.pathIndex < this.path.length) {
                    this.followPath(tileMap);
                    return;
                }
                break;
            }
            case 1: {
                if (!this.moving) {
                    // Replans when the target changed tile or the path is exhausted. It tries each
                    // walkable tile next to the target in left, up, right, down order and keeps
                    // the shortest path; ties keep the earlier one, so lengths 5, 3, 3 pick the
                    // first 3.
                    if (this.target.tileChanged || !this.hasPath()) {
                        final int col = this.target.posX / TileMap.tileSize;
                        final int row = this.target.posY / TileMap.tileSize;
                        final int[][] paths = new int[4][];
                        int count = 0;
                        if (tileMap.isWalkable(this, col - 1, row)) {
                            final int[] found = this.pathFinder.findPath(this, this.target.posX - TileMap.tileSize, this.target.posY);
                            if (found != null) {
                                paths[count++] = found;
                            }
                        }
                        if (tileMap.isWalkable(this, col, row - 1)) {
                            final int[] found = this.pathFinder.findPath(this, this.target.posX, this.target.posY - TileMap.tileSize);
                            if (found != null) {
                                paths[count++] = found;
                            }
                        }
                        if (tileMap.isWalkable(this, col + 1, row)) {
                            final int[] found = this.pathFinder.findPath(this, this.target.posX + TileMap.tileSize, this.target.posY);
                            if (found != null) {
                                paths[count++] = found;
                            }
                        }
                        if (tileMap.isWalkable(this, col, row + 1)) {
                            final int[] found = this.pathFinder.findPath(this, this.target.posX, this.target.posY + TileMap.tileSize);
                            if (found != null) {
                                paths[count++] = found;
                            }
                        }
                        // With no path found paths[0] is null, so path becomes null and the actor
                        // turns randomly instead.
                        int[] shortest = paths[0];
                        for (int i = 1; i < count; ++i) {
                            shortest = ((paths[i].length < shortest.length) ? paths[i] : shortest);
                        }
                        this.path = shortest;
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
                    // Within chaseRange on both axes the unit steps in the target's facing,
                    // accepting codes from both sets; farther away it picks a random destination.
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
                    // Walks the path while steps remain; otherwise it asks moveRandomly for a new
                    // one.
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
                // Queues the whole distance to the target's oldest recorded position as offsets,
                // then faces along x if x differs, else along y; turnTo applies only while the
                // current facing is a resting code.
                if (this.target.historyX != null && this.target.historyX.size() != 0) {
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
                // Mode 5 picks a random facing near its anchor on each idle call.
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
        // Each side checks distance from the anchor on that axis only: anchorY 100, posY 70 and
        // wanderRange 32 give 30, so up is allowed, but at posY 60 the gap is 40 and the unit
        // stays. Below level 2 the picked 11, 22 or 33 is not its own code, so moveDown, moveLeft
        // or moveRight only turns it on that call.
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

    private void followPath(final TileMap tileMap) {
        // Aims at the centre of the path tile: packed 0x00050003 is column 3, row 5, which with
        // 16-pixel tiles is pixel (56, 88).
        final int centreX = TileMap.tileSize >> 1;
        final int centreY = TileMap.tileSize >> 1;
        final int targetX = (this.path[this.pathIndex] & 0xFFFF) * TileMap.tileSize + centreX;
        final int targetY = (this.path[this.pathIndex] >>> 16) * TileMap.tileSize + centreY;
        // Faces along x when the x target differs, otherwise along y; turnTo may leave the facing
        // unchanged.
        if (targetX > this.posX) {
            if (this.level < 2) {
                this.turnTo(54);
            }
            else {
                this.turnTo(33);
            }
        }
        else if (targetX < this.posX) {
            if (this.level < 2) {
                this.turnTo(36);
            }
            else {
                this.turnTo(22);
            }
        }
        else if (targetY > this.posY) {
            if (this.level < 2) {
                this.turnTo(18);
            }
            else {
                this.turnTo(11);
            }
        }
        else if (targetY < this.posY) {
            if (this.level < 2) {
                this.turnTo(0);
            }
            else {
                this.turnTo(0);
            }
        }
        // The tile the path steps onto next is checked; if it is not
        // walkable the path is dropped.
        if (!tileMap.isWalkable(this, targetX / TileMap.tileSize, targetY / TileMap.tileSize)) {
            this.path = null;
            return;
        }
        // Both offsets are queued together, so advance spends x and y in the same calls and a step
        // that differs on both axes moves diagonally.
        this.moving = true;
        this.offsetX = targetX - this.posX;
        this.offsetY = targetY - this.posY;
        ++this.pathIndex;
    }

    private void moveRandomly(final TileMap tileMap) {
        // Only acts on randomChance of the calls; findPath itself stores the path on the actor.
        if (!ResourceLoader.chance(this.randomChance)) {
            return;
        }
        // A random tile is chosen and its top-left pixel is handed to findPath.
        final int col = ResourceLoader.randomRange(0, tileMap.cols);
        final int row = ResourceLoader.randomRange(0, tileMap.rows);
        System.out.println("MoveableBlock.moveRandom()");
        this.pathFinder.findPath(this, col * TileMap.tileSize, row * TileMap.tileSize);
    }

    public final int getDirection() {
        return this.direction;
    }

    static {
        // Two slots, filled by setLevel and emptied by releaseSprites.
        MoveableBlock.images = new Image[2];
    }
}
