/*
 * One map tile, drawn tileSize square from its top-left corner with the stored transform. Without
 * an image it fills a black tile instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite
{
  protected Image image = null;
  private byte transform;
  public int frameIndex;

  public ImageSprite()
  {
    image = null;
    frameIndex = -1;
  }

  public ImageSprite(Image image, int frameIndex)
  {
    this.image = image;
    this.frameIndex = frameIndex;
  }

  public final void draw(Graphics g, int x, int y)
  {
    if (image != null) {
      // transform stays 0 until setTransform is called. Only the top-left tileSize square of the
      // image is drawn.
      GraphicsUtil.drawRegion(g, image, x, y, transform, 0, 0, TileMap.tileSize, TileMap.tileSize);
    }
    else
    {
      g.setColor(0);
      g.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
    }
  }

  public final void setTransform(byte transform)
  {
    this.transform = transform;
  }
}
