/*
 * Draws and steps the battle heads-up display and the two post-battle result panels, switching on
 * the owning battle screen's state value. Each frame, update() decides panel visibility, advances
 * animations, moves the end-screen phase counter and pumps the shared notice queue. paint() then
 * draws from the same fields: the combo and level flash counters, the pulse and colon timers, and
 * the phase byte. In states 1 and 4 it draws combo, gold, gems, the timer and the HP, musou and
 * EXP bars. In state 3 update() picks a stats panel or a text panel and walks phase values to a
 * reward notice; dismissing that notice commits results to the campaign and shop screens. onShow()
 * must run before painting, and releaseResources() drops what it loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleHud {
    /**
     * Replayed with argument 1 on the main animation while the current unit's state is 31.
     */
    public static int ACTION_START = 0;
    private static byte ACTION_NONE = 0;
    /**
     * Action index for hero index 1, used both when onShow starts the main animation and when
     * update holds it each frame.
     */
    private static byte ACTION_ALT = 1;
    public static byte ACTION_THIRD = 2;
    public static byte ACTION_FOURTH = 3;

    private Animation mainSprite; // main battle (UI_main)
    private Animation battleSprite; // battle end (UI_battle)
    private Animation textSprite; // text end screen (UI_text)
    /**
     * Chosen when the battle ends, then incremented once the slide finishes playing, so the dwell
     * and message phases hold the next action index.
     */
    private int textIndex = 0; // UI_text action index

    private Image rewardIcon;
    private BitmapTextRenderer textRenderer;

    // ── Game reference ─────────────────────────────────────────────────────────────────────────────────────────────
    private GameManager game;

    // ── Level display flash state ───────────────────────────────────────────────────────────────────────────────
    public boolean panelVisible = true;
    /**
     * Unit level drawn on the last frame; a different level starts a flash. Starting at -1 makes
     * the first painted level differ unless the level itself is -1.
     */
    private int lastTargetId = -1;
    /**
     * Stays true for exactly as many painted frames as flashOffsets has rows, then clears so a
     * later level change can start a new flash.
     */
    private boolean targetFlashing = false;
    private byte flashFrame = 0;
    /**
     * One x,y offset per painted frame of a level flash, applied in row order. Row 0 also swaps to
     * digit image 5. So the number jumps by (-4,-4), returns to place, then drops one pixel before
     * the flash ends.
     */
    private byte[][] flashOffsets = {
        {-4, -4},
        {0, 0},
        {0, 1}
    };

    // ── HUD visuals ──────────────────────────────────────────────────────────────────────────────────────────────
    private int lastCombo = -1;
    /**
     * Set when the combo count differs from lastCombo; cleared after the last shake row is used.
     */
    private boolean shaking = false;
    private byte shakeStep = 0;
    /**
     * Per-frame offsets for the combo shake, used the same way as flashOffsets but with a 3-pixel
     * jump on the first frame.
     */
    private byte[][] shakeOffsets = {
        {-3, -3},
        {0, 0},
        {0, 1}
    };

    private Image barImage; // HP/EXP bar fill (u05)
    /**
     * 0 or 1; paint shifts the bar image up by pulseState << 2, so the musou clip shows one of two
     * 4-pixel bands, 4 pixels apart.
     */
    private byte pulseState = 1; // gauge pulse phase
    /**
     * Time of the last pulse toggle, compared against 100 or 200 ms in paint.
     */
    private long pulseTime = System.currentTimeMillis();

    public static Image frameImage; // (c08)
    private Image comboImage; // combo counter background (u18)
    private Image coinImage; // gold coin icon (u20)
    private Image avatarImage; // (toushi)
    private Image runImage; // two-frame blinking strip (studyRun.png)
    private Image digitsImage; // (shuzi.png)
    private boolean colonVisible = true; // blink colon in timer
    /**
     * Time of the last colon toggle; paint flips colonVisible once at least 500 ms have passed.
     */
    private long colonTime = System.currentTimeMillis();

    // ── Stat screen (after battle end) ────────────────────────────────────────────────────────────────────────
    private byte phase = 0; // main sub-phase
    /**
     * Counts update calls within a phase; a timed phase ends on the 13th call, when the count
     * exceeds 12.
     */
    private int phaseTimer = 0; // per-row delay

    /**
     * Label index i is drawn on row y = 43 + 20 * (i - firstStatIndex) and shows statValues[i -
     * 1]. Index 0 is the title at (60,16), index 8 becomes the reward row with the icon, and index
     * 1 is skipped while firstStatIndex is 2.
     */
    private String[] statLabels = {"\u6218\u5f79\u8bc4\u4ef7", // Evaluation
            "\u51fb\u7834\u4e3b\u5c06", // Commanders defeated
            "\u51fb\u7834\u6b66\u5c06", // Generals
            "\u51fb\u7834\u654c\u5175", // Soldiers
            "\u5360\u9886\u636e\u70b9", // Strongholds
            "\u5360\u9886\u519b\u7cae\u5e93", // Granaries
            "\u6700\u9ad8\u8fde\u51fb", // Max combo
            "\u5168\u9762\u51fb\u7834", // Total victory
            ""}; // (spacer)

    /**
     * Parallel to statLabels; each unit string is drawn at the fixed x of 122 on its label's row.
     */
    private String[] statUnits = {"", "\u540d", "\u540d", "\u540d", "\u5ea7", "\u5ea7", "\u6b21", "", ""};
    /**
     * Filled once in end phase 0. Slots 0 to 5 are counters, slot 6 is a 0/1 flag read by row 7,
     * and slot 7 is the score shown on the reward row and passed to setCurrentCost.
     */
    private int[] statValues = new int[8];

    // ── Tutorial texts (indexed) ──────────────────────────────────────────────────────────────────────────────────────
    public String[] tutorialTexts = {"\u6218\u5f79\u5f00\u59cb\uff01\u8f6c\u4e3a\u64cd\u4f5c\u8521\u6587\u59ec\u548c\u5178\u97e6\uff01", // (0) battle starts, control Cai Wenji and Dian Wei
            "\u8bf7\u8ddf\u968f\u7bad\u5934\u65b9\u5411\u79fb\u52a8\uff01", // (1) go with the arrow
            "\u654c\u4eba\u51fa\u73b0\uff01\u5168\u706d\u654c\u519b\u4e4b\u540e\u624d\u53ef\u7ee7\u7eed\u524d\u8fdb\uff01", // (2) enemy! must kill all
            "5\u952e\u653b\u51fb\uff0c9\u952e\u5207\u6362\u4e3b\u89d2\uff0c\u53ef\u9009\u62e9\u8521\u6587\u59ec\u6216\u5178\u97e6", // (3) 5=attack 9=switch
            "\u4f7f\u7528\u4e0d\u540c\u7684\u653b\u51fb\u952e\u53ef\u4ee5\u8fd0\u7528\u4e0d\u540c\u7684\u8fde\u62db", // (4) different attacks = combos
            "0\u952e\u4f7f\u7528\u4e71\u821e\u653b\u51fb", // (5) 0 = rampage
            "\u6ce8\u610f\uff01\u53f3\u4e0b\u89d2\u5012\u8ba1\u65f6\u5f520\u540e\u6218\u5f79\u7ed3\u675f\uff01", // (6) timer → battle ends!
            "\u5de6\u952e\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u952e\u67e5\u770b\u4eba\u7269\u5c5e\u6027", // (7) left=menu, right=stats
            "\u5728\u7cfb\u7edf\u83dc\u5355\u4e2d\u53ef\u5173\u95ed\u6559\u5b66\u63d0\u793a", // (8) close tutorial in menu
            "\u5728\u7cfb\u7edf\u83dc\u5355\u4e2d\u53ef\u9000\u51fa\u6218\u5f79"}; // (9) exit from menu

    // ── Main battle screen ────────────────────────────────────────────────────────────
    public BattleHud(GameManager game) {
        // Only stores the game reference; images and animations are loaded later by onShow.
        this.game = game;
    }

    /**
     * Only the head of the notice queue is drawn. The shared box animation is centred on screen,
     * and the scroller text is drawn only while that notice is in action 4. The text y is 115 +
     * (36 - font height) / 2 - 76, so a 16-pixel font puts it at 49. The clip is reset afterwards
     * even when the queue is empty, so later drawing starts from the full screen.
     */
    private static void drawMessageOverlay(Graphics g) {
        if (BattleScreen.instance.notices.size() > 0) {
            ActorInfo m = (ActorInfo) BattleScreen.instance.notices.elementAt(0);
            if (ActorInfo.box != null) {
                ActorInfo.box.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
            }
            if (m.action == 4) {
                m.scroller.render(g, (GameConstants.screenWidth - m.scroller.maxWidth) / 2, 115 + (36 - m.scroller.font.getHeight()) / 2 - 76, 0, 20);
            }
        }
        g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }

    /**
     * Draws one frame from the state update() left behind. Callers should run update first so
     * phase, panel visibility and the animation frames match this frame.
     */
    public final void paint(Graphics g) {
        int i;

        switch (game.battleScreen.state) {

            // States 1 and 4 share the HUD drawing. update() steps animations only in state 1, so
            // in state 4 the HUD is drawn without advancing here.
            case 1:
            case 4: // ── Battle HUD ─────────────────────────────────────
                // Draw message queue overlay
                drawMessageOverlay(g);

                // Draw main UI animation (top half or full)
                if (!panelVisible) {
                    // With the unit near the bottom, only the top half of the main animation is
                    // drawn. The timer and bars are skipped further down by the early break.
                    g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight >> 1);
                }
                mainSprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                // Anchor 40 is BOTTOM|RIGHT, so the combo background's bottom-right corner sits at
                // (rightX, middleY), and the digits are placed 65 left and 30 up from that point.
                if (BattleUnit.comboCount > 0) {
                    int cx = Layout.rightX;
                    int cy = Layout.middleY;
                    g.drawImage(comboImage, cx, cy, 40);
                    Image digitsImg = NumberSprite.images[4];
                    // A new count starts a shake only when none is running, so a count that
                    // changes mid-shake just extends the compare to the next frame.
                    if (lastCombo != BattleUnit.comboCount && !shaking) {
                        shaking = true;
                        shakeStep = 0;
                    }
                    if (shaking) {
                        digitsImg = shakeStep == 0 ? NumberSprite.images[5] : NumberSprite.images[4];
                        cx += shakeOffsets[shakeStep][0];
                        cy += shakeOffsets[shakeStep][1];
                        shakeStep++;
                        if (shakeStep >= shakeOffsets.length) {
                            shaking = false;
                        }
                    }
                    NumberSprite.drawIntStacked(g, digitsImg, BattleUnit.comboCount, cx - 65, cy - 30, 5);
                    // Recorded before resetCombo runs, so the next frame compares the count
                    // against the value just drawn.
                    lastCombo = BattleUnit.comboCount;
                    BattleUnit.resetCombo();
                }

                // Gold is hidden in stages 2 and 3, the same stages that get the text end panel.
                if (BattleScreen.stageId != 3 && BattleScreen.stageId != 2) {
                    g.drawImage(coinImage, GameConstants.screenWidth - 10, 10, 24);
                    int goldDigits = 0;
                    // goldDigits is the digit count of gold, capped at 4, so the number shifts left
                    // and its right end stays put. Gold 250 gives 3 digits.
                    if (BattleScreen.gold > 999) {
                        goldDigits = 4;
                    } else if (BattleScreen.gold > 99) {
                        goldDigits = 3;
                    } else if (BattleScreen.gold > 9) {
                        goldDigits = 2;
                    } else {
                        goldDigits = 1;
                    }
                    // The text starts at screenWidth - 48 - digits * smallGlyphWidth. With a glyph
                    // width of 6, gold 250 starts 66 pixels left of the screen edge, and gold
                    // 12345 is placed as if it had 4 digits.
                    textRenderer.drawText(g, "" + BattleScreen.gold, GameConstants.screenWidth - 10 - 38 - goldDigits * textRenderer.smallGlyphWidth, 12);
                }
                g.drawImage(avatarImage, 10, 10, 20);
                // The gem count sits 5 pixels right of the avatar, offset from x 18 rather than
                // the avatar's x of 10.
                NumberSprite.drawIntStacked(g, NumberSprite.images[4], BattleScreen.gemCount, 18 + avatarImage.getWidth() + 5, 13, 5);
                // The counter runs 1 to 20, then resets to 0, a 21-frame cycle. Values 0 to 9 show
                // the 27-pixel frame at x 0 of the strip; values 10 to 20 show the 28-pixel frame
                // starting at x 28.
                if (blinkCounter < 20) {blinkCounter++;}
                else {blinkCounter = 0;}
                if (blinkCounter < 10) {g.drawRegion(runImage, 0, 0, 27, 27, 0, 10, 10 + avatarImage.getHeight(), 0);}
                else {g.drawRegion(runImage, 28, 0, 28, 27, 0, 10, 10 + avatarImage.getHeight(), 20);}
                g.drawImage(digitsImage, 18, 15 + avatarImage.getHeight(), 20);

                // The timer, level and bars are drawn only while the lower panel is visible.
                if (!panelVisible) {
                    break;
                }
                i = Layout.cornerY;
                // timeLeft is in seconds: 125 gives "2:05", and on alternate half-second intervals
                // the colon becomes a space.
                int mins = BattleScreen.timeLeft / 60;
                int secs = BattleScreen.timeLeft % 60;
                int elapsed = (int) (System.currentTimeMillis() - colonTime);
                if (elapsed >= 500) {colonTime = System.currentTimeMillis();colonVisible = !colonVisible;}
                String timeStr = "" + mins + (colonVisible ? ":" : " ") + (secs > 9 ? secs + "" : "0" + secs);
                NumberSprite.drawText(g, NumberSprite.images[6], timeStr, 125, i, GameConstants.anchorTopLeft);

                // Draw unit level
                Player2 unit = (Player2) game.battleScreen.currentUnit();
                // i is reused here to hold the current unit's level.
                i = unit.level;
                int tx = 25;
                int ty = Layout.buttonRowY;
                Image targetImg = NumberSprite.images[4];
                // A level change starts the three-frame flash, the same scheme the combo digits
                // use.
                if (lastTargetId != i && !targetFlashing) {targetFlashing = true;flashFrame = 0;}
                if (targetFlashing) {
                    targetImg = flashFrame == 0 ? NumberSprite.images[5] : NumberSprite.images[4];
                    tx += flashOffsets[flashFrame][0];ty += flashOffsets[flashFrame][1];
                    flashFrame++;
                    if (flashFrame >= flashOffsets.length) {targetFlashing = false;}
                }
                NumberSprite.drawInt(g, targetImg, i, tx, ty, 5);
                lastTargetId = i;

                i = Layout.labelY;
                int gy = Layout.bottomTextY;
                int bp = Layout.baselineY;
                Player2 u = (Player2) game.battleScreen.currentUnit();
                // The full bar image is drawn and the clip reveals only the fill. For example, 30
                // HP of 120 gives an 80 * 30 / 120 = 20 pixel wide, 6 pixel tall strip from the
                // image's top rows.
                g.setClip(41, i, unit.hp * 80 / unit.getMaxHealth(), 6);
                g.drawImage(barImage, 41, i, 0);

                // The gauge reaches its full 66 pixels at 10000 musou. 5000 musou gives 33 pixels,
                // and above 10000 the clip grows wider than 66.
                i = u.musou * 66 / 10000;

                // Below 10000 musou the phase is forced to 0, so the gauge shows the first band
                // without pulsing.
                if (u.musou < 10000)
                    pulseState = 0;
                else {
                    int pulseElapsed = (int) (System.currentTimeMillis() - pulseTime);

                    // At exactly 10000 musou the gauge pulses every 100 ms. Above 10000 it pulses
                    // every 200 ms, and below 10000 it is held in phase 0.
                    if (pulseElapsed >= (u.musou == 10000 ? 100 : 200)) {
                        pulseState = (byte) (pulseState == 0 ? 1 : 0);
                        pulseTime = System.currentTimeMillis();
                    }
                }
                g.setClip(38, gy, i, 4);
                // Drawing the image 6 or 10 pixels above the clip shows image rows 6 to 9 or rows
                // 10 to 13 in the 4-pixel gauge.
                g.drawImage(barImage, 38, gy - 6 - (pulseState << 2), 0);

                // EXP fill is exp * 70 / computeExpNeeded pixels wide and 2 tall. Drawing the
                // image 14 pixels up shows its rows 14 and 15; for example, 50 of 200 EXP gives 17
                // pixels.
                g.setClip(41, bp, u.exp * 70 / u.computeExpNeeded(), 2);
                g.drawImage(barImage, 41, bp - 6 - 8, 0);
                // Restores the full-screen clip so the next frame's drawing isn't cut by the EXP
                // clip.
                g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                break;

            // Panel state 1 is the stats panel and any other value the text panel; update()
            // chooses between them when the battle ends.
            case 3: // ── End screen ─────────────────────────────────────
                if (BattleScreen.panelState == 1) { // ── Battle end: stats panel (UI_battle) + optional msg overlay ─────────
                    if (battleSprite != null) {
                        battleSprite.draw(g, Layout.centerX, Layout.centerY);
                    }
                    g.setColor(0);
                    // The phase number decides how many rows are visible. Phase 1 shows the title
                    // only, and phase p from 2 to 8 shows rows 2 to p - 1, so phase 5 shows rows
                    // 2, 3 and 4. Phase 9 adds the reward row, and phases 10 to 12 draw the whole
                    // table.
                    switch (phase) {
                        case 1:
                            textRenderer.drawText(g, statLabels[0], 60, 16);
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            textRenderer.drawText(g, statLabels[0], 60, 16);
                            for (i = firstStatIndex; i < phase; i++) {
                                textRenderer.drawText(g, statLabels[i], 30, 43 + 20 * (i - firstStatIndex));
                                // The value is drawn at bx - 16, which is 4 pixels past the
                                // label's end. A 4-character label with 12-pixel glyphs ends at x
                                // 78, so its value starts at x 82.
                                int bx = 30 + statLabels[i].length() * textRenderer.glyphWidth + 20;
                                // Row 7 shows one of two characters instead of a number, chosen by
                                // whether the flag in statValues[6] is zero.
                                if (i == 7) {
                                    if (statValues[i - 1] == 0)
                                        textRenderer.drawText(g, "\u5426", bx - 16, 43 + 20 * (i - firstStatIndex));
                                    else
                                        textRenderer.drawText(g, "\u662f", bx - 16, 43 + 20 * (i - firstStatIndex));
                                } else
                                    textRenderer.drawText(g, "" + statValues[i - 1], bx - 16, 43 + 20 * (i - firstStatIndex));
                                textRenderer.drawText(g, statUnits[i], 122, 43 + 20 * (i - firstStatIndex));
                            }
                            break;

                        case 9:
                            textRenderer.drawText(g, statLabels[0], 60, 16);
                            for (i = firstStatIndex; i < phase; i++) {
                                // Row 8 has no label; it shows the reward icon and the score
                                // instead.
                                if (i != 8) {
                                    textRenderer.drawText(g, statLabels[i], 30, 43 + 20 * (i - firstStatIndex));
                                    int bx = 30 + statLabels[i].length() * textRenderer.glyphWidth + 20;
                                    if (i == 7) {
                                        if (statValues[i - 1] == 0)
                                            textRenderer.drawText(g, "\u5426", bx - 16, 43 + 20 * (i - firstStatIndex));
                                        else
                                            textRenderer.drawText(g, "\u662f", bx - 16, 43 + 20 * (i - firstStatIndex));
                                    } else
                                        textRenderer.drawText(g, "" + statValues[i - 1], bx - 16, 43 + 20 * (i - firstStatIndex));
                                    textRenderer.drawText(g, statUnits[i], 122, 43 + 20 * (i - firstStatIndex));
                                } else {
                                    // The icon's top-left is (10,172), and the score follows 10
                                    // pixels past the icon's right edge.
                                    g.drawImage(rewardIcon, 10, 172, 20);
                                    textRenderer.drawText(g, "" + statValues[i - 1], 10 + rewardIcon.getWidth() + 10, 172);
                                }
                            }
                            break;

                        case 10:
                            textRenderer.drawText(g, statLabels[0], 60, 16);
                            for (i = firstStatIndex; i < statLabels.length; i++) {
                                if (i != 8) {
                                    textRenderer.drawText(g, statLabels[i], 30, 43 + 20 * (i - firstStatIndex));
                                    int bx = 30 + statLabels[i].length() * textRenderer.glyphWidth + 20;
                                    if (i == 7) {
                                        if (statValues[i - 1] == 0)
                                            textRenderer.drawText(g, "\u5426", bx - 16, 43 + 20 * (i - firstStatIndex));
                                        else
                                            textRenderer.drawText(g, "\u662f", bx - 16, 43 + 20 * (i - firstStatIndex));
                                    } else
                                        textRenderer.drawText(g, "" + statValues[i - 1], bx - 16, 43 + 20 * (i - firstStatIndex));
                                    textRenderer.drawText(g, statUnits[i], 122, 43 + 20 * (i - firstStatIndex));
                                } else {
                                    g.drawImage(rewardIcon, 10, 172, 20);
                                    textRenderer.drawText(g, "" + statValues[i - 1], 10 + rewardIcon.getWidth() + 10, 172);
                                }
                            }
                            break;

                        case 11:
                        case 12: // shared final stat view + msg
                            textRenderer.drawText(g, statLabels[0], 60, 16);
                            for (i = firstStatIndex; i < statLabels.length; i++) {
                                if (i != 8) {
                                    textRenderer.drawText(g, statLabels[i], 30, 43 + 20 * (i - firstStatIndex));
                                    int bx = 30 + statLabels[i].length() * textRenderer.glyphWidth + 20;
                                    if (i == 7) {
                                        if (statValues[i - 1] == 0)
                                            textRenderer.drawText(g, "\u5426", bx - 16, 43 + 20 * (i - firstStatIndex));
                                        else
                                            textRenderer.drawText(g, "\u662f", bx - 16, 43 + 20 * (i - firstStatIndex));
                                    } else
                                        textRenderer.drawText(g, "" + statValues[i - 1], bx - 16, 43 + 20 * (i - firstStatIndex));
                                    textRenderer.drawText(g, statUnits[i], 122, 43 + 20 * (i - firstStatIndex));
                                } else {
                                    g.drawImage(rewardIcon, 10, 172, 20);
                                    textRenderer.drawText(g, "" + statValues[i - 1], 10 + rewardIcon.getWidth() + 10, 172);
                                }
                            }
                            // The overlay is drawn only in phases 11 and 12, after update() has
                            // queued the reward notice in phase 10.
                            drawMessageOverlay(g);
                            break;
                    }
                    return;
                } else { // ── Text end screen (UI_text) + message overlay
                    if (textSprite != null) {
                        textSprite.draw(g, Layout.centerX, Layout.centerY);
                    }
                    // The text panel's notice is queued in phase 2, so its overlay is drawn from
                    // phase 3 on.
                    if (phase == 3) {
                        drawMessageOverlay(g);
                    }
                }
                break;
        }
    }

    /**
     * Index of the first stat row drawn; rows are spaced from it, so with 2 the first row lands at
     * y 43 and label 1 is skipped.
     */
    private int firstStatIndex = 2; // first stat row shown
    /**
     * Drives the two-frame blink of the run strip in paint.
     */
    private int blinkCounter = 0; // frame counter for blinking run-icon
    // ── Per-frame state ─────────────────────────────────────────────────────────────────────────────────────────
    public final void update() {
        // Advances the HUD one frame. In state 1 it sets panel visibility, switches to the end
        // screen once battleOver is set, and holds the hero's action; in state 3 it steps the
        // chosen end panel through its phases. Both states finish by pumping the notice queue
        // where needed.
        Player2 unit;
        int delta;
        String s;

        switch (game.battleScreen.state) {

            case 1: // turn/action state
                unit = (Player2) game.battleScreen.currentUnit();
                // This is the unit's y on screen. With a screen height of 320, values above 290
                // hide the lower panel so the unit isn't covered.
                delta = unit.posY - unit.cameraY;
                if (delta > GameConstants.screenHeight - 30) {
                    panelVisible = false; // hide the lower HUD panel
                } else {
                    panelVisible = true;
                }

                // Nothing below runs until onShow has created the main animation, not even the
                // battle-over switch.
                if (mainSprite != null) {
                    // Transition pending: switch to the end screen
                    if (game.battleScreen.battleOver) {
                        // Clearing the flag makes the switch happen once. State 3 with phase 0
                        // restarts the end sequence from its first step.
                        game.battleScreen.battleOver = false;
                        game.battleScreen.state = 3;
                        phase = 0;
                        if (BattleScreen.stageId == 2 || BattleScreen.stageId == 3) {
                            BattleScreen.panelState = 2; // text end screen
                            if (textSprite == null) {
                                textSprite = new Animation("/UI_text", false);
                            }
                            // Killing any commander selects slide 0; any other outcome selects 2.
                            if (Enemy.commandersKilled > 0) {
                                textIndex = 0;
                            } else {
                                unit = BattleScreen.instance.heroes[BattleScreen.instance.heroIndex];
                                if (unit.hp <= 0) {
                                    textIndex = 2;
                                } else if (BattleScreen.timeLeft == 0) {
                                    textIndex = 2;
                                } else {
                                    textIndex = 2;
                                }
                            }
                        } else {
                            // The end-screen assets are created on first use and kept until
                            // releaseResources.
                            if (battleSprite == null) {
                                battleSprite = new Animation("/UI_battle", false);
                            }
                            if (rewardIcon == null) {
                                rewardIcon = ResourceLoader.loadImage("/u21");
                            }
                            BattleScreen.panelState = 1; // battle-end stats
                        }
                        // Old battle notices are dropped so the queue holds only what the end
                        // screen adds.
                        BattleScreen.instance.notices.removeAllElements();
                        // Leaving here skips the queue pump for the frame in which the battle
                        // ends.
                        break;
                    } else if (unit.getState() == 31) {
                        mainSprite.advance(ACTION_START, 1);
                    } else if (game.battleScreen.heroIndex == 0) {
                        mainSprite.advance(0, -1);
                    } else if (game.battleScreen.heroIndex == 1) {
                        mainSprite.advance(ACTION_ALT, -1);
                    }
                }
                handleMessageQueue();
                break;

            case 3: // end screen
                if (BattleScreen.panelState == 1) { // ── Battle-end stat rows phase
                    switch (phase) {
                        case 0: { // start stats animation and compute values
                            if (battleSprite != null) {
                                // Phase 0 runs once. It starts the panel animation, fills
                                // statValues and moves to phase 1, but only if the panel animation
                                // exists.
                                battleSprite.advance(0, 1);
                                phase = 1;
                                phaseTimer = 0;
                                // Compute stat display values
                                statValues[0] = Enemy.commandersKilled;
                                statValues[1] = Enemy.generalsKilled;
                                statValues[2] = Enemy.soldiersKilled;
                                statValues[3] = BattleScreen.strongholdsTaken;
                                statValues[4] = BattleScreen.depotsTaken;
                                statValues[5] = BattleUnit.maxCombo;
                                // Combo bonus tiers: 200 or more gives 100, 100 to 199 gives 40,
                                // 50 to 99 gives 20, and below 50 gives nothing. A max combo of 75
                                // adds 20.
                                int bigBonus = 0;
                                if (BattleUnit.maxCombo >= 200) {
                                    bigBonus = 100;
                                } else if (BattleUnit.maxCombo >= 100) {
                                    bigBonus = 40;
                                } else if (BattleUnit.maxCombo >= 50) {
                                    bigBonus = 20;
                                }
                                statValues[6] = BattleScreen.allCaptured() ? 1 : 0; // total victory: 0=no, 1=yes
                                // Worked example: 2 commanders, 3 generals, 45 soldiers, 1
                                // stronghold, 0 depots, maxCombo 120 (bigBonus 40), flag 1 and
                                // no catapult strikes give 200 + 30 + 45 + 40 + 0 + 40 + 200 + 0 =
                                // 555. Mode 1 adds 500 and campaign mode 3 with the flag set adds
                                // 2000.
                                statValues[7] = Enemy.commandersKilled * 100
                                        + Enemy.generalsKilled * 10
                                        + Enemy.soldiersKilled
                                        + BattleScreen.strongholdsTaken * 40
                                        + BattleScreen.depotsTaken * 50
                                        + bigBonus
                                        + statValues[6] * 200
                                        + BattleScreen.catapultStrikes * 100;
                                // Stage 1 adds 500 to the score.
                                if (BattleScreen.stageId == 1) {
                                    statValues[7] += 500;
                                }
                                // Extra bonus for campaign mode 3 with the flag set
                                if (game.campaignScreen.dialogRow == 3 && game.campaignScreen.scriptStep == 1) {
                                    statValues[7] += 2000;
                                }
                            }
                            break;
                        }
                        case 1: // advance value display
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9: {
                            if (battleSprite != null) {
                                battleSprite.advance(0, -1);
                            }
                            // Phases 1 to 9 each last 13 updates, so the table is fully revealed
                            // and phase 10 reached after 117 updates.
                            phaseTimer++;
                            if (phaseTimer > 12) {
                                phase++;
                                phaseTimer = 0;
                            }
                            break;
                        }
                        case 10: { // show reward message
                            if (battleSprite != null) {
                                battleSprite.advance(0, -1);
                            }
                            // Jumping straight to 12 skips phase 11. paint treats both alike, so
                            // the reward notice is queued only once.
                            phase = 12;
                            s = "";
                            // The message is built from gold and gemCount as they stand at this
                            // moment, so later changes don't reach it.
                            s = s + "\u672c\u6218\u5f79\u5171\u83b7\u5f97";
                            s = s + BattleScreen.gold;
                            s = s + "\u8d44\u91d1\uff0c";
                            s = s + BattleScreen.gemCount;
                            s = s + "\u5f3a\u5316\u5b9d\u77f3";
                            ActorInfo res = new ActorInfo(s, 2);
                            game.battleScreen.notices.addElement(res);
                            break;
                        }
                        case 11:
                        case 12: { // dismiss result message
                            // The queue is pumped until the reward notice closes; its dismissal
                            // commits results and leaves this screen.
                            handleMessageQueue();
                            break;
                        }
                    }
                    break;
                } else if (BattleScreen.panelState == 2) { // ── Text end screen ────────────────────────────────────────────────────────
                    switch (phase) {
                        case 0: { // play the slide until its animation ends
                            // The slide plays until its animation reports finished. textIndex is
                            // then bumped, so slide 0 is followed by holding action 1 in the next
                            // phases.
                            textSprite.advance(textIndex, 1);
                            if (textSprite.isFinished()) {
                                phase = 1;
                                phaseTimer = 0;
                                textIndex++;
                            }
                            break;
                        }
                        case 1: { // dwell before message
                            textSprite.advance(textIndex, -1);
                            phaseTimer++;
                            // Same 13-update dwell as the stats rows before the message is queued.
                            if (phaseTimer > 12) {
                                phase++;
                                phaseTimer = 0;
                            }
                            break;
                        }
                        case 2: { // show reward message
                            textSprite.advance(textIndex, -1);
                            // Moving to phase 3 right away queues the notice only once; phase 3
                            // then only pumps the queue.
                            phase = 3;
                            s = "";
                            s = s + "\u672c\u6218\u5f79\u5171\u83b7\u5f97";
                            s = s + BattleScreen.gold;
                            s = s + "\u8d44\u91d1\uff0c";
                            s = s + BattleScreen.gemCount;
                            s = s + "\u5f3a\u5316\u5b9d\u77f3";
                            ActorInfo res = new ActorInfo(s, 2);
                            game.battleScreen.notices.addElement(res);
                            break;
                        }
                        case 3: { // dismiss the message
                            handleMessageQueue();
                            break;
                        }
                    }
                }
                break;
        }
    }

    // ── Message queue processor ─────────────────────────────────────────────────────────────────
    private void handleMessageQueue() {
        // Only the head notice advances per call, and every notice shares the one static box
        // animation. A notice therefore opens only after the one before it has closed and been
        // removed.
        if (BattleScreen.instance.notices.size() > 0) {
            ActorInfo m = (ActorInfo) BattleScreen.instance.notices.elementAt(0);
            if (!m.closed) {
                // A message cycles through action 3 (opening), action 4 (text scrolling) and action 5
                // (closing), then returns to 3 with closed set. drawMessageOverlay draws the
                // text only while action is 4.
                if (m.action == 3) { // expand: fade in
                    ActorInfo.box.advance(m.action, 1);
                    if (ActorInfo.box.isFinished()) { // fully open: set up scroll text
                        // The text is laid out only after the frame is fully open, so scrolling
                        // starts at action 4.
                        m.scroller.setText(m.text, GameConstants.smallFont, 166, 30, 5);
                        m.action = 4;
                    }
                } else if (m.action == 4) { // show text phase
                    ActorInfo.box.advance(m.action, -1);
                    if (m.scroller.finished) { // text done: start closing
                        m.action = 5;
                    }
                } else if (m.action == 5) { // contract: fade out
                    ActorInfo.box.advance(m.action, 1);
                    if (ActorInfo.box.isFinished()) { // fully closed: mark closed
                        m.action = 3;
                        m.closed = true;
                    }
                }
            }
            // A notice is removed in the same call that marks it closed, so the next notice starts
            // on the following update.
            if (m.closed) { // Dismiss from queue
                BattleScreen.instance.notices.removeElementAt(0);
                switch (m.value) {
                    case 3:
                        // Closing a value-3 notice in the boss city of the current map sets the
                        // timer to 10 seconds.
                        if (BattleScreen.cityIndex == BattleScreen.bossCities[BattleScreen.mapIndex]) {
                            BattleScreen.timeLeft = 10;
                        }
                        return;
                    case 1:
                        // A value-1 notice moves the stats panel to its final phase.
                        phase = 12;
                        return;
                    case 2: // commit rewards
                        Player2 u = (Player2) game.battleScreen.currentUnit();
                        // Removes every attachment whose item id is 13. The i-- re-checks the same
                        // index, since removal shifts the next element into it.
                        for (int i = 0; i < u.attachments.size(); i++) {
                            if (((Artifact) u.attachments.elementAt(i)).getItemId() == 13) {
                                u.attachments.removeElementAt(i);
                                i--;
                            }
                        }
                        // The score, gold, level, EXP and starting values are written to the
                        // campaign screen. Gems are added to the shop's existing total, whereas
                        // gold goes through setCoins. The screen switch comes only after these
                        // writes.
                        game.campaignScreen.setCurrentCost(statValues[7]);
                        game.campaignScreen.setCoins(BattleScreen.gold);
                        game.shopScreen.setGems(game.shopScreen.gems + BattleScreen.gemCount);
                        game.campaignScreen.setLevel(u.level);
                        game.campaignScreen.setExp(u.exp);
                        game.campaignScreen.setStartGold(BattleScreen.startGold);
                        game.campaignScreen.setStartGems(BattleScreen.startGems);
                        GameManager.visitCount = 1;
                        game.campaignScreen.setFrozen(true);
                        game.setScreen(11, 0);
                        return;
                }
            }
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────────────────────────────────────────
    public final void onShow() {
        // The main animation is created once and started on the current hero's action with a
        // single play.
        if (mainSprite == null) {
            mainSprite = new Animation("/UI_main");
            mainSprite.advance(game.battleScreen.heroIndex == 0 ? 0 : (int) ACTION_ALT, 1);
        }
        // The bar image is reloaded on every show, while the other images are loaded only when
        // still null.
        barImage = ResourceLoader.loadImage("/u05");
        if (frameImage == null) {
            // frameImage is static, so one load is shared by every instance.
            frameImage = ResourceLoader.loadImage("/c08");
        }
        if (comboImage == null) {
            comboImage = ResourceLoader.loadImage("/u18");
        }
        if (coinImage == null) {
            coinImage = ResourceLoader.loadImage("/u20");
        }
        if (avatarImage == null) {
            avatarImage = ResourceLoader.loadImage("/toushi");
        }
        if (runImage == null) {
            runImage = ResourceLoader.loadImage("/studyRun.png");
        }
        if (digitsImage == null) {
            digitsImage = ResourceLoader.loadImage("/shuzi.png");
        }
        if (textRenderer == null) {
            textRenderer = new BitmapTextRenderer();
        }
        // The message box is static on ActorInfo, and both drawMessageOverlay and
        // handleMessageQueue rely on it being set.
        if (ActorInfo.box == null) {
            ActorInfo.box = new Animation("/UI_message", false);
        }
    }

    /**
     * These lifecycle hooks do no work; loaded assets stay in place across hide, pause and stop
     * until releaseResources.
     */
    public final void onHide() {}

    public final void onPause() {}

    public final void onResume() {}

    public final void onDestroy() {}

    public final void onStop() {}

    /**
     * Disposes the animations and nulls the images so a later onShow or battle end reloads them.
     * The shared static message box is released too, and onShow recreates it. runImage and
     * digitsImage are left set, so onShow reuses them.
     */
    public final void releaseResources() {
        if (mainSprite != null) {
            mainSprite.dispose();
            mainSprite = null;
        }
        if (battleSprite != null) {
            battleSprite.dispose();
            battleSprite = null;
        }
        if (textSprite != null) {
            textSprite.dispose();
            textSprite = null;
        }
        if (rewardIcon != null) {
            rewardIcon = null;
        }
        if (textRenderer != null) {
            textRenderer = null;
        }
        barImage = null;
        if (ActorInfo.box != null) {
            ActorInfo.box.dispose();
            ActorInfo.box = null;
        }
        frameImage = null;
        comboImage = null;
        coinImage = null;
        avatarImage = null;
    }
}
