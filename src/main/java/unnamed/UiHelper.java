package unnamed;

public final class UiHelper {
  /**
   * Switches to screen 2, then loads the battle map named by the text (a city's layout code).
   */
  public static void showMessage(GameManager gameManager, String message, int dialogArea, int layoutKey) {
    gameManager.setScreen(2, 0);
    gameManager.battleScreen.map.loadMap(message, dialogArea, layoutKey, false);
  }

  /**
   * Writes static GameManager fields, so the values apply to every later dialog.
   */
  public static void setDialogArea(int animFrames, int backgroundKind, boolean useBackgroundImage) {
    GameManager.animFrames = animFrames;
    GameManager.backgroundKind = backgroundKind;
    GameManager.useBackgroundImage = useBackgroundImage;
  }
}
