package unnamed;

/**
 * The middle constructor argument is not kept.
 */
public final class TextPair {
    public String first;
    public String second;

    public TextPair(String text, String value, String replacement) {
        this.first = text;
        this.second = replacement;
    }
}
