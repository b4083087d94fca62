package unnamed;

/**
 * Toggled with the # key in battle.
 */
public final class DebugOverlay {
    public static boolean visible = false;
}
