package unnamed;

public final class UiHelper {
  /**
   * Shows the text on the title screen, then switches to screen 2.
   */
  public static void showMessage(GameManager gameManager, String message, int dialogArea, int layoutKey) {
    gameManager.battleScreen.titleScreen.showText(message, dialogArea, layoutKey, false);
    gameManager.setScreen(2, 0);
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
