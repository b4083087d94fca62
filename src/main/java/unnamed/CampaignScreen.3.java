/*
 * Draws one frame of a campaign map: scrolled map tiles, city icons, highlight markers and queued
 * message sprites in world coordinates, then a fixed header showing year, month, money and rank,
 * followed by whichever event, info, action or banner overlays are active. All state lives in
 * fields that the update logic elsewhere sets; paint reads it, and only changes animation
 * counters, message-queue timing, event stage and text scroll. The order matters: world layers
 * come first under the camera translation, the HUD comes after it is undone, and an active event
 * returns early so nothing below it is drawn.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CampaignScreen implements Lifecycle {
    private GameManager app;

    /**
     * Shared with other code as the clip width the map layers are limited to.
     */
    public static int screenWidth;
    /**
     * Clip height for the map layers; paint resets the clip to screenWidth by mapHeight after the
     * per-city clips.
     */
    public static int mapHeight;

    private Random random;

    private TextRenderer board;

    /**
     * Cities on the map; paint uses getPopulation() as x, getArea() as y, and getKind() and
     * getSizeIndex() to pick icon frames.
     */
    private City[] units;

    private int[][] cityLinks;

    /**
     * One flag per entry, four in all, each starting as false.
     */
    private boolean[] groupLocked = {
        false,
        false,
        false,
        false
    };

    /**
     * Entry 0 supplies the points and rank shown in the header.
     */
    private Faction[] formations;

    /**
     * Index into Faction.commanderNames for the side named in the action 9, 11, 14 and 15
     * messages.
     */
    private int activeGroup;
    /**
     * Index of the highlighted city, with -1 meaning none; the info window and several action
     * messages index units with it, so it must be valid while they are shown.
     */
    private int activeIndex = -1;
    /**
     * Read modulo 300 so that in phase 3 the money and rank are drawn only on every 300th frame.
     */
    private int frameCounter = 0;
    private int timer = 0;
    private int[] armyTypes;
    /**
     * Index into armyTypes; the money field is always drawn while the entry at this index equals
     * 5.
     */
    private int armyIndex = 0;
    private int currentStage = 1;
    private int gameMode = 0;
    private int selectedOption = 0;
    private int optionIndex = 0;

    // 显示队列相关
    private Vector[] messageQueues;
    /**
     * When true, paint draws every queue and schedules when each of its sprites starts playing.
     */
    private boolean messagesActive;
    /**
     * Tick shared by all queues, counting 0 to messageCount-1 and then wrapping; it advances once
     * per painted frame.
     */
    private int messageTick = 0;
    /**
     * Length of one message cycle in frames; it sets the stagger between sprite starts.
     */
    private int messageCount = 0;

    private PingPongSprite dialog;

    // 游戏界面元素
    private Image mapTiles[];      // 背景图片
    /**
     * Sprite sheet for city icons; each draw clips to one icon cell and shifts the sheet left so
     * the wanted column falls inside the clip.
     */
    private Image backgroundImage;
    /**
     * Sheet holding the coin icon and the rank icon; the clip and a negative x offset choose which
     * one shows.
     */
    private Image coinIcon;                  // 金币图标
    private Image backImage;
    private Image panelImage;

    private Actor buttonA;
    private Actor actionPanel;
    private Actor buttonC;
    private Actor bannerPanel;
    private Actor centerPanel;
    private Actor buttonE;
    private Actor backButton;

    /**
     * Cursor position, drawn in world coordinates in some phases and in screen coordinates in
     * others, as the two cursor passes in paint show.
     */
    private Point cursor; //光标位置

    /**
     * Blink counter for action 15: each paint adds 100, and it wraps to 0 at 800.
     */
    private int animTick;

    // 时间参数
    private int barWidth;          // 年
    /**
     * Shown in the header followed by the month character, so it must be kept between 1 and 99 for
     * the layout to fit.
     */
    private int barHeight;         // 月
    /**
     * Selects which overlays, cursor passes and blink rules apply; phase 12 also paints the title
     * screen on top.
     */
    public int phase;
    private int lastTick;

    // 攻击目标
    private int activeSlot = -1;

    /**
     * City index named as the origin in the action 14 message.
     */
    private int defenderIndex = -1;

    /**
     * While true, the phase 1 dialog sprite is neither started nor drawn.
     */
    private boolean inputLocked;

    /**
     * Message code for the action panel; it also decides which of the two cursor passes draws the
     * cursor.
     */
    private int action = -1;
    /**
     * Cost printed in the confirmation prompts for actions 1, 2, 4, 18, 19 and 28.
     */
    private int costAmount = 0;
    /**
     * Signed change to a city's income; action 6 prints it as is, and action 8 prints its negation
     * because there it is a loss.
     */
    private int deltaA = 0;
    private int bonusA = 0;
    private int bonusB = 0;
    private int bonusC = 0;
    /**
     * When zero, the action 4 prompt omits the second answer and leaves only the first.
     */
    public int counterAllowed;

    /**
     * Read when the closing event animation ends: if true, the center panel opens with a delay; if
     * false, it is only set back to true, so that one event skips the panel.
     */
    private boolean active = true;
    /**
     * Chooses which cities get the highlight marker (modes 0 to 5), and is added to the 400-frame
     * delay once an event ends.
     */
    private int filterMode;
    private Animation eventAnimator; // 相关事件

    private TextScroller animator; //场景动画文本
    private String eventTitle; //事件标题

    /**
     * Event sequence: 0 plays the opening animation, 1 shows scrolling text, and 2 plays the
     * closing animation.
     */
    private int eventStage;
    private boolean eventActive;
    /**
     * Set to 400 + filterMode when an event finishes; the countdown happens outside paint.
     */
    private int delayFrames;
    private boolean delayActive;

    private Actor effectOne;
    private Actor effectTwo;
    private Actor bannerSprite;
    private Animation backgroundSprite;
    /**
     * Index into Faction.commanderNames, read only by actions 12 and 13; it must be set before
     * either is shown.
     */
    private int lastNation = -1; //被灭势力

    /**
     * Paints the whole screen each frame while also advancing the animations it draws, so calling
     * it more than once per tick speeds up message stagger, event animations and the action 15
     * blink.
     */
    public final void paint(Graphics g) {
        // Shifts the origin by the camera offset so everything down to the cursor can use map
        // coordinates.
        g.translate(-Camera.getInstance().offsetX, -Camera.getInstance().offsetY);

        //背景
        backgroundSprite.advance(1, -1);

        // Draws only the tiles whose horizontal span meets the visible range; with 240-pixel
        // tiles, offsetX 300 and viewWidth 240, tile 0 (0..240) is skipped and tiles 1 and 2 are
        // drawn.
        for (int n = 0; n < mapTiles.length; ++n) {
            if ((n+1) * mapTiles[n].getWidth() >= Camera.getInstance().offsetX && Camera.getInstance().offsetX + Camera.getInstance().viewWidth >= n * mapTiles[n].getWidth()) {
                g.drawImage(mapTiles[n], n * mapTiles[n].getWidth(), 0, 0);
            }
        }

        // Each city icon is clipped to its own cell; size index 0 uses 34x32 cells in the top row,
        // and size index 1 uses 32x33 cells taken from the row 32 pixels lower.
        for (int n = 0; n < units.length; ++n) {
            switch (units[n].getSizeIndex()) {
                case 0:
                    g.setClip(units[n].getPopulation() - 17, units[n].getArea() - 16, 34, 32);
                    g.drawImage(backgroundImage, units[n].getPopulation() - 17 - units[n].getKind() * 34, units[n].getArea() - 16, 0);
                    // The highlighted city gets a cell two pixels larger, drawn from a fixed
                    // column (offset 170) over its normal icon.
                    if (this.activeIndex == n) {
                        g.setClip(units[n].getPopulation() - 18, units[n].getArea() - 17, 36, 34);
                        g.drawImage(backgroundImage, units[n].getPopulation() - 18 - 170, units[n].getArea() - 17, 0);
                    }
                    break;
                case 1:
                    g.setClip(units[n].getPopulation() - 16, units[n].getArea() - 16, 32, 33);
                    g.drawImage(backgroundImage, units[n].getPopulation() - 16 - (units[n].getKind() << 5), units[n].getArea() - 16 - 32, 0);
                    // Same highlight for the second icon row, using its own fixed column at offset
                    // 160 and the row offset of 34.
                    if (this.activeIndex == n) {
                        g.setClip(units[n].getPopulation() - 17, units[n].getArea() - 17, 34, 35);
                        g.drawImage(backgroundImage, units[n].getPopulation() - 17 - 160, units[n].getArea() - 17 - 34, 0);
                    }
                    break;
                default:
                    break;
            }
        }

        // Clears the last narrow per-city clip so that the markers and messages can draw across
        // the map.
        g.setClip(0, 0, screenWidth, mapHeight);

        for (int n = 0; n < units.length; ++n) {
            int x = units[n].getPopulation();
            int y = units[n].getArea();
            // Each filter mode marks a set of cities, chosen by name index in modes 0 to 3 and by
            // kind in modes 4 and 5; at most one test can match, because filterMode holds a single
            // value.
            if (filterMode == 0 && units[n].getNameIndex() == 11) {
                backgroundSprite.draw(g, x, y);
            }
            if (filterMode == 1 && units[n].getNameIndex() == 12) {
                backgroundSprite.draw(g, x, y);
            }
            if (filterMode == 2 && units[n].getNameIndex() == 14) {
                backgroundSprite.draw(g, x, y);
            }
            if (filterMode == 3 && (units[n].getNameIndex() == 4 || units[n].getNameIndex() == 6 || units[n].getNameIndex() == 25)) {
                backgroundSprite.draw(g, x, y);
            }
            if (filterMode == 4 && units[n].getKind() == 3) {
                backgroundSprite.draw(g, x, y);
            }
            if (filterMode == 5 && units[n].getKind() == 1) {
                backgroundSprite.draw(g, x, y);
            }
        }

        g.setClip(0, 0, screenWidth, mapHeight);

        // Each queue runs its own chain of sprites; isAdded limits each queue to starting at most
        // one sprite per frame.
        if (messagesActive) {
            for (int n = 0; n < messageQueues.length; ++n) {
                boolean isAdded = false;
                for (int m = 0; m < messageQueues[n].size(); ++m) {
                    PingPongSprite message = (PingPongSprite) messageQueues[n].elementAt(m);
                    message.draw(g);
                    if (!message.isPlaying() && !isAdded) {
                        // On the last tick of the cycle only the queue's final sprite may start,
                        // so it is never left out by rounding.
                        if (messageTick == messageCount - 1) {
                            if (m == messageQueues[n].size() - 1) {
                                message.setPlaying(true);
                                isAdded = true;
                            }
                        }
                        else {
                            int N = messageCount - 1;
                            int M = messageQueues[n].size() - 1;
                            int i = 0;
                            if (N >= 1) {
                                // 四舍五入的间隔
                                i = (N * 10 / M + 10 / 2) / 10;
                                if (messageTick % i == 0 && messageTick / i == m) {
                                    message.setPlaying(true);
                                    isAdded = true;
                                }
                            }
                            else if (N == 0) {
                                message.setPlaying(true);
                                isAdded = true;
                            }
                        }
                    }
                }
            }
            // Advanced only while messages are active, so the cycle pauses between uses instead of
            // resetting.
            messageTick++;
            if (messageTick == messageCount)
                messageTick = 0;
        }

        //指针
        if (buttonA.visible) {
            // World-space cursor pass: it is shown over the map in phases 0, 4, 5 and 11, and in
            // phases 2 and 3 only for the result and enemy-move messages listed here.
            if (phase == 0 || phase == 5 || phase == 4 || phase == 11) {
                buttonA.sprite.draw(g, cursor.x, cursor.y);
            }
            else if (phase == 2 || phase == 3) {
                if (action == 6 || action == 7 || action == 8 || action == 9 || action == 10 || action == 11 || action == 14 || action == 15 || action == 27) {
                    buttonA.sprite.draw(g, cursor.x, cursor.y);
                }
            }
        }

        // Undoes the camera shift; everything from the header down is drawn in screen coordinates.
        g.translate(Camera.getInstance().offsetX, Camera.getInstance().offsetY);
        g.drawImage(backImage, Layout.dialogLeft, 0, 0);

        //纪年
        board.drawText(g, Integer.toString(barWidth), Layout.dialogLeft + 19, 7);
        board.drawText(g, "年", Layout.dialogLeft + 47, 7);

        // Right-aligns the month: a one-digit month starts 16 pixels in and a two-digit one 9, so
        // both end near the month character.
        int monthOffset = (barHeight < 10 ? 16 : 9);
        board.drawText(g, Integer.toString(barHeight), Layout.dialogLeft + 52 + monthOffset, 7);
        board.drawText(g, "月", Layout.dialogLeft + 77, 7);


        //金钱
        if (phase != 3 || this.frameCounter % 300 == 0 || armyTypes[armyIndex] == 5) {
            g.setClip(Layout.dialogLeft + 93, 7, 14, 14);
            g.drawImage(coinIcon, Layout.dialogLeft + 93 - 70, 7, 0);
            String s1 = Integer.toString(formations[0].getPoints());
            // Right-aligns up to five digits at 9 pixels per digit; "120" has length 3, so it
            // starts 18 pixels right of the base.
            board.drawText(g, s1, Layout.dialogLeft + 109 + (5 - s1.length()) * 9, 7);
        }

        //头衔
        if (phase != 3 || this.frameCounter % 300 == 0) {
            g.setClip(Layout.dialogLeft + 159, 8, 14, 14);
            g.drawImage(coinIcon, Layout.dialogLeft + 159 - 168, 8, 0);
            board.drawText(g, Integer.toString(formations[0].getRank()), Layout.dialogLeft + 182, 7);
        }

        //事件
        if (eventActive) {
            if (eventStage == 0) {
                // Stage 0 plays animation 1 and moves to stage 1 once it finishes; the frame ends
                // here without the text.
                this.eventAnimator.advance(1, 1);
                this.eventAnimator.draw(g, Screen.screenWidth >> 1, Screen.screenHeight >> 1);
                if (eventAnimator.isFinished())
                    eventStage = 1;
                return;
            }
            // Stage 1 advances animation 0 here and then reaches the second stage-1 block below,
            // which draws it with the text.
            if (eventStage == 1) {
                this.eventAnimator.advance(0, -1);
                //动画结束后，显示文字
            }
            // Stage 2 plays animation 2; when it finishes, the event ends and the center panel may
            // open.
            if (eventStage == 2) {
                this.eventAnimator.advance(2, 1);
                this.eventAnimator.draw(g, Screen.screenWidth >> 1, Screen.screenHeight >> 1);
                if (eventAnimator.isFinished()) {
                    if (active) {
                        centerPanel.visible = true;
                        delayActive = true;
                        delayFrames = 400 + filterMode;
                        // Starts the center panel's animation on the same frame it becomes
                        // visible.
                        centerPanel.advance(0, 1);
                    }
                    else {
                        active = true;
                    }
                    eventActive = false;
                }
                return;
            }
            if (eventStage == 1) {
                this.eventAnimator.draw(g, Screen.screenWidth >> 1, Screen.screenHeight >> 1);
                //文字
                animator.draw(g, eventTitle, Screen.screenWidth >> 1, 14, Graphics.TOP | Graphics.HCENTER, Screen.largeFont);
                animator.render(g, 12, 56, 0xffffff, 20);
                if (Screen.isStateA()) {
                    GameScreen.clearKeys();
                    // Scrolls up one page, keeping one line of overlap; once there is not a full
                    // page above, it jumps back to the first line instead.
                    if (animator.scrollLine - animator.linesPerScreen > 0) {
                        animator.scrollBy(-(animator.linesPerScreen - 1));
                    }
                    else {
                        //reset scroll to the beginning
                        animator.resetScroll(0);
                    }
                }
                else if (Screen.isStateB()) {
                    GameScreen.clearKeys();
                    // Scrolls down one page with one line of overlap, only while lines remain
                    // beyond the current page.
                    if (animator.scrollLine + animator.linesPerScreen < animator.lineCount) {
                        animator.scrollBy(animator.linesPerScreen - 1);
                    }
                }
                else if (Screen.isStateG() || Screen.isStateE()) {
                    GameScreen.clearKeys();
                    eventStage = 2;
                }
            }
            return;
        }

        //中间信息窗口
        if (buttonC.visible) {
            buttonC.sprite.draw(g, Layout.midX, Layout.midY);
            // Details of the highlighted city; an empty commander name is shown as "--".
            if (buttonC.posX == 1) {
                //如果无名主
                String ss = "";
                if ((ss = Faction.commanderNames[units[activeIndex].getKind()]).equals(""))
                    ss = "--";
                board.drawText(g, "所属" + ss, 15, 52);
                board.drawText(g, units[activeIndex].getName(), 90, 52);

                //税率
                if (units[activeIndex].getKind() == 0) {
                    board.drawText(g, "税收", 15, 68);
                    board.drawText(g, Integer.toString(units[activeIndex].getIncome()), 90, 68);
                }
                else {
                    board.drawText(g, "等级", 15, 68);
                    board.drawText(g, Integer.toString(units[activeIndex].getIncome()/10), 90, 68);
                }

                //城防
                board.drawText(g, "城防", 15, 84);
                board.drawText(g, Integer.toString(units[activeIndex].getCapacity()), 90, 84);

                //城市简介
                board.drawText(g, City.kindNames[units[activeIndex].getSizeIndex()] + "都市", 15, 100);
                board.drawText(g, City.sizeNames[units[activeIndex].getTier()], 90, 100);
            }
        }

        // Action panel: in phase 1 it lists the available actions, and in phases 2 and 5 it shows
        // the prompt or result chosen by action.
        if (actionPanel.visible) {
            actionPanel.sprite.draw(g, Layout.halfWidthAlt, Layout.screenCenterY);
            switch (phase) {
                case 1:
                    /** 行动 */
                    if (actionPanel.posX == 3) {
                        // Action names are spaced 36 pixels apart from x=20; the entries of
                        // armyTypes index Faction.actionNames.
                        for (int n = 0; n < armyTypes.length; ++n)
                            board.drawText(g, Faction.actionNames[armyTypes[n]], 20 + 36 * n, Layout.bottomRowY);
                        animator.render(g, Layout.textX, Layout.textY, 0, 20);
                    }
                    else if (actionPanel.posX == 9) {
                        // This layout takes each name's x from Layout.optionYOffsets, one entry
                        // per action, so that table must have at least as many entries as
                        // armyTypes.
                        int[] bottom = Layout.optionYOffsets;
                        for (int n = 0; n < armyTypes.length; ++n) {
                            board.drawText(g, Faction.actionNames[armyTypes[n]], 14 + bottom[n], Layout.bottomRowY);
                        }
                        // Starts the dialog sprite the first time it is drawn after input unlocks;
                        // later frames only draw it.
                        if (!inputLocked && messagesActive) {
                            if (!dialog.isPlaying()) {
                                dialog.setPlaying(true);
                            }
                            dialog.draw(g);
                        }
                        animator.render(g, Layout.textX, Layout.textY, 0, 20);
                    }
                    // Restores a full-screen clip because the panel sprite draws may narrow it.
                    g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    break;
                case 2:
                case 5:
                    // Only panel state 14 has a message area; y is the first text row, and each
                    // later row sits 16 pixels lower.
                    if (actionPanel.posX == 14) {
                        int y = Layout.rightEdgeX;
                        int middleX = Layout.rightOptionX;
                        int bottomY = Layout.statusY;

                        String tmpStr = null;
                        switch (action) {
                            case 0:
                                tmpStr = "资金不足";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            // Confirmation prompts draw the cost, a second icon with 1 and the
                            // question, then both answers, which the second cursor pass below
                            // points at.
                            case 1:
                                tmpStr = "发展" + City.cityNames[this.activeIndex] + "的税收";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "需", 15, y);
                                g.setClip(30, y, 14, 14);
                                g.drawImage(coinIcon, -40, y, 0);
                                tmpStr = Integer.toString(costAmount);
                                board.drawText(g, tmpStr, 44, y);
                                g.setClip(79, y, 14, 14);
                                g.drawImage(coinIcon, -89, y, 0);
                                board.drawText(g, "1", 93, y);
                                board.drawText(g, "确认吗?", 107, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 2:
                                tmpStr = "巩固" + City.cityNames[this.activeIndex] + "的城防";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "需", 15, y);
                                g.setClip(30, y, 14, 14);
                                g.drawImage(coinIcon, -40, y, 0);
                                tmpStr = Integer.toString(costAmount);
                                board.drawText(g, tmpStr, 44, y);
                                g.setClip(79, y, 14, 14);
                                g.drawImage(coinIcon, -89, y, 0);
                                board.drawText(g, "1", 93, y);
                                board.drawText(g, "确认吗?", 107, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 3:
                                tmpStr = "对" + City.cityNames[this.activeIndex] + "征税会降低税收";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "和城防!", 15, y);
                                board.drawText(g, "确认吗?", 75, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 4:
                                tmpStr = "进攻" + City.cityNames[this.activeIndex];
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "需", 15, y);
                                g.setClip(30, y, 14, 14);
                                g.drawImage(coinIcon, -40, y, 0);
                                tmpStr = Integer.toString(costAmount);
                                board.drawText(g, tmpStr, 44, y);
                                g.setClip(79, y, 14, 14);
                                g.drawImage(coinIcon, -89, y, 0);
                                board.drawText(g, "1", 93, y);
                                board.drawText(g, "确认吗?", 107, y);
                                board.drawText(g, "是", 12, bottomY);
                                // Without counterAllowed the attack prompt offers only the first
                                // answer, so the choice cannot be declined.
                                if (counterAllowed != 0) {
                                    board.drawText(g, "否", middleX, bottomY);
                                }
                                break;
                            case 5:
                                tmpStr = "不可进攻";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 6:
                                tmpStr = units[this.activeIndex].getName() + "的税收提高了" + Integer.toString(deltaA);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 7:
                                tmpStr = units[this.activeIndex].getName() + "的城防提高了" + Integer.toString(bonusA);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 8:
                                tmpStr = "获得资金" + Integer.toString(bonusB);
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                // deltaA and bonusA are negative after this action, so they are
                                // negated to print the loss as a positive number.
                                tmpStr = units[this.activeIndex].getName() + "的税收降低了" + Integer.toString(-deltaA);
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = units[this.activeIndex].getName() + "的城防降低了" + Integer.toString(-bonusA);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 9:
                                // Enemy-turn messages take names from activeGroup and activeSlot
                                // rather than the player's highlighted city.
                                tmpStr = Faction.commanderNames[activeGroup] + "军进攻" + units[activeSlot].getName();
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 10:
                                tmpStr = units[activeSlot].getName() + "的城防降低了" + bonusA;
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 11:
                                tmpStr = Faction.commanderNames[activeGroup] + "军夺得了" + units[activeSlot].getName();
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 12:
                            case 13:
                                tmpStr = Faction.commanderNames[lastNation] + "军灭亡了！";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 14:
                                tmpStr = Faction.commanderNames[activeGroup] + "军从" + units[defenderIndex].getName() + "进攻" + units[activeSlot].getName();
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 15:
                                // Blink: after the increment, text shows while animTick is 100 to
                                // 500 (five frames) and is hidden at 600 and 700; at 800 it
                                // resets, so the cycle is eight frames.
                                this.animTick += 100;
                                if (this.animTick <= 500) {
                                    tmpStr = Faction.commanderNames[this.activeGroup] + "军战略中";
                                    board.drawText(g, tmpStr, 15, y);
                                }
                                if (this.animTick == 800) {
                                    this.animTick = 0;
                                }
                                break;
                            case 16:
                                tmpStr = "是否结束本月战略?";
                                board.drawText(g, tmpStr, 15, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 18:
                                tmpStr = "对" + City.cityNames[this.activeIndex] + "使用计谋";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "需", 15, y);
                                g.setClip(30, y, 14, 14);
                                g.drawImage(coinIcon, -40, y, 0);
                                tmpStr = Integer.toString(costAmount);
                                board.drawText(g, tmpStr, 44, y);
                                // Actions 18, 19 and 28 place the second icon at x 88 with a
                                // different sheet offset, which moves the rest of the row 9 pixels
                                // right of the other prompts.
                                g.setClip(88, y, 14, 14);
                                g.drawImage(coinIcon, -80, y, 0);
                                board.drawText(g, "1", 102, y);
                                board.drawText(g, "确认吗?", 116, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 19:
                                tmpStr = "奇袭" + City.cityNames[this.activeIndex];
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "需", 15, y);
                                g.setClip(30, y, 14, 14);
                                g.drawImage(coinIcon, -40, y, 0);
                                tmpStr = Integer.toString(costAmount);
                                board.drawText(g, tmpStr, 44, y);
                                g.setClip(88, y, 14, 14);
                                g.drawImage(coinIcon, -80, y, 0);
                                board.drawText(g, "1", 102, y);
                                board.drawText(g, "确认吗?", 116, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 20:
                                tmpStr = units[activeSlot].getName() + "的城防只能降低到10";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "不可继续降低";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 21:
                                tmpStr = units[this.activeSlot].getName() + "的税收只能降低到10";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "不可继续降低";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 22:
                                tmpStr = "对" + units[this.activeSlot].getName() + "使用了计谋";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = units[this.activeSlot].getName() + "的城防降低了" + bonusA;
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 23:
                                tmpStr = "对" + units[this.activeSlot].getName() + "使用了奇袭";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 24:
                                tmpStr = units[this.activeIndex].getName() + "的税收最高只能到999";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "不可继续发展";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 25:
                                // The defence cap shown depends on the city's tier: 300 for tier
                                // 0, 500 for tier 1, and 999 for any higher tier.
                                byte sizeIndex = this.units[this.activeIndex].getTier();
                                int maxBonusA = 0;
                                if (sizeIndex == 0) {
                                    maxBonusA = 300;
                                }
                                else if (sizeIndex == 1) {
                                    maxBonusA = 500;
                                }
                                else {
                                    maxBonusA = 999;
                                }
                                tmpStr = City.sizeNames[sizeIndex] + "城市城防最高";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "最高只能到" + Integer.toString(maxBonusA);
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "不可继续巩固", 15, y);
                                break;
                            case 26:
                                tmpStr = "对" + City.cityNames[this.activeIndex] + "征宝会降低城防";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "确认吗?", 15, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 27:
                                tmpStr = "获得宝石" + Integer.toString(bonusC);
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                // bonusA holds a negative change here, so it is negated for
                                // display.
                                tmpStr = units[this.activeIndex].getName() + "的城防降低了" + Integer.toString(-bonusA);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 28:
                                tmpStr = "搜索" + City.cityNames[this.activeIndex];
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "需", 15, y);
                                g.setClip(30, y, 14, 14);
                                g.drawImage(coinIcon, -40, y, 0);
                                tmpStr = Integer.toString(costAmount);
                                board.drawText(g, tmpStr, 44, y);
                                g.setClip(88, y, 14, 14);
                                g.drawImage(coinIcon, -80, y, 0);
                                board.drawText(g, "1", 102, y);
                                board.drawText(g, "确认吗?", 116, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 29:
                                tmpStr = "搜索结束!";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "没找到任何有价值的东西!";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 30:
                                tmpStr = "找到山贼据点!";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "进入战斗!";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 31:
                                tmpStr = "找到山贼留下来的宝藏!";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "获得大量金币!";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 32:
                                tmpStr = "找到一个大箱子!";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "里面装着大量的升级宝石!";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                        }
                    }
                    break;
            }
        }

        //按钮绘制
        if (buttonA.visible) {
            switch (phase) {
                case 1:
                    buttonA.sprite.draw(g, cursor.x, cursor.y);
                    break;
                case 2:
                    if (action == 1 || action == 2 || action == 3 || action == 4 || action == 16 || action == 18 || action == 19 || action == 26 || action == 28) {
                        buttonA.sprite.draw(g, cursor.x, cursor.y);
                    }
                    break;
            }
        }

        // Each effect sprite is first positioned from its actor's posX and posY, then drawn around
        // the screen center.
        if (effectOne.visible) {
            effectOne.sprite.setPosition(effectOne.posX, effectOne.posY);
            effectOne.sprite.draw(g, Screen.screenWidth/2, Screen.screenHeight/2);
        }

        if (effectTwo.visible) {
            effectTwo.sprite.setPosition(effectTwo.posX, effectTwo.posY);
            effectTwo.sprite.draw(g, Screen.screenWidth/2, Screen.screenHeight/2);
        }

        if (bannerSprite.visible) {
            bannerSprite.sprite.setPosition(bannerSprite.posX, bannerSprite.posY);
            bannerSprite.sprite.draw(g, Screen.screenWidth/2, Screen.screenHeight/2);
        }

        if (bannerPanel.visible) {
            bannerPanel.sprite.draw(g, Layout.centerX, Layout.centerY);
            // Any non-zero posX adds the shared scrolling text; the buttonE indicator shows only
            // while lines remain below the current page.
            if (bannerPanel.posX != 0) {
                TextScroller.getInstance().render(g, 14, Layout.footerY, 0, 20);
                if (TextScroller.getInstance().scrollLine < TextScroller.getInstance().lineCount - TextScroller.getInstance().linesPerScreen) {
                    buttonE.sprite.setPosition(buttonE.posX, buttonE.posY);
                    buttonE.sprite.draw(g, Layout.halfWidth, Layout.halfHeight);
                }
            }
        }

        if (centerPanel.visible) {
            centerPanel.sprite.draw(g, Screen.screenWidth/2, Screen.screenHeight/2);
            // Centers the text horizontally by its widest line, and vertically within a 36-pixel
            // band starting at y=79; a 16-pixel font gives y = 79 + 10 = 89.
            if (centerPanel.posX == 1) {
                TextScroller.getInstance().render(g, (Screen.screenWidth - TextScroller.getInstance().maxWidth)/2, 79 + (36 - TextScroller.getInstance().font.getHeight())/2, 0, 20);
            }
        }
        if (backButton.visible) {
            backButton.sprite.draw(g, Screen.screenWidth >> 1, Screen.screenHeight >> 1);
            // Uses the same shared TextScroller as the banner and center panels, so these overlays
            // show whichever text was last loaded into it.
            TextScroller.getInstance().render(g, 8, 32, 0xffffff, 20);
        }
        // Drawn last so that the title screen covers everything else painted in this frame.
        if (phase == 12) {
            app.titleScreen.paint(g);
        }
    }

}
