/*
 * Loads a sprite sheet from a binary resource: image names first, then sprite, animation and frame
 * records, all read in that order from one stream. Images go through a static cache that every
 * sheet shares, keyed by image name, or by variant id and name for linked sheets. For a path
 * containing the link marker, the constructor first reads a table of per-image variant ids from
 * that file and then loads the sheet data from the path with the marker removed. unload drops this
 * sheet's plain-name cache entries and its image references.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    protected Image[] images;
    protected SpriteData[] sprites;
    protected AnimationData[] animations;
    protected FrameData[] frames;
    private String[] imageNames;
    private static Hashtable imageCache = new Hashtable();
    private byte[] variantIds = null;
    private boolean linked;
    public String path;

    /**
     * useDirectPath appends .png to each image name and bypasses the variant table. The link file
     * and the data file are each closed in a finally block, even when reading fails.
     */
    public SpriteSheet(String filePath, boolean useDirectPath) {
        path = filePath;
        if (filePath.indexOf("link") != -1) {
            // a linked file lists one image variant per image; the sheet data sits in the file without the marker
            linked = true;
            DataInputStream dis = Resources.openStream(filePath);
            try {
                // The variant table is a signed byte count followed by one byte per image, matched
                // to images by index; an IOException here is silently ignored.
                variantIds = new byte[dis.readByte()];
                for (int i = 0; i < variantIds.length; ++i) {
                    variantIds[i] = dis.readByte();
                }
            } catch (IOException e) {
            } finally {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            StringBuffer sb = new StringBuffer();
            String original = filePath;
            // Cuts out six characters starting at the marker: the four of the marker plus the two
            // that follow it.
            sb.append(original.substring(0, original.indexOf("link"))).append(original.substring(original.indexOf("link") + 6));
            filePath = sb.toString();
        }
        DataInputStream stream = Resources.openStream(filePath);
        filePath.indexOf("/");
        try {
            // The base path passed on is always the root "/", so images are looked up by name at
            // the top level.
            readData(stream, "/", useDirectPath);
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The cache key is the bare name without the path, so two sheets naming the same image share
     * one Image object.
     */
    private static Image loadImage(String path, String name) {
        Image image;
        if (imageCache.containsKey(name)) {
            image = (Image) imageCache.get(name);
        } else {
            image = Resources.loadImage(new StringBuffer().append(path).append(name).toString());
            imageCache.put(name, image);
        }
        return image;
    }

    private void readData(DataInputStream stream, String path, boolean useDirectPath) {
        try {
            // Images are counted by a signed byte and the three record tables by signed shorts. A
            // negative count makes the array allocation fail, and the catch below turns that into
            // a RuntimeException.
            byte imageCount = stream.readByte();
            images = new Image[imageCount];
            imageNames = new String[imageCount];
            int i = 0;
            while (i < imageCount) {
                imageNames[i] = stream.readUTF();
                if (useDirectPath) {
                    StringBuffer buffer = new StringBuffer();
                    String[] names = imageNames;
                    names[i] = buffer.append(names[i]).append(".png").toString();
                }
                Image[] target = images;
                int index = i;
                Image image;
                if (!useDirectPath && linked) {
                    String imageName = imageNames[i];
                    byte variant = variantIds[i];
                    String name = imageName;
                    String basePath = path;
                    // Variant images are cached under the variant id, a dot and the name, so the
                    // same name loaded with different variants stays distinct.
                    if (imageCache.containsKey(new StringBuffer().append(variant).append(".").append(name).toString())) {
                        image = (Image) imageCache.get(new StringBuffer().append(variant).append(".").append(name).toString());
                    } else {
                        Image loaded = Resources.loadImageVariant(new StringBuffer().append(basePath).append(name).toString(), variant);
                        imageCache.put(new StringBuffer().append(variant).append(".").append(name).toString(), loaded);
                        image = loaded;
                    }
                } else {
                    Image cached = loadImage(path, imageNames[i]);
                    image = cached;
                }
                target[index] = image;
                ++i;
            }
            int count = stream.readShort();
            sprites = new SpriteData[count];
            int s = 0;
            while (s < count) {
                sprites[s] = new SpriteData();
                // Each record is handed its index, the shared stream and this sheet. The tables
                // must be read in the order they are stored, since every read advances the same
                // stream.
                sprites[s].read(s, stream, this);
                ++s;
            }
            count = stream.readShort();
            animations = new AnimationData[count];
            int k = 0;
            while (k < count) {
                animations[k] = new AnimationData();
                animations[k].read(k, stream, this);
                ++k;
            }
            count = stream.readShort();
            frames = new FrameData[count];
            int j = 0;
            while (j < count) {
                frames[j] = new FrameData();
                frames[j].read(j, stream, this);
                ++j;
            }
        } catch (Exception e) {
            // The log line prints the base path "/", while the thrown message carries the sheet's
            // own path.
            System.out.println(new StringBuffer().append("error ").append(e).append(" path = ").append(path).toString());
            e.printStackTrace();
            // Passed on, so no half-read sheet is used.
            throw new RuntimeException(new StringBuffer().append("error ").append(e).append(" path = ").append(this.path).toString());
        }
    }

    public final void unload() {
        int i = 0;
        while (i < images.length) {
            // Removal uses the plain image name, which is the key loadImage stores under. The
            // array lengths stay unchanged.
            imageCache.remove(imageNames[i]);
            images[i] = null;
            ++i;
        }
    }
}
