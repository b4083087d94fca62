/*
 * Caches images by name and loads each one through ResourceLoader with a leading slash. The first
 * loadTexture call for a name loads the image and stores it, and later calls return the stored
 * Image until clear() empties the map.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache
{
    private Hashtable imageMap = new Hashtable();

    public final Image loadTexture(String name, int bitmapType)
    {
        Image image;
        if (this.imageMap.containsKey(name))
        {
            image = (Image)this.imageMap.get(name);
            return image;
        }
        image = ResourceLoader.loadImage("/" + name);
        if (!this.imageMap.containsKey(name))
        {
            this.imageMap.put(name, image);
        }
        return image;
    }

    public void clear()
    {
        if (this.imageMap != null)
        {
            this.imageMap.clear();
        }
    }
}
