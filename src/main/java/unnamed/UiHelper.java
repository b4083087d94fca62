package unnamed;

public final class UiHelper {
  /**
   * Switches to screen 2, then loads the battle map named by the text (a city's layout code).
   */
  public static void loadBattleMap(GameManager gameManager, String mapName, int entryX, int entryY) {
    gameManager.setScreen(2, 0);
    gameManager.battleScreen.map.loadMap(mapName, entryX, entryY, false);
  }

  /**
   * Writes static GameManager fields, so the values apply to every later background effect.
   */
  public static void startBackgroundEffect(int animFrames, int backgroundKind, boolean useBackgroundImage) {
    GameManager.animFrames = animFrames;
    GameManager.backgroundKind = backgroundKind;
    GameManager.useBackgroundImage = useBackgroundImage;
  }
}
