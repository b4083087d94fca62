/*
 * An image effect drawn at its map position minus the camera, only while active and with an image
 * loaded. update does nothing, and releaseSprites drops the image so that drawing stops.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageEffect extends Actor2
{
  public Image image;
  public byte transform; 
  
  public String imageName; 
  
  public final void draw(Graphics g, int cameraX, int cameraY)
  {
    if ((active) && (image != null))
      GraphicsUtil.drawRegion(g, image, posX - cameraX, posY - cameraY, transform, 0, 0, image.getWidth(), image.getHeight());
  }

  public final void update()
  {
  }

  public final void releaseSprites()
  {
    image = null;
  }
}
