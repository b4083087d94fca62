/*
 * Runs the weapon and armour upgrade screen as a small state machine: update steps it once per
 * tick and render draws it. State 0 is the opening prompt. State 1 means the selected upgrade is
 * affordable, states 2, 3 and 4 mean gold, gems or both are short, and states 5 and 6 mean armour
 * or weapon is at level 99. State 7 plays the upgrade animation and state 8 shows success once the
 * level and costs are applied. computeUpgrade recalculates costs for the selected slot and picks
 * among states 1 to 6, and setState places the two arm actors and resets the timer for each state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeScreen implements GameScene {
    /**
     * Levels stop at 99, which computeUpgrade and update check.
     */
    public int armorLevel;
    /**
     * Holds -1 only briefly inside onMilestone3, otherwise 0 to 8.
     */
    private int state;
    private Actor armPreview;
    private Actor armCursor;
    private Image iconImage;
    private Image backgroundImage;
    /**
     * 0 is the weapon row and 1 the armour row; in render it also moves the cursor down by 19 or
     * 38 pixels.
     */
    private int selectedSlot;
    private BitmapTextRenderer textRenderer;
    /**
     * Grows by 100 per update and wraps to 0 once it passes animDuration, which resetTimer sets as
     * a multiple of 100.
     */
    private int animTimer = 0;
    private int animDuration = 0;
    private boolean blinkOn;
    private boolean flashOn;
    /**
     * Set when a shortage sends the player to another chapter. The next update in which
     * game.handleAction returns true re-runs computeUpgrade with the new balances.
     */
    private boolean pendingUpgrade;
    private int goldCost;
    private int gemCost;
    private GameManager game;
    public int weaponLevel;

    public UpgradeScreen(GameManager context) {
        game = context;
    }

    public final void exit() {
        textRenderer = null;
        armPreview.sprite.dispose();
        armPreview = null;
        armCursor.sprite.dispose();
        armCursor = null;
        iconImage = null;
        backgroundImage = null;
    }

    public final void enter() {
    }

    public final void update() {
        // Only states 2 and 3 resume after the shortage detour, the same states in which the fire
        // key starts it below.
        if (state == 3 || state == 2) {
            if (pendingUpgrade && game.handleAction()) {
                computeUpgrade();
                pendingUpgrade = false;
            }
        }
        if (GameConstants.isRightSoftKey()) {
            // Leaving is allowed from the prompt, or from states 1 to 6 while the cursor is not
            // playing its position-3 animation; states 7 and 8 ignore the key. Campaign states 1
            // to 5 are saved before switching to screen 11.
            if (state == 0 || state >= 1 && state <= 6 && armCursor.posX != 3) {
                GameScreen.clearKeys();
                game.campaignScreen.saveState(1);
                game.campaignScreen.saveState(2);
                game.campaignScreen.saveState(3);
                game.campaignScreen.saveState(4);
                game.campaignScreen.saveState(5);
                game.setScreen(11, 0);
                return;
            }
        }
        switch (state) {
            case 0: {
                // After resetTimer(5) in state 0, the timer runs from 100 to 500 and wraps at 600,
                // so the hint text toggles every sixth tick.
                animTimer += 100;
                if (animTimer > animDuration) {
                    animTimer = 0;
                    blinkOn = !blinkOn;
                }
                if (GameConstants.isFireKey()) {
                    GameScreen.clearKeys();
                    // setState(1) first, so that computeUpgrade can then move on to the shortage
                    // or cap state.
                    setState(1);
                    computeUpgrade();
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                animTimer += 100;
                if (animTimer > animDuration) {
                    animTimer = 0;
                    blinkOn = !blinkOn;
                    // In state 4 the flash flips only when the blink turns on, so the two shortage
                    // messages alternate every other blink.
                    if (state == 4 && blinkOn) {
                        flashOn = !flashOn;
                    }
                }
                if (GameConstants.isUpKey() || GameConstants.isDownKey()) {
                    GameScreen.clearKeys();
                    if (selectedSlot == 0) {
                        selectedSlot = 1;
                    } else {
                        selectedSlot = 0;
                    }
                    computeUpgrade();
                    // Restarts the cursor's position-3 animation; when it finishes, the block
                    // below returns the cursor to its resting position (2, -1).
                    armCursor.setPosition(3, 1);
                }
                if ((state == 2 || state == 3) && GameConstants.isFireKey()) {
                    GameScreen.clearKeys();
                    // With both levels at 99 the fire key does nothing.
                    if (weaponLevel >= 99 && armorLevel >= 99) {
                        break;
                    }
                    // Gold is checked before gems, so a gold shortage takes precedence, and each
                    // shortage leads to its own chapter.
                    if (goldCost > game.campaignScreen.getGold()) {
                        pendingUpgrade = true;
                        game.startChapter(4, 2);
                    } else if (gemCost > game.shopScreen.gems) {
                        pendingUpgrade = true;
                        game.startChapter(5, 2);
                    }
                }
                if (state == 1 && GameConstants.isFireKey()) {
                    GameScreen.clearKeys();
                    setState(7);
                }
                break;
            }
            // No blink here: the timer just cycles 0, 100 … 600 and back to 0 over seven ticks,
            // which render uses to flash the balances.
            case 7: {
                animTimer += 100;
                if (animTimer > animDuration) {
                    animTimer = 0;
                }
                break;
            }
        }
        // The cursor animations chain the upgrade together. Position 4, set by state 7, ends in
        // state 8, where the upgrade is applied. Position 5, set by state 8, ends back in state 1
        // with the costs recomputed for the next level.
        if (armCursor.visible) {
            if (armCursor.posX == 3 && armCursor.sprite.isFinished()) {
                armCursor.setPosition(2, -1);
            } else if (armCursor.posX == 4 && armCursor.sprite.isFinished()) {
                setState(8);
            } else if (armCursor.posX == 5 && armCursor.sprite.isFinished()) {
                setState(1);
                computeUpgrade();
            }
            armCursor.sprite.advance(armCursor.posX, armCursor.posY);
        }
    }

    public final void render(Graphics graphics) {
        armPreview.sprite.draw(graphics, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
        if (state == 0) {
            textRenderer.drawText(graphics, "要强化武器还是防具?", 12, Layout.panelTopY);
            if (!blinkOn) {
                textRenderer.drawText(graphics, "中间键继续", 12, Layout.subtitleY);
            }
            textRenderer.drawText(graphics, "返回", Layout.rightPanelX, Layout.subtitleY);
        } else {
            // The header shows the campaign date and the gold and gem balances. Each icon is a
            // 14x14 window into iconImage, picked by clipping and shifting the image; for example,
            // a clip at dialogLeft+93 with the image drawn at dialogLeft+23 shows its columns 70
            // to 83.
            graphics.drawImage(backgroundImage, Layout.dialogLeft, 0, 0);
            textRenderer.drawText(graphics, Integer.toString(game.campaignScreen.getYear()), Layout.dialogLeft + 19, 7);
            textRenderer.drawText(graphics, "年", Layout.dialogLeft + 47, 7);
            textRenderer.drawText(graphics, Integer.toString(game.campaignScreen.getMonth()), Layout.dialogLeft + 52 + (game.campaignScreen.getMonth() < 10 ? 16 : 9), 7);
            textRenderer.drawText(graphics, "月", Layout.dialogLeft + 77, 7);
            graphics.setClip(Layout.dialogLeft + 93, 7, 14, 14);
            graphics.drawImage(iconImage, Layout.dialogLeft + 93 - 70, 7, 0);
            // During state 7 the balances appear only when animTimer is 200, which is one tick in
            // each seven-tick cycle.
            if (state != 7 || animTimer == 200) {
                String coinStr = Integer.toString(game.campaignScreen.getGold());
                // Right-aligns up to five digits at 9 pixels each: a balance of 120 shifts right
                // by (5-3)*9 = 18.
                textRenderer.drawText(graphics, coinStr, Layout.dialogLeft + 109 + (5 - coinStr.length()) * 9, 7);
            }
            graphics.setClip(Layout.dialogLeft + 159, 8, 14, 14);
            graphics.drawImage(iconImage, Layout.dialogLeft + 159 - 84, 8, 0);
            if (state != 7 || animTimer == 200) {
                int gem = game.shopScreen.gems;
                textRenderer.drawText(graphics, Integer.toString(gem), Layout.dialogLeft + 182 + (gem < 10 ? 0 : -4), 7);
            }
            graphics.setClip(53, 70, 14, 14);
            graphics.drawImage(iconImage, -73, 70, 0);
            textRenderer.drawText(graphics, "武器等级", 73, 70);
            int weapon = weaponLevel;
            // In states 1 and 7 the selected row previews the next level with an arrow; the stored
            // level only rises on entering state 8.
            if ((state == 7 || state == 1) && selectedSlot == 0) {
                weapon++;
                textRenderer.drawText(graphics, "↑", 134, 70);
            }
            textRenderer.drawText(graphics, Integer.toString(weapon), 144 + (weapon < 10 ? 9 : 0), 70);
            graphics.setClip(53, 108, 14, 14);
            graphics.drawImage(iconImage, -87, 108, 0);
            textRenderer.drawText(graphics, "防具等级", 73, 108);
            int armor = armorLevel;
            if ((state == 7 || state == 1) && selectedSlot == 1) {
                armor++;
                textRenderer.drawText(graphics, "↑", 134, 108);
            }
            textRenderer.drawText(graphics, Integer.toString(armor), 144 + (armor < 10 ? 9 : 0), 108);
            if (armCursor.visible) {
                // In state 8 the cursor moves to the selected level row (y 70 or 108); otherwise
                // it sits on the menu row (y 144 or 163).
                if (state == 8) {
                    armCursor.sprite.draw(graphics, 120, 70 + selectedSlot * 38);
                } else {
                    armCursor.sprite.draw(graphics, 51, 144 + selectedSlot * 19);
                }
            }
            textRenderer.drawText(graphics, "强化武器", 81, 144);
            textRenderer.drawText(graphics, "强化防具", 81, 163);
            String itemName = null;
            if (selectedSlot == 0) {
                itemName = "强化武器";
            } else {
                itemName = "强化防具";
            }
            int y = Layout.panelTopY;
            // Costs are hidden while the cursor plays its slot-switch animation at position 3.
            if ((state == 1 || state == 2 || state == 3 || state == 4) && armCursor.posX != 3) {
                textRenderer.drawText(graphics, itemName + "需", 12, y);
                graphics.setClip(87, y, 14, 14);
                graphics.drawImage(iconImage, 17, y, 0);
                String costStr = Integer.toString(goldCost);
                textRenderer.drawText(graphics, Integer.toString(goldCost), 101, y);
                // The gem icon follows the gold digits at 9 pixels each, so a gold cost of 150
                // places it at x 128. It shows the same icon columns as the header gem.
                int costX = 101 + costStr.length() * 9;
                graphics.setClip(costX, y, 14, 14);
                graphics.drawImage(iconImage, costX - 84, y, 0);
                costX += 14;
                textRenderer.drawText(graphics, Integer.toString(gemCost), costX, y);
                if (!blinkOn) {
                    int statusY = Layout.subtitleY;
                    if (state == 1) {
                        textRenderer.drawText(graphics, "按中间键强化", 12, statusY);
                    } else if (state == 2) {
                        textRenderer.drawText(graphics, "资金不足", 21, statusY);
                    } else if (state == 3) {
                        textRenderer.drawText(graphics, "宝石不足", 21, statusY);
                    } else if (state == 4) {
                        if (flashOn) {
                            textRenderer.drawText(graphics, "资金不足", 21, statusY);
                        } else {
                            textRenderer.drawText(graphics, "宝石不足", 21, statusY);
                        }
                    }
                }
                textRenderer.drawText(graphics, "返回", Layout.rightPanelX, Layout.subtitleY);
            } else if (state == 5) {
                textRenderer.drawText(graphics, "防具等级最高", 12, y);
                textRenderer.drawText(graphics, "不能继续强化", 12, y + 20);
                textRenderer.drawText(graphics, "返回", Layout.rightPanelX, Layout.subtitleY);
            } else if (state == 6) {
                textRenderer.drawText(graphics, "武器等级最高", 12, y);
                textRenderer.drawText(graphics, "不能继续强化", 12, y + 20);
                textRenderer.drawText(graphics, "返回", Layout.rightPanelX, Layout.subtitleY);
            } else if (state == 8) {
                textRenderer.drawText(graphics, "强化成功", 12, y);
            }
        }
    }

    private void setState(int newState) {
        // Re-entering the current state does nothing, which is why onMilestone3 sets state to -1
        // before asking for state 0.
        if (state == newState) return;
        state = newState;
        blinkOn = false;
        switch (state) {
            case 0: {
                armCursor.visible = false;
                armPreview.setPosition(0, -1);
                armPreview.sprite.advance(armPreview.posX, armPreview.posY);
                // State 0 hides the cursor and starts the 500-unit blink timer.
                resetTimer(5);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                // States 1 to 6 keep whichever timer is already running; only the preview and
                // cursor positions change.
                armPreview.setPosition(1, -1);
                armPreview.sprite.advance(armPreview.posX, armPreview.posY);
                armCursor.visible = true;
                armCursor.setPosition(2, -1);
                break;
            }
            case 7: {
                armCursor.setPosition(4, 2);
                resetTimer(6);
                break;
            }
            case 8: {
                armCursor.setPosition(5, 1);
                if (selectedSlot == 0) {
                    // The upgrade is applied here, on entering state 8. The level rises by one,
                    // gems are set to the reduced total, and the gold cost is passed to setCoins
                    // as a negative amount. Both balances were checked by computeUpgrade when it
                    // chose state 1.
                    weaponLevel++;
                } else {
                    armorLevel++;
                }
                game.shopScreen.setGems(game.shopScreen.gems - gemCost);
                game.campaignScreen.setCoins(-goldCost);
                break;
            }
        }
    }

    /**
     * The duration is given in ticks; the timer wraps once it passes duration*100, so
     * resetTimer(5) gives a six-tick cycle.
     */
    private void resetTimer(int duration) {
        blinkOn = false;
        animTimer = 0;
        animDuration = duration * 100;
    }

    /**
     * Costs rise with the next level: gold is ten times the next level, and gems are one plus the
     * next level divided by ten. From level 14 that is gold 150 and gems 2; from level 98 it is
     * gold 990 and gems 10. The cap states take priority over shortages, and both shortages
     * together give state 4.
     */
    private void computeUpgrade() {
        if (armorLevel == 99 && selectedSlot == 1) {
            setState(5);
            return;
        }
        if (weaponLevel == 99 && selectedSlot == 0) {
            setState(6);
            return;
        }
        if (selectedSlot == 0) {
            goldCost = (weaponLevel + 1) * 10;
            gemCost = (weaponLevel + 1) / 10 + 1;
        } else {
            goldCost = (armorLevel + 1) * 10;
            gemCost = (armorLevel + 1) / 10 + 1;
        }
        if (goldCost > game.campaignScreen.getGold() && gemCost > game.shopScreen.gems) {
            setState(4);
        } else if (goldCost > game.campaignScreen.getGold()) {
            setState(2);
        } else if (gemCost > game.shopScreen.gems) {
            setState(3);
        } else {
            setState(1);
        }
    }

    /**
     * Must run before update, render or exit, which all use these objects; both actors are built
     * from the same sprite file.
     */
    public final void onMilestone0() {
        textRenderer = new BitmapTextRenderer();
        armPreview = new Actor("/UI_arm", 4, false);
        armCursor = new Actor("/UI_arm", 4, false);
        iconImage = ResourceLoader.loadImage("/c08");
        backgroundImage = ResourceLoader.loadImage("/u01");
    }

    public final void onMilestone1() {     }

    public final void onMilestone4() {
        // Each visit starts with the weapon row selected.
        selectedSlot = 0;
    }

    public final void onMilestone2() {
    }

    public final void onMilestone3() {
        state = -1;
        setState(0);
        // The shop music loops, and it only starts playing when sound is switched on in the title
        // screen.
        game.musicPlayer.load("/2_shop.mid");
        game.musicPlayer.setLooping(true);
        if (game.titleScreen.soundOn) {
            game.musicPlayer.play();
        }
    }
}
