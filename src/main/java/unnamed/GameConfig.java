/*
 * Static tables: three item labels with unlock flags, and the player data file names.
 */
package unnamed;

public final class GameConfig {
    public static String[] itemNames = {"\u666e\u901a\u9053\u5177", "\u5347\u7ea7\u9053\u5177", "\u6536\u8d39\u9053\u5177"};
    public static boolean[] itemUnlocked = {false, false, false};
    public static String[] playerFiles = {"player0", "player1"};
}
