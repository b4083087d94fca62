package unnamed;

/**
 * The middle constructor argument is not kept.
 */
public final class TextPair {
    public String name;
    public String spriteFile;

    public TextPair(String text, String value, String replacement) {
        this.name = text;
        this.spriteFile = replacement;
    }
}
