package unnamed;

/**
 * Battle display options: showHealthBars draws the small bar over each enemy.
 */
public final class Options {
    public static boolean showHealthBars = true;
}
