/*
 * Loads a sprite rig resource: a list of images, then draw parts, groups and actions, each loaded
 * with a back-reference to the rig so later sections can index into earlier ones. Images go
 * through a static Hashtable shared by every rig, so rigs naming the same image reuse one Image. A
 * path containing "link" is first read as a list of link ids, which make a linked rig's cache keys
 * distinct per id. release removes this rig's cache entries by rebuilding the same keys.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

 public final class SpriteRig {
   
    protected DrawCommand[] parts;
    protected SpriteGroup[] groups;
    protected ArrayLoader[] actions;
    protected Image[] images;
    public String path;

    /**
     * Set only when the path contains "link"; with usePng false it switches image cache keys to
     * the link-id form.
     */
    private boolean linked;
    private boolean usePng;
    /**
     * Kept after loading so release can rebuild each image's cache key.
     */
    private String[] imageNames;
    private  static Hashtable imageCache = new Hashtable();
    private byte[] linkIds = null;
    
    public SpriteRig(String path, boolean usePng) {
        this.path = path;
        this.usePng = usePng;
        if (path.indexOf("link") != -1) {
            this.linked = true;
            DataInputStream s = ResourceLoader.openStream(path);
            try {
                this.linkIds = new byte[s.readByte()];
                for(int c =0; c< linkIds.length; c++){
                    linkIds[c] = s.readByte();
                }
            } catch (IOException e) {
                // a missing or short list of link ids would pick the wrong images
                throw new RuntimeException("error " + e + " path = " + path);
            } finally {
                try {
                    s.close();
                } catch (Exception e) {
                }
            }
            // strip the "link" marker and the two characters after it
            path= path.substring(0, path.indexOf("link")) + path.substring(path.indexOf("link") + 6);

        }
        DataInputStream rigStream = ResourceLoader.openStream(path);
        try {
            // Image names are always resolved under "/", whatever directory the rig path names.
            readRig(rigStream, "/", usePng);
        } finally {
            try {
                rigStream.close();
            } catch (Exception e) {
            }
        }
    }

    private static Image loadImage(String path, String imgName) {

        // Keyed by image name alone, so the directory passed in is not part of the key.
        if ( imageCache.containsKey(imgName)){
            return (Image) imageCache.get(imgName);

        }else{
            Image img = ResourceLoader.loadImage(path + imgName);
            imageCache.put(imgName,img);
            return img;
        }
    }

    private void readRig(DataInputStream stream, String imagePath, boolean usePng) {
        try {
            byte imageCount = stream.readByte();
            images = new Image[imageCount];
            imageNames = new String[imageCount];
            for (int i = 0; i < imageCount; i++) {
                Image img;

                imageNames[i] = stream.readUTF();
                if (usePng) {
                    imageNames[i] = imageNames[i] + ".png";
                }
                if ( usePng || !linked)
                     img = loadImage(imagePath, imageNames[i]);
                else {
                     // Each image needs a link id at the same index; for id 3 and name "a" the key
                     // is "3.a", so the same file linked under different ids is loaded and cached
                     // separately.
                     String imgKey = (linkIds[i] + "." + imageNames[i]);
                    if ( imageCache.containsKey(imgKey)){
                        img = (Image) imageCache.get(imgKey);

                    }else{
                        img = ResourceLoader.loadImage(imagePath + imageNames[i]);
                        imageCache.put(imgKey, img);
                    }


                }
                images[i] = img;

            }
            short partCount = stream.readShort();
            parts = new DrawCommand[partCount];

            for (int i = 0; i < partCount; i++) {
                // Parts are read before groups because SpriteGroup.load looks parts up by index in
                // this rig's parts array.
                parts[i] = new DrawCommand();
                parts[i].load(i, stream, this);
            }
            short groupCount = stream.readShort();
            groups = new SpriteGroup[groupCount];
            for (int i = 0; i < groupCount; i++) {
                groups[i] = new SpriteGroup();
                groups[i].load(i, stream, this);
            }

            short actionCount = stream.readShort();
            actions = new ArrayLoader[actionCount];
            for (int i = 0; i < actionCount; i++) {
                actions[i] = new ArrayLoader();
                actions[i].load(i, stream, this);
            }

        } catch (Exception e) {
            // On failure the error is printed and passed on, so no half-read rig is used.
            System.out.println("error " + e + " path = " + imagePath);
            e.printStackTrace();
            throw new RuntimeException("error " + e + " path = " + this.path);
        }
    }

    public final void release() {
        for (int i = 0; i < images.length; i++) {
            // Each image is removed under the key it was cached by, so none stays in the
            // shared cache, and other rigs that loaded the same name lose their cache entry too.
            imageCache.remove(usePng || !linked ? imageNames[i] : linkIds[i] + "." + imageNames[i]);
            images[i] = null;
        }
    }
}
