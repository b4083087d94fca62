/*
 * A dropped-item particle launched from a point with a random velocity; dropKind is kept in the
 * inherited level field. It draws only while active: a fixed 14-pixel cell, then the cell for its
 * kind raised by frameOffsets[frame]. update and releaseResources do nothing in this class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Particle extends Actor2
{
  public byte velocityX;
  public byte velocityY;
  public byte frame = 0;
  public boolean landed;
  public byte delay = 0;

  private final int[] spawnRange = { 40, 80 };
  public final byte[] frameOffsets = { 0, 8, 20, 48, 50, 48, 32, 0, 2, 0 };
  
  public byte acceleration = 4;
  public byte speed = 2;
  public boolean dead = false;
  public Enemy owner;

  public Particle(int dropKind, int x, int y, byte delay, Enemy owner)
  {
    this.level = dropKind;
    posX = x;
    posY = y;
    this.delay = delay;
    landed = false;
    frame = 0;
    active = false;
    dead = false;
    this.owner = owner;
    // vel is 40 to 80. Example: vel 50 and a roll of 30 give velocityX 3. Then 2500 - 9 = 2491,
    // whose root is about 49, gives velocityY 4 with a random sign. Both are divided by
    // frameOffsets.length, 10.
    int vel = ResourceLoader.randomRange(spawnRange[0], spawnRange[1]);
    velocityX = ((byte)(ResourceLoader.randomRange(-vel, vel) / frameOffsets.length));
    velocityY = ((byte)(int)(ResourceLoader.sqrt((long)(vel * vel - velocityX * velocityX)) / frameOffsets.length));
    velocityY = ((byte)(ResourceLoader.random(2) == 0 ? -velocityY : velocityY));
  }

  public final void update()
  {
  }

  public final void releaseResources()
  {
  }

  public final void draw(Graphics g, int cameraX, int cameraY)
  {
    if (!active)
      return;
    if (BattleHud.frameImage != null) {
      // Each draw uses a 14-pixel cell from frameImage: a fixed cell at x 196, then the cell for
      // dropKind raised by frameOffsets[frame].
      g.setClip(posX - 7 - cameraX, posY - 14 - cameraY, 14, 14);
      g.drawImage(BattleHud.frameImage, posX - 7 - cameraX - 196, posY - 14 - cameraY, 0);

      g.setClip(posX - 7 - cameraX, posY - 14 - frameOffsets[frame] - cameraY, 14, 14);
      g.drawImage(BattleHud.frameImage, posX - 7 - cameraX - level * 14, posY - 14 - frameOffsets[frame] - cameraY, 0);
    }
    // The clip is reset to the full screen so later drawing is not confined to the last cell.
    g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
  }
}
