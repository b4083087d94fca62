package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Static helpers shared by every screen: resource streams and images, string splitting, integer
 * geometry and one random source.
 */
public final class ResourceLoader {
    private static Random random = new Random();

    /**
     * A name ending in ".png" is an ordinary image; any other name is a packed image read through
     * PackedImageLoader from name.p and name.i. A missing or broken image gives null.
     */
    public static Image loadImage(String path) {
        try {
            if (path.endsWith(".png")) {
                return Image.createImage(path);
            }
            return PackedImageLoader.load(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never throws: a missing resource gives a stream whose first read fails.
     */
    public static DataInputStream openStream(String path) {
        return new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
    }

    /**
     * Reads the stream to its end. available() may be less than what is left, so it only sizes
     * the first buffer.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
        int read;
        while ((read = in.read()) != -1) out.write(read);
        return out.toByteArray();
    }

    /**
     * Splits s at every occurrence of delim; the text after the last delimiter is the last token,
     * so an empty string gives one empty token.
     */
    public static String[] split(String s, String delim) {
        Vector tokens = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(delim, start)) != -1) {
            tokens.addElement(s.substring(start, end));
            start = end + delim.length();
        }
        tokens.addElement(s.substring(start));
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) sqrt(dx * dx + dy * dy);
    }

    /**
     * Square root, rounded down; 0 for 0 and below.
     */
    public static long sqrt(long n) {
        return n <= 0 ? 0 : (long) Math.sqrt(n);
    }

    /**
     * A random value from lo to hi, both included.
     */
    public static int randomRange(int lo, int hi) {
        return lo + random(hi - lo + 1);
    }

    /**
     * A random value from 0 to n - 1.
     */
    public static int random(int n) {
        return n <= 0 ? 0 : (randomInt() % n);
    }

    /**
     * A random value that is never negative.
     */
    public static int randomInt() {
        return random.nextInt() >>> 1;
    }

    /**
     * True with the given percentage.
     */
    public static boolean chance(int percent) {
        return random(100) < percent;
    }
}
