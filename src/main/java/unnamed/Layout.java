/*
 * Precomputes screen positions for drawing from GameConstants.screenWidth and screenHeight. Each
 * position is a centre, a fixed inset from the bottom or right edge, or a left edge that centres a
 * fixed-width box. All values are set once in the static initializer when the class is first used,
 * so they reflect the screen size at that moment. Several fields hold the same value under
 * different names, and the two offset arrays are separate objects with equal contents.
 */
package unnamed;

public final class Layout {
    public static final int[] zeroSlots;
    public static final int panelLeft;
    public static final int panelTopY;
    public static final int centerX;
    public static final int centerY;
    public static final int halfWidth;
    public static final int halfHeight;
    public static final int dialogLeft;
    public static final int dialogCenterX;
    public static final int dialogCenterY;
    public static final int footerY;
    public static final int barLeft;
    public static final int barTop;
    public static final int[] buttonOffsets;
    public static final int buttonRowY;
    public static final int rightEdgeX;
    public static final int subtitleY;
    public static final int bottomTextY;
    public static final int bottomLineY;
    public static final int hintY;
    public static final int[] slotOffsets;
    public static final int screenCenterX;
    public static final int screenCenterY;
    public static final int infoTop;
    public static final int rightPanelX;
    public static final int cornerY;
    public static final int statusY;
    public static final int rightX;
    public static final int middleY;
    public static final int labelY;
    public static final int iconY;
    public static final int captionY;
    public static final int baselineY;
    public static final int textY;
    public static final int popupX;
    public static final int popupY;
    public static final int overlayX;
    public static final int overlayY;
    public static final int hudY;
    public static final int bottomRowY;
    public static final int footerBottomY;
    
    static {
        zeroSlots = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        // Left edge that centres a 160-pixel-wide box; for a 240-pixel screen, (240 - 160) / 2 =
        // 40.
        panelLeft = (GameConstants.screenWidth - 160) / 2;
        panelTopY = GameConstants.screenHeight - 71;
        // Shifting right by one equals dividing by two for non-negative sizes, so centerX matches
        // halfWidth, dialogCenterX, screenCenterX, popupX and overlayX.
        centerX = GameConstants.screenWidth >> 1;
        centerY = GameConstants.screenHeight >> 1;
        halfWidth = GameConstants.screenWidth / 2;
        halfHeight = GameConstants.screenHeight / 2;
        // Centres a 218-pixel-wide dialog; a 240-pixel screen gives (240 - 218) / 2 = 11.
        dialogLeft = (GameConstants.screenWidth - 218) / 2;
        dialogCenterX = GameConstants.screenWidth / 2;
        dialogCenterY = GameConstants.screenHeight / 2;
        footerY = GameConstants.screenHeight - 21;
        // Another way to centre a 160-pixel box: 240 / 2 - 80 = 40, the same as panelLeft.
        barLeft = GameConstants.screenWidth / 2 - 80;
        barTop = GameConstants.screenHeight - 38;
        // X offsets for a row of three items, 47 pixels apart; slotOffsets holds equal values in
        // its own array, so editing one leaves the other unchanged.
        buttonOffsets = new int[] { 13, 60, 107 };
        buttonRowY = GameConstants.screenHeight - 65;
        rightEdgeX = GameConstants.screenWidth - 20;
        subtitleY = GameConstants.screenHeight - 25;
        bottomTextY = GameConstants.screenHeight - 13;
        bottomLineY = GameConstants.screenHeight - 10;
        hintY = GameConstants.screenHeight - 20;
        slotOffsets = new int[] { 13, 60, 107 };
        screenCenterX = GameConstants.screenWidth / 2;
        screenCenterY = GameConstants.screenHeight / 2;
        infoTop = GameConstants.screenHeight - 67;
        rightPanelX = GameConstants.screenWidth - 39;
        cornerY = GameConstants.screenHeight - 31;
        statusY = GameConstants.screenHeight - 60;
        // The full screen width, the right edge itself rather than an inset from it.
        rightX = GameConstants.screenWidth;
        middleY = GameConstants.screenHeight / 2;
        labelY = GameConstants.screenHeight - 20;
        iconY = GameConstants.screenHeight - 24;
        captionY = GameConstants.screenHeight - 16;
        baselineY = GameConstants.screenHeight - 6;
        textY = GameConstants.screenHeight - 15;
        popupX = GameConstants.screenWidth >> 1;
        popupY = GameConstants.screenHeight >> 1;
        overlayX = GameConstants.screenWidth >> 1;
        overlayY = GameConstants.screenHeight >> 1;
        // Campaign menu row: the cursor y over the action names, the names' y, and the y of the
        // not-adjacent marker.
        hudY = GameConstants.screenHeight - 28;
        bottomRowY = GameConstants.screenHeight - 35;
        footerBottomY = GameConstants.screenHeight - 10;
    }
}
