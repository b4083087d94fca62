/*
 * Pairs a display name with a sprite file name.
 */
package unnamed;

public final class TextPair {
    public String name;
    public String spriteFile;

    public TextPair(String name, String value, String spriteFile) {
        this.name = name;
        this.spriteFile = spriteFile;
    }
}
