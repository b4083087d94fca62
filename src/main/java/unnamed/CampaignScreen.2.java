/*
 * Runs the campaign map as a per-frame state machine. updateState first handles the current phase
 * (cursor input, menu choices, timed results, the computer groups' turns, dialogs), then plays the
 * buttonA, buttonC, actionPanel, bannerPanel and centerPanel sprites and reacts when their
 * animations end. A player turn moves the cursor over the cities in units, opens a menu whose
 * entry armyTypes[armyIndex] becomes an action code, charges costAmount to formations[activeGroup]
 * and shows a result. Computer groups instead pick growth or attacks along cityLinks. Fields such
 * as phase, action, actionPhase, activeIndex and the scripted pair counterAllowed/bribeCount carry
 * state from one frame to the next, so each call continues where the previous one stopped.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Campaign map screen: turn phases, city actions and the opponents' moves.
 */
public final class CampaignScreen implements Lifecycle {

    /**
     * Gives access to settings, sound, mapScreen, playerData, dialog results and screen switching;
     * updateState reaches all of these through it.
     */
    private GameManager app;
    /**
     * Static bound for the cursor: its x is kept within [9, screenWidth - 9] while the cursor
     * moves freely in phase 0.
     */
    public static int screenWidth;
    /**
     * Static lower bound for the cursor: its y is kept within [20, mapHeight] during free movement
     * in phase 0.
     */
    public static int mapHeight;
    /**
     * Source of every roll here. Most rolls take Math.abs of nextInt() and then a modulus, so a
     * roll of % 100 yields 0..99 and % 101 yields 0..100.
     */
    private Random random;
    private BitmapTextRenderer board;
    /**
     * Cities by index. The code treats units[i] and the city whose getNameIndex() is i as the same
     * city: member name indices are used directly to index both units and cityLinks.
     */
    private City[] units;
    /**
     * Adjacency lists: cityLinks[i] holds the indices of the cities bordering city i. The computer
     * turn walks it both ways, from its own cities to targets and from a chosen target back to its
     * own bordering cities.
     */
    private int[][] cityLinks;
    /**
     * One flag per faction kind (indexed by getFactionKind()). It is set the first time that
     * faction reaches actionPhase 6 in a round and cleared at the start of each round. While it is
     * set, that faction's target lists leave out cities whose kind is 0.
     */
    private boolean[] groupLocked = {false, false, false, false};
    /**
     * Per faction kind. Reset to 2 at each round start and decremented on every actionPhase 6
     * frame while above zero. Target candidates are only collected while it is above zero, so a
     * faction whose value reaches 0 finds no targets until the next round.
     */
    private int[] buttonState = {2, 2, 2, 2};
    /**
     * One Faction per group, indexed by activeGroup and by a city's getKind(). Group 0 is the one
     * whose turn goes through the input phases; every other group runs action 15 instead.
     */
    private Faction[] formations;
    /**
     * Index into formations of the group whose turn is running. phase 5 advances it with
     * nextGroup, and a wrap back to 0 counts as a new round.
     */
    private int activeGroup;
    /**
     * Index into units of the selected city, or -1 when none is selected. Several branches check
     * for -1, but those that read units[activeSlot] directly rely on a city having been selected.
     */
    private int activeSlot = -1;
    private int frameCounter = 0;
    private int lastTick = 0;
    /**
     * Menu entries for the open menu. The value at armyIndex, not the index itself, decides which
     * action the entry starts.
     */
    private int[] armyTypes;
    /**
     * Selected menu entry. Left and right input keep it within [0, armyTypes.length - 1]. It also
     * offsets the looping menu animation and the cursor's x on the HUD row.
     */
    private int armyIndex = 0;
    /**
     * Added to the player's weapon and armor levels to form the income threshold in computer
     * actionPhase 3.
     */
    private int level = 1;
    private int pendingIndex = 0;
    private int pendingValue = 0;
    private Image[] mapTiles;
    private Image backImage;
    private Image panelImage;
    /**
     * Its animation 2 works as a confirmation pulse. Input handlers start it with setPosition(2,
     * 1), and the buttonA block acts once its sprite reports isDone().
     */
    private Actor buttonA;
    /**
     * Panel whose animId shows which menu or result panel is up. Phases 1 and 2 compare it against
     * 2, 3, 7, 8, 9, 12, 13 and 14 to decide which step of the menu flow is running.
     */
    private Actor actionPanel;
    /**
     * Its animation finishing in phase 0 switches it to animation 1. phase 0 key G only starts
     * action 16 while it shows animation 1 or no city is selected.
     */
    private Actor buttonC;
    /**
     * Dialog banner. When delayActive is false, its text comes from
     * dialogTexts[counterAllowed][bestLevel]; otherwise getMessageText(delayFrames) supplies a
     * single message.
     */
    private Actor bannerPanel;
    /**
     * Centered message panel. It uses the same text sources as bannerPanel, and when it closes it
     * may start a follow-up chosen by delayFrames.
     */
    private Actor centerPanel;
    private Actor buttonE;
    /**
     * Map cursor. During menus it is also placed on the HUD row at Layout.hudY, and during
     * computer turns it slides to each target city.
     */
    private Point cursor;
    /**
     * Cursor x saved when action 16 starts, with homeY. The cursor is put back there when the
     * action ends or when no city is selected.
     */
    private int homeX;
    private int homeY;
    /**
     * Set through setDragging. When buttonA's confirmation pulse ends in phase 2, true carries out
     * the pending action and false backs out to the menu or the map.
     */
    private boolean dragging;
    /**
     * Pixels moved this frame, taken from timeStep(holdTime).
     */
    private int moveStep = 0;
    /**
     * Frames a direction has been held. It rises once per moving axis per frame and goes back to 0
     * on a frame with no handled key, so timeStep can grow the step while a key is held.
     */
    private int holdTime = 0;
    /**
     * Reset to 0 when a computer group's turn starts.
     */
    private int animTick;
    private Vector[] messageQueues;
    /**
     * Cleared whenever a result finishes or the screen is handed off.
     */
    private boolean messagesActive;
    /**
     * Round counter pair with barHeight. Each new round raises barHeight, and barWidth rises on
     * the round where barHeight becomes 13. When the pair is 308 and 12 at a round change, dialog
     * row 11 ends the campaign instead.
     */
    private int barWidth;
    private int barHeight;
    private Actor effectOne;
    private Actor effectTwo;
    private Actor bannerSprite;
    /**
     * Selected entry 0..4 of the in-game menu in phase 9; it wraps in both directions.
     */
    private int animFrame;
    /**
     * Static switch checked with debugMode and group 0's member count before startChapter(2, 2).
     * phase 13 also reads it when a dialog returns result 1.
     */
    public static boolean cityTipsEnabled = false;
    /**
     * Static switch that blocks the startChapter(2, 2) checks and changes how phase 13 treats
     * dialog result 2.
     */
    public static boolean debugMode = false;
    /**
     * Main state: 0 free cursor, 1 menu open, 2 action running (see action), 3 apply the confirmed
     * action, 4 short wait, 5 turn and round bookkeeping, 6 handed off, 7/8 text scrolling, 9
     * in-game menu, 10 banner dialog, 11 cursor returning, 12 info, 13 waiting for a dialog. Phase
     * 10 has no case of its own; the banner block drives it.
     */
    public int phase;
    /**
     * Tier examined by computer actionPhase 0. Each computer turn sets it to 2, and it counts down
     * to 0 as tiers find nothing to grow.
     */
    private int lastLevel;
    /**
     * Target city of the current action or attack. Player actions against another city copy
     * activeSlot into it; computer steps pick it from their target lists.
     */
    private int activeIndex = -1;
    /**
     * For computer attacks, a city of activeGroup that borders activeIndex. Its income is the
     * first term of the chance formula in action 14.
     */
    private int defenderIndex = -1;
    /**
     * Result of action 14's formula, clamped to 0..100, stored before startBattle runs.
     */
    private int attackChance = 0;
    /**
     * While true, phase 6 calls startBattle on every frame. Each hand-off through app.setScreen(2,
     * 0) clears it first.
     */
    private boolean autoAttack = false;
    /**
     * Set to true by each computer target pick, or to checkInputLock(activeIndex) when the
     * other-city menu opens. Menu entry 8 uses it to choose between paid action 4 and action 5.
     */
    private boolean inputLocked;
    /**
     * Code of the action that phase 2 or 3 is running. -1 means the actionPanel block has yet to
     * turn the chosen menu entry into a code.
     */
    private int action = -1;
    /**
     * Step inside the computer turn (action 15): 0 growth, 1 roll, 2/3 income growth, 4 to 10
     * target searches, 5 the opening wait, 6 moving the cursor to the chosen target.
     */
    private int actionPhase = -1;
    /**
     * Points that phase 3 deducts from the active faction. Before phase 3 starts, the buttonA
     * block checks that the faction's points minus this stay at or above zero.
     */
    private int costAmount = 0;
    /**
     * Income change applied by phase 3 for actions 1, 3 and 19. It keeps its previous value when
     * the city's size index is neither 0 nor 1.
     */
    private int bonusA = 0;
    /**
     * Capacity change applied by phase 3 for actions 2, 3, 18 and 26.
     */
    private int bonusB = 0;
    /**
     * Points gained by action 3: three times the city's income.
     */
    private int bonus = 0;
    /**
     * Map points added by action 26, from 0 to 5 depending on the city's capacity band.
     */
    private int bonusC = 0;
    private SaveData messageBox;
    /**
     * Row of dialogFrames and dialogTexts for the banner, and with bribeCount it marks scripted
     * steps. Rows 8, 10 and 11 end with app.setScreen(1, 0).
     */
    public int counterAllowed;
    /**
     * Step counter inside the script chosen by counterAllowed. It rises as scripted steps finish
     * and as a dialog row is exhausted, and resets to 0 whenever a new row starts.
     */
    public int bribeCount;
    /**
     * Entry within the dialog row counterAllowed. The banner advances it after each entry, and the
     * row ends once it reaches dialogFrames[counterAllowed].length.
     */
    public int bestLevel;
    /**
     * Message id passed to getMessageText while delayActive is set. It also selects follow-ups:
     * 10001 to 10004 close the banner into phase 4, and 400, 500 to 504 chain further messages,
     * dialogs or events when the center panel closes.
     */
    private int delayFrames;
    /**
     * Chooses between a single message (delayFrames) and a dialog row (counterAllowed/bestLevel)
     * as the panels' text source.
     */
    private boolean delayActive;
    /**
     * Only entry 0 is read here. It lets the opening dialog (row 0) start just once, on the first
     * phase 0 frame.
     */
    private boolean[] introShown = {false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * While true, updateState returns before doing anything, sprites included. It is set just
     * before each startEvent call.
     */
    private boolean eventActive;
    private boolean active = true;
    /**
     * Number of the current event. It is passed to startEvent, incremented and saved with
     * saveState(4) before each later event, and indexes colorsOwned for the one-time rewards.
     */
    private int filterMode;
    /**
     * One flag per filterMode, so each event's reward in action 17 or 13 is granted at most once.
     */
    private boolean[] colorsOwned = {false, false, false, false, false, false};
    /**
     * Shows the tip for the selected menu entry through setText(getTipText(...)).
     */
    private TextScroller animator;
    /**
     * Countdown shared by three uses: the scripted auto-confirm in phase 0, a value left from
     * closing the menu, and the banner's close delay. A banner that closes sets it to -10, so its
     * --waitTicks == 0 test cannot fire again until a positive value is stored.
     */
    private int waitTicks = 0;
    /**
     * Previous owner of the city just captured by action 10, or -1 when nothing was captured. The
     * value 4 is never used to index formations.
     */
    private int lastNation = -1;

    /**
     * Advances the screen by one frame. The phase switch runs first, so a phase it sets is already
     * seen by the sprite blocks that follow in the same call; those blocks, except bannerPanel and
     * centerPanel, are skipped while phase is 9.
     */
    public final void updateState() {
        // Returning here also stops every sprite, so the map stays frozen for the whole event.
        if (eventActive) {
            return;
        }
        // The label lets the nested computer-turn switch leave the whole phase switch in one step,
        // while the sprite blocks after it still run.
        phaseSwitch:
        switch (phase) {
            case 0:
                // The first phase 0 frame starts dialog row 0 in the banner before any input is
                // read; introShown[0] keeps this from happening again.
                if (!introShown[0]) {
                    introShown[0] = true;
                    actionPanel.visible = false;
                    buttonC.visible = false;
                    setBoardFlags(false, false);
                    counterAllowed = 0;
                    bestLevel = 0;
                    bribeCount = 0;
                    bannerPanel.visible = true;
                    bannerPanel.setPosition(0, 1);
                    delayActive = false;
                    // phase 10 has no case below. It only ends when the banner or center panel
                    // finishes its dialog and sets another phase.
                    phase = 10;
                    break;
                }
                // Input waits during scripted step 0/1 (which confirms on its own through
                // waitTicks), while buttonA's group is locked, and while buttonA's confirmation
                // pulse is still playing.
                if (counterAllowed == 0 && bribeCount == 1 || buttonA.groupLocked || buttonA.animId == 2) {
                    break;
                }
                // Direction keys A to D skip this block and reach the movement code below; every
                // other key is handled here.
                if (!GameConstants.isStateA() && !GameConstants.isStateB() && !GameConstants.isStateC()
                        && !GameConstants.isStateD()) {
                    if (GameConstants.isStateE()) {
                        // Confirming only works when buttonA is idle on animation 0 and a city is
                        // selected. The pulse's end in the buttonA block then opens the city menu
                        // (phase 1).
                        if (buttonA.animId == 0 && activeSlot != -1) {
                            GameScreen.clearKeys();
                            buttonA.setPosition(2, 1);
                            setBoardFlags(true, true);
                        }
                        break;
                    }
                    if (GameConstants.isStateF()) {
                        // open the in-game menu
                        GameScreen.clearKeys();
                        buttonC.visible = false;
                        phase = 9;
                        animFrame = 0;
                        effectOne.visible = true;
                        effectTwo.visible = true;
                        effectTwo.setPosition(1, -1);
                        bannerSprite.visible = true;
                        // bannerSprite frame 11 is shown while sound is on and frame 10 while it
                        // is off; phase 9's entry 1 switches between them.
                        if (app.settings.soundOn) {
                            bannerSprite.setPosition(11, -1);
                            break;
                        }
                        bannerSprite.setPosition(10, -1);
                        break;
                    }
                    if (GameConstants.isStateG()) {
                        GameScreen.clearKeys();
                        // Action 16 needs either no selected city or buttonC already on animation
                        // 1. The cursor is stored in homeX/homeY so phase 0 can restore it, and
                        // confirming 16 sets the group's rank to 0, which makes phase 5 pass the
                        // turn.
                        if (activeSlot != -1 && buttonC.animId != 1) {
                            break;
                        }
                        homeX = cursor.x;
                        homeY = cursor.y;
                        action = 16;
                        phase = 2;
                        setBoardFlags(false, true);
                        buttonC.visible = false;
                        actionPanel.visible = true;
                        actionPanel.setPosition(13, 1);
                        break;
                    }
                    // Key 51 starts the event for the current filterMode without incrementing it.
                    // eventActive then stops all updates.
                    if (GameConstants.isKeyPressed(51)) {
                        GameScreen.clearKeys();
                        eventActive = true;
                        startEvent(filterMode);
                        active = false;
                        break;
                    }
                    // A frame with no handled key resets holdTime, so the next movement starts
                    // again from timeStep(0), and puts buttonA back on its idle animation.
                    holdTime = 0;
                    GameScreen.clearKeys();
                    buttonA.setPosition(0, -1);
                    break;
                }
                // Each axis first moves by timeStep(holdTime) and is then clamped. Example: y = 25
                // with a step of 8 gives 17, which is then set to 20. The four tests are
                // independent, so two directions that hold together each move, and each raises
                // holdTime.
                if (GameConstants.isStateA() && cursor.y > 20) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(0, -moveStep);
                    if (cursor.y < 20) {
                        cursor.setPosition(cursor.x, 20);
                    }
                    releaseAim();
                }
                if (GameConstants.isStateB() && cursor.y < mapHeight) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(0, moveStep);
                    if (cursor.y > mapHeight) {
                        cursor.setPosition(cursor.x, mapHeight);
                    }
                    releaseAim();
                }
                if (GameConstants.isStateC() && cursor.x > 9) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(-moveStep, 0);
                    if (cursor.x < 9) {
                        cursor.setPosition(9, cursor.y);
                    }
                    releaseAim();
                }
                if (GameConstants.isStateD() && cursor.x < screenWidth - 9) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(moveStep, 0);
                    if (cursor.x > screenWidth - 9) {
                        cursor.setPosition(screenWidth - 9, cursor.y);
                    }
                    releaseAim();
                }
                break;
            // Menu open. actionPanel animation 3 is the menu shown for a city owned by group 0,
            // and animation 9 is the menu for any other city. Both only accept input while buttonA
            // is idle.
            case 1:
                if (!buttonA.groupLocked) {
                    if (actionPanel.animId == 3 && buttonA.animId == 0) {
                        if (GameConstants.isStateC()) {
                            GameScreen.clearKeys();
                            if (armyIndex > 0) {
                                armyIndex--;
                                // On this menu the cursor's x is 44 + armyIndex * 30; for example,
                                // entry 2 puts it at x = 104 on the HUD row.
                                cursor.setPosition(44 + armyIndex * 30, Layout.hudY);
                                animator.setText(getTipText(armyTypes[armyIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                        } else if (GameConstants.isStateD()) {
                            GameScreen.clearKeys();
                            if (armyIndex < armyTypes.length - 1) {
                                armyIndex++;
                                cursor.setPosition(44 + armyIndex * 30, Layout.hudY);
                                animator.setText(getTipText(armyTypes[armyIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                        } else if (GameConstants.isStateE()) {
                            GameScreen.clearKeys();
                            setBoardFlags(true, true);
                            buttonA.setPosition(2, 1);
                            // Confirming entries 2, 8 or 9 while group 0 holds exactly five
                            // cities, cityTipsEnabled is on and debugMode is off interrupts with
                            // startChapter(2, 2) and waits in phase 13. phase 5 applies the same
                            // test when a turn ends.
                            if ((armyTypes[armyIndex] == 2 || armyTypes[armyIndex] == 8 || armyTypes[armyIndex] == 9)
                                    && activeGroup == 0 && cityTipsEnabled && !debugMode
                                    && formations[0].getMemberCount() == 5) {
                                app.startChapter(2, 2);
                                phase = 13;
                            }
                        } else if (GameConstants.isStateG()) {
                            GameScreen.clearKeys();
                            setBoardFlags(false, true);
                            // Backing out plays closing animation 7. The actionPanel block returns
                            // to phase 0 once it ends.
                            actionPanel.setPosition(7, 1);
                        }
                    }
                    if (actionPanel.animId == 9 && buttonA.animId == 0) {
                        // On this menu the cursor's x is 29 plus the per-entry offset from
                        // Layout.levelYOffsets rather than a fixed spacing.
                        int[] offsets = Layout.levelYOffsets;
                        // Scripted step 0/2 pins the menu to entry 1 and ignores every other key.
                        // Once the center panel is hidden, confirming loads the fixed picks list
                        // and moves the script to step 3.
                        if (counterAllowed == 0 && bribeCount == 2) {
                            if (armyIndex != 1) {
                                armyIndex = 1;
                                cursor.setPosition(29 + offsets[armyIndex], Layout.hudY);
                                animator.setText(getTipText(armyTypes[armyIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                            if (!centerPanel.visible && GameConstants.isStateE()) {
                                GameScreen.clearKeys();
                                setBoardFlags(true, true);
                                buttonA.setPosition(2, 1);
                                int[] picks = {7, 8, 9, 10, 11, 13};
                                app.mapScreen.loadCart(picks);
                                bribeCount++;
                            }
                            break;
                        }
                        if (GameConstants.isStateC()) {
                            GameScreen.clearKeys();
                            if (armyIndex > 0) {
                                armyIndex--;
                                cursor.setPosition(29 + offsets[armyIndex], Layout.hudY);
                                animator.setText(getTipText(armyTypes[armyIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                            break;
                        }
                        if (GameConstants.isStateD()) {
                            GameScreen.clearKeys();
                            if (armyIndex < armyTypes.length - 1) {
                                armyIndex++;
                                cursor.setPosition(29 + offsets[armyIndex], Layout.hudY);
                                animator.setText(getTipText(armyTypes[armyIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                            break;
                        }
                        if (GameConstants.isStateE()) {
                            GameScreen.clearKeys();
                            setBoardFlags(true, true);
                            buttonA.setPosition(2, 1);
                            // This is the negation of the startChapter(2, 2) test used by the
                            // other menu, so the interruption happens under the same conditions
                            // here.
                            if (armyTypes[armyIndex] != 2 && armyTypes[armyIndex] != 8 && armyTypes[armyIndex] != 9
                                    || activeGroup != 0 || !cityTipsEnabled || debugMode
                                    || formations[0].getMemberCount() != 5) {
                                break;
                            }
                            app.startChapter(2, 2);
                            phase = 13;
                            break;
                        }
                        if (GameConstants.isStateG()) {
                            GameScreen.clearKeys();
                            setBoardFlags(false, true);
                            // Backing out of this menu plays closing animation 12 instead of 7.
                            actionPanel.setPosition(12, 1);
                        }
                    }
                }
                break;
            case 2:
                // Action handling waits for the looping panel 14 that the actionPanel block
                // switches to after animation 13, and for buttonA to be idle.
                if (!buttonA.groupLocked && actionPanel.animId == 14 && buttonA.animId == 0) {
                    // Scripted step 0/3 with action 4 accepts only E or F, and both confirm, since
                    // dragging stays as it was when action 4 was set up.
                    if (counterAllowed == 0 && action == 4 && bribeCount == 3) {
                        if (!GameConstants.isStateE() && !GameConstants.isStateF()) {
                            break;
                        }
                        GameScreen.clearKeys();
                        buttonA.setPosition(2, 1);
                        setBoardFlags(true, true);
                        bribeCount++;
                        break;
                    }
                    // The first group holds result codes that just wait for tickTimerOrEnd and
                    // then finish. The second group holds pending purchases that wait for a
                    // confirm or cancel key.
                    switch (action) {
                        case 0:
                        case 6:
                        case 7:
                        case 8:
                        case 20:
                        case 21:
                        case 22:
                        case 24:
                        case 25:
                        case 27:
                            if (tickTimerOrEnd()) {
                                phase = 4;
                                buttonC.visible = false;
                                actionPanel.visible = false;
                                setBoardFlags(true, true);
                                setTimerTarget(5);
                                messagesActive = false;
                                // Results that came from the selected city focus
                                // units[activeSlot]; codes 20, 21 and 22 reach the second branch
                                // and focus units[activeIndex].
                                if (action == 0 || action == 6 || action == 7 || action == 8 || action == 24
                                        || action == 25 || action == 27) {
                                    cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                                } else if (action >= 20 && action <= 24) {
                                    cursor.setPosition(units[activeIndex].getWidth2(), units[activeIndex].getArea());
                                }
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 16:
                        case 18:
                        case 19:
                        case 26:
                        case 28:
                            // C and F pick confirm, D and G pick cancel, and E keeps the current
                            // choice, which the menu set up as confirm. E, F and G also start
                            // buttonA's pulse; its end in the buttonA block reads dragging and
                            // either carries out or abandons the action.
                            if (GameConstants.isStateC()) {
                                GameScreen.clearKeys();
                                setDragging(true);
                                break;
                            }
                            if (GameConstants.isStateD()) {
                                GameScreen.clearKeys();
                                setDragging(false);
                                break;
                            }
                            if (GameConstants.isStateE()) {
                                GameScreen.clearKeys();
                                buttonA.setPosition(2, 1);
                                setBoardFlags(true, true);
                                break;
                            }
                            if (GameConstants.isStateF()) {
                                GameScreen.clearKeys();
                                setDragging(true);
                                buttonA.setPosition(2, 1);
                                setBoardFlags(true, true);
                                break;
                            }
                            if (GameConstants.isStateG()) {
                                GameScreen.clearKeys();
                                setDragging(false);
                                buttonA.setPosition(2, 1);
                                setBoardFlags(true, true);
                            }
                            break;
                        // Result of entry 8 when inputLocked was false: it hides the panels and
                        // starts dialog row 12 instead of an action.
                        case 5:
                            if (tickTimerOrEnd()) {
                                actionPanel.visible = false;
                                buttonC.visible = false;
                                setBoardFlags(false, false);
                                messagesActive = false;
                                counterAllowed = 12;
                                bestLevel = 0;
                                bribeCount = 0;
                                delayActive = false;
                                bannerPanel.visible = true;
                                bannerPanel.setPosition(0, 1);
                                phase = 10;
                            }
                            break;
                        case 9:
                            // Result of action 4: the screen is handed off with opponent 0. phase
                            // 6 stays set until that other screen returns.
                            if (tickTimerOrEnd()) {
                                messagesActive = false;
                                buttonC.visible = false;
                                actionPanel.visible = false;
                                phase = 6;
                                autoAttack = false;
                                app.setOpponent(0);
                                app.setScreen(2, 0);
                            }
                            break;
                        case 10:
                            // A target whose capacity has dropped to 0 is captured; any other
                            // target leaves lastNation at -1.
                            if (tickTimerOrEnd()) {
                                boolean captured = false;
                                if (units[activeIndex].getCapacity() == 0) {
                                    captured = true;
                                    int previousOwner = units[activeIndex].getKind();
                                    // The size is read before the capacity is reset so that the
                                    // group-wide bonus below still knows which kind of city
                                    // changed hands.
                                    boolean largeCity = false;
                                    if (units[activeIndex].getSizeIndex() == 1) {
                                        largeCity = true;
                                    }
                                    lastNation = previousOwner;
                                    if (previousOwner != 4) {
                                        // The city leaves its old owner's list before the penalty
                                        // loop below runs, so the captured city itself is not
                                        // reduced.
                                        formations[previousOwner].removeMember(units[activeIndex]);
                                    }
                                    units[activeIndex].setKind((byte) activeGroup);
                                    // A captured city restarts with fixed values: size 0 gets
                                    // capacity 500 (2500 during scripted step 3/1) and income
                                    // -100, and size 1 gets capacity 1000 and income -50.
                                    if (units[activeIndex].getSizeIndex() == 0) {
                                        if (counterAllowed == 3 && bribeCount == 1) {
                                            units[activeIndex].setCapacity(2500);
                                            units[activeIndex].addIncome(-100);
                                        } else {
                                            units[activeIndex].setCapacity(500);
                                            units[activeIndex].addIncome(-100);
                                        }
                                    } else if (units[activeIndex].getSizeIndex() == 1) {
                                        units[activeIndex].setCapacity(1000);
                                        units[activeIndex].addIncome(-50);
                                    }
                                    formations[activeGroup].addMember(units[activeIndex]);
                                    // Taking a size 1 city gives every member of the new owner
                                    // +100 capacity, the captured city included because it was
                                    // just added, and gives every remaining member of the old
                                    // owner -100.
                                    if (largeCity) {
                                        for (int i = 0; i < formations[activeGroup].getMemberCount(); i++) {
                                            formations[activeGroup].getMember(i).addCapacity(100);
                                        }
                                        if (previousOwner != 4) {
                                            for (int i = 0; i < formations[previousOwner].getMemberCount(); i++) {
                                                formations[previousOwner].getMember(i).addCapacity(-100);
                                            }
                                        }
                                    }
                                } else {
                                    lastNation = -1;
                                }
                                // A capture shows action 11 after 30 ticks. Otherwise group 0 gets
                                // a short phase 4 wait, and other groups go straight to phase 5.
                                if (captured) {
                                    buttonC.visible = false;
                                    action = 11;
                                    setBoardFlags(true, false);
                                    setTimerTarget(30);
                                } else if (activeGroup == 0) {
                                    phase = 4;
                                    buttonC.visible = false;
                                    actionPanel.visible = false;
                                    setBoardFlags(true, true);
                                    setTimerTarget(5);
                                } else {
                                    phase = 5;
                                }
                                // After every attack by group 0, all five save slots are written
                                // so a reload cannot undo the result.
                                if (activeGroup == 0) {
                                    saveState(1);
                                    saveState(2);
                                    saveState(3);
                                    saveState(4);
                                    saveState(5);
                                }
                            }
                            break;
                        case 11:
                            if (tickTimerOrEnd()) {
                                // If the capture emptied the old owner: losing group 0 leads to
                                // action 12, whose dialog row 10 ends the campaign, and losing any
                                // other group leads to action 13.
                                if (lastNation != -1 && lastNation != 4
                                        && formations[lastNation].getMemberCount() == 0) {
                                    if (lastNation == 0) {
                                        buttonC.visible = false;
                                        action = 12;
                                        setBoardFlags(false, false);
                                        setTimerTarget(30);
                                        break;
                                    }
                                    buttonC.visible = false;
                                    action = 13;
                                    setBoardFlags(false, false);
                                    setTimerTarget(30);
                                    break;
                                }
                                // Group 0 moves on to action 17, which grants capture rewards
                                // while the center panel is hidden.
                                if (activeGroup == 0) {
                                    action = 17;
                                    buttonC.visible = false;
                                    actionPanel.visible = false;
                                    break;
                                }
                                buttonC.visible = false;
                                phase = 5;
                            }
                            break;
                        case 12:
                            // Dialog row 10 is one of the rows (8, 10, 11) after which the banner
                            // block calls app.setScreen(1, 0).
                            if (tickTimerOrEnd()) {
                                actionPanel.visible = false;
                                buttonC.visible = false;
                                setBoardFlags(false, false);
                                counterAllowed = 10;
                                bestLevel = 0;
                                bribeCount = 0;
                                bannerPanel.visible = true;
                                bannerPanel.setPosition(0, 1);
                                delayActive = false;
                                phase = 10;
                            }
                            break;
                        case 13:
                            if (tickTimerOrEnd()) {
                                // The emptied group is marked defeated before the checks below, so
                                // it already counts toward the all-rivals-defeated test.
                                formations[lastNation].setDefeated(true);
                                if (activeGroup == 0) {
                                    // The campaign goes on while group 0 lacks some city and at
                                    // least one of groups 1 to 3 is still undefeated; otherwise
                                    // the else path starts the final row 8.
                                    if (formations[activeGroup].getMemberCount() != units.length
                                            && (!formations[1].isDefeated() || !formations[2].isDefeated()
                                                    || !formations[3].isDefeated())) {
                                        if (lastNation == 2) {
                                            actionPanel.visible = false;
                                            buttonC.visible = false;
                                            setBoardFlags(false, false);
                                            // Defeating group 2 by taking city 14 while event 2
                                            // runs grants the reward once. delayFrames 502 then
                                            // opens dialog row 5 when the center panel closes, the
                                            // same row the plain path starts.
                                            if (units[activeIndex].getNameIndex() == 14 && filterMode == 2
                                                    && !colorsOwned[filterMode]) {
                                                colorsOwned[filterMode] = true;
                                                setCoins(5000);
                                                app.mapScreen.setPoints(app.mapScreen.points + 20);
                                                centerPanel.visible = true;
                                                delayActive = true;
                                                // delayFrames is 500 + filterMode. When the center
                                                // panel closes, 500, 501 and 503 start the next
                                                // event, while 502 and 504 start dialog rows 5 and
                                                // 7.
                                                delayFrames = 500 + filterMode;
                                                centerPanel.setPosition(0, 1);
                                            } else {
                                                counterAllowed = 5;
                                                bestLevel = 0;
                                                bribeCount = 0;
                                                bannerPanel.visible = true;
                                                bannerPanel.setPosition(0, 1);
                                                delayActive = false;
                                            }
                                            phase = 10;
                                            break;
                                        }
                                        // Defeating group 3 works like group 2, with event 4
                                        // (delayFrames 504, then row 7) or dialog row 7 directly.
                                        if (lastNation == 3) {
                                            actionPanel.visible = false;
                                            buttonC.visible = false;
                                            setBoardFlags(false, false);
                                            if (units[activeIndex].getNameIndex() == 14 && filterMode == 4
                                                    && !colorsOwned[filterMode]) {
                                                colorsOwned[filterMode] = true;
                                                setCoins(5000);
                                                app.mapScreen.setPoints(app.mapScreen.points + 20);
                                                centerPanel.visible = true;
                                                delayActive = true;
                                                delayFrames = 500 + filterMode;
                                                centerPanel.setPosition(0, 1);
                                            } else {
                                                counterAllowed = 7;
                                                bestLevel = 0;
                                                bribeCount = 0;
                                                bannerPanel.visible = true;
                                                bannerPanel.setPosition(0, 1);
                                                delayActive = false;
                                            }
                                            phase = 10;
                                        }
                                        break;
                                    }
                                    // every city taken or every rival defeated
                                    actionPanel.visible = false;
                                    buttonC.visible = false;
                                    setBoardFlags(false, false);
                                    counterAllowed = 8;
                                    bestLevel = 0;
                                    bribeCount = 0;
                                    delayActive = false;
                                    // Row 8 opens in the center panel with entry 0. When that
                                    // panel closes, the banner takes over from entry 1, and the
                                    // end of row 8 calls app.setScreen(1, 0).
                                    centerPanel.visible = true;
                                    centerPanel.setPosition(0, 1);
                                    phase = 10;
                                    break;
                                }
                                // A computer group emptying a rival just continues its own turn.
                                phase = 5;
                            }
                            break;
                        case 14:
                            if (tickTimerOrEnd()) {
                                // A computer attack on a city of kind 0 is handed off to another
                                // screen with opponent 2. Attacks between other groups are
                                // resolved here by startBattle with a computed chance.
                                if (units[activeIndex].getKind() == 0) {
                                    messagesActive = false;
                                    buttonC.visible = false;
                                    actionPanel.visible = false;
                                    phase = 6;
                                    autoAttack = false;
                                    app.setOpponent(2);
                                    app.setScreen(2, 0);
                                    break;
                                }
                                messagesActive = false;
                                // Example: defenderIndex income 300 and target income 200 give 100
                                // / 5 = 20, plus a roll of 0..30, plus 35, so 55 to 85 before
                                // clamping to 0..100.
                                int chance = (units[defenderIndex].getIncome() - units[activeIndex].getIncome()) / 5
                                        + Math.abs(random.nextInt() % 31) + 35;
                                if (chance > 100) {
                                    chance = 100;
                                } else if (chance < 0) {
                                    chance = 0;
                                }
                                attackChance = chance;
                                startBattle();
                            }
                            break;
                        case 15:
                            // computer faction's turn
                            switch (actionPhase) {
                                case 0: {
                                    // The group's size picks a row of limits: 9 or more members
                                    // use row 0, 5 to 8 use row 2, 2 to 4 use row 1, and 1 uses
                                    // row 3. Example: 6 members at lastLevel 2 give a limit of
                                    // 500.
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    int[][] limits = {{200, 300, 400}, {300, 500, 700}, {200, 400, 500},
                                            {300, 500, 999}};
                                    int row = 0;
                                    if (memberCount >= 9) {
                                        row = 0;
                                    } else if (memberCount >= 5) {
                                        row = 2;
                                    } else if (memberCount >= 2) {
                                        row = 1;
                                    } else if (memberCount >= 1) {
                                        row = 3;
                                    }
                                    int limit = limits[row][lastLevel];
                                    // The first member of tier lastLevel whose capacity is below
                                    // the limit grows, and the turn moves to phase 5. If the scan
                                    // ends without growth, the next frame retries with a lower
                                    // tier, and after tier 0 the step moves to actionPhase 1, so
                                    // this can take three frames.
                                    for (int i = 0; i < memberCount; i++) {
                                        City member = formations[activeGroup].getMember(i);
                                        if (member.getTier() == lastLevel && member.getCapacity() < limit) {
                                            member.growCapacity();
                                            formations[activeGroup].decayRank();
                                            phase = 5;
                                            break phaseSwitch;
                                        }
                                        if (i == memberCount - 1) {
                                            if (lastLevel == 2) {
                                                lastLevel = 1;
                                            } else if (lastLevel == 1) {
                                                lastLevel = 0;
                                            } else if (lastLevel == 0) {
                                                actionPhase = 1;
                                            }
                                        }
                                    }
                                    break phaseSwitch;
                                }
                                case 1: {
                                    // Out of 0..99, rolls 0 to 24 (25%) go to income growth of a
                                    // top earner, 25 to 94 (70%) to the weakest-city check, and 95
                                    // to 99 (5%) straight to attacks.
                                    int roll = Math.abs(random.nextInt()) % 100;
                                    if (roll <= 24) {
                                        actionPhase = 2;
                                        break phaseSwitch;
                                    }
                                    if (roll <= 94) {
                                        actionPhase = 3;
                                        break phaseSwitch;
                                    }
                                    actionPhase = 4;
                                    break phaseSwitch;
                                }
                                case 2: {
                                    Vector candidates = new Vector(2, 2);
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    // Member 0 is the starting best but is never added to the
                                    // candidates. If it alone has the top income, or the group has
                                    // one member, the list stays empty and the step falls to
                                    // actionPhase 4; ties with the current best are added, and a
                                    // new best clears the list.
                                    City best = formations[activeGroup].getMember(0);
                                    for (int i = 1; i < memberCount; i++) {
                                        City member = formations[activeGroup].getMember(i);
                                        if (best.getIncome() < member.getIncome()) {
                                            best = member;
                                            candidates.removeAllElements();
                                            candidates.addElement(member);
                                        } else if (best.getIncome() == member.getIncome()) {
                                            candidates.addElement(member);
                                        }
                                    }
                                    if (candidates.size() > 0) {
                                        ((City) candidates.elementAt(Math.abs(random.nextInt()) % candidates.size()))
                                                .growIncome();
                                        formations[activeGroup].decayRank();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    actionPhase = 4;
                                    break phaseSwitch;
                                }
                                case 3: {
                                    Vector candidates = new Vector(2, 2);
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    // The candidates are the members tied at the lowest income,
                                    // found the same way, starting from member 0.
                                    City weakest = formations[activeGroup].getMember(0);
                                    for (int i = 1; i < memberCount; i++) {
                                        City member = formations[activeGroup].getMember(i);
                                        if (weakest.getIncome() > member.getIncome()) {
                                            weakest = member;
                                            candidates.removeAllElements();
                                            candidates.addElement(member);
                                        } else if (weakest.getIncome() == member.getIncome()) {
                                            candidates.addElement(member);
                                        }
                                    }
                                    // An empty list means member 0 alone has the lowest income, so
                                    // it grows without the threshold check below.
                                    if (candidates.size() == 0) {
                                        weakest.growIncome();
                                        formations[activeGroup].decayRank();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    // Income below 10 * (weaponLevel + level + armorLevel) / 3
                                    // qualifies for growth. Example: 3, 1 and 5 give a threshold
                                    // of 30, and otherwise the step moves on to attacks.
                                    if (weakest.getIncome() < 10 * (app.playerData.weaponLevel + level
                                            + app.playerData.armorLevel) / 3) {
                                        ((City) candidates.elementAt(Math.abs(random.nextInt()) % candidates.size()))
                                                .growIncome();
                                        formations[activeGroup].decayRank();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    actionPhase = 4;
                                    break phaseSwitch;
                                }
                                case 4: {
                                    Vector candidates = new Vector(2, 2);
                                    Vector neighbours = new Vector(2, 2);
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    // scripted attacks of the tutorial chapter
                                    if (counterAllowed == 4 && bribeCount == 2
                                            && formations[activeGroup].getFactionKind() == 2) {
                                        bribeCount++;
                                        activeIndex = 13;
                                        units[activeIndex].setCapacity(0);
                                        for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                            if (units[cityLinks[activeIndex][i]].getKind() == activeGroup) {
                                                neighbours.addElement(new Integer(cityLinks[activeIndex][i]));
                                            }
                                        }
                                        defenderIndex = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                                % neighbours.size())).intValue();
                                        inputLocked = true;
                                        rebuildPaths();
                                        actionPhase = 6;
                                        // When the cursor already sits on the target, the 16-tick
                                        // wait starts here, because actionPhase 6 only starts it
                                        // when the cursor arrives.
                                        if (cursor.x == units[activeIndex].getWidth2()
                                                && cursor.y == units[activeIndex].getArea()) {
                                            setTimerTarget(16);
                                            setBoardFlags(true, false);
                                            break phaseSwitch;
                                        }
                                        setBoardFlags(false, false);
                                        break phaseSwitch;
                                    }
                                    if (counterAllowed == 4 && bribeCount == 3
                                            && formations[activeGroup].getFactionKind() == 2) {
                                        bribeCount++;
                                        activeIndex = 9;
                                        units[activeIndex].setCapacity(0);
                                        for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                            if (units[cityLinks[activeIndex][i]].getKind() == activeGroup) {
                                                neighbours.addElement(new Integer(cityLinks[activeIndex][i]));
                                            }
                                        }
                                        defenderIndex = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                                % neighbours.size())).intValue();
                                        inputLocked = true;
                                        rebuildPaths();
                                        actionPhase = 6;
                                        if (cursor.x == units[activeIndex].getWidth2()
                                                && cursor.y == units[activeIndex].getArea()) {
                                            setTimerTarget(16);
                                            setBoardFlags(true, false);
                                            break phaseSwitch;
                                        }
                                        setBoardFlags(false, false);
                                        break phaseSwitch;
                                    }
                                    if (counterAllowed == 4 && bribeCount == 4
                                            && formations[activeGroup].getFactionKind() == 2) {
                                        bribeCount++;
                                        activeIndex = 16;
                                        units[activeIndex].setCapacity(0);
                                        for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                            if (units[cityLinks[activeIndex][i]].getKind() == activeGroup) {
                                                neighbours.addElement(new Integer(cityLinks[activeIndex][i]));
                                            }
                                        }
                                        defenderIndex = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                                % neighbours.size())).intValue();
                                        inputLocked = true;
                                        rebuildPaths();
                                        actionPhase = 6;
                                        // Unlike the two scripted steps before it, this one also
                                        // calls decayRank.
                                        formations[activeGroup].decayRank();
                                        if (cursor.x == units[activeIndex].getWidth2()
                                                && cursor.y == units[activeIndex].getArea()) {
                                            setTimerTarget(16);
                                            setBoardFlags(true, false);
                                            break phaseSwitch;
                                        }
                                        setBoardFlags(false, false);
                                        break phaseSwitch;
                                    }
                                    // empty neighbouring cities
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = formations[activeGroup].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            if (units[cityLinks[from][j]].getCapacity() == 0
                                                    && units[cityLinks[from][j]].getKind() != activeGroup) {
                                                // After this faction's first move of the round,
                                                // cities of kind 0 are left out. Every target search
                                                // also requires this faction's buttonState above 0.
                                                if (groupLocked[formations[activeGroup].getFactionKind()]) {
                                                    if (units[cityLinks[from][j]].getKind() != 0
                                                            && buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                        candidates.addElement(new Integer(cityLinks[from][j]));
                                                    }
                                                } else if (buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                    candidates.addElement(new Integer(cityLinks[from][j]));
                                                }
                                            }
                                        }
                                    }
                                    if (candidates.size() == 0) {
                                        actionPhase = 7;
                                        break phaseSwitch;
                                    }
                                    activeIndex = ((Integer) candidates.elementAt(Math.abs(random.nextInt())
                                            % candidates.size())).intValue();
                                    for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                        if (units[cityLinks[activeIndex][i]].getKind() == activeGroup) {
                                            neighbours.addElement(new Integer(cityLinks[activeIndex][i]));
                                        }
                                    }
                                    // The target borders at least one member, so this list of
                                    // bordering cities owned by activeGroup is never empty.
                                    defenderIndex = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                            % neighbours.size())).intValue();
                                    inputLocked = true;
                                    // From here every target search ends the same way: actionPhase
                                    // 6 slides the cursor to the target, and decayRank uses up one
                                    // move.
                                    rebuildPaths();
                                    actionPhase = 6;
                                    formations[activeGroup].decayRank();
                                    if (cursor.x == units[activeIndex].getWidth2()
                                            && cursor.y == units[activeIndex].getArea()) {
                                        setTimerTarget(16);
                                        setBoardFlags(true, false);
                                        break phaseSwitch;
                                    }
                                    setBoardFlags(false, false);
                                    break phaseSwitch;
                                }
                                case 5:
                                    // The wait started by setTimerTarget(24) at the start of the
                                    // turn has to pass before growth is tried.
                                    if (tickTimer()) {
                                        actionPhase = 0;
                                    }
                                    break phaseSwitch;
                                case 6:
                                    // move the cursor to the target city
                                    if (!groupLocked[formations[activeGroup].getFactionKind()]) {
                                        groupLocked[formations[activeGroup].getFactionKind()] = true;
                                    }
                                    if (buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                        buttonState[formations[activeGroup].getFactionKind()]--;
                                    }
                                    // On arrival, the 16-tick wait started on the arrival frame
                                    // has to pass before action 14 shows panel 14 and resolves the
                                    // attack.
                                    if (cursor.x == units[activeIndex].getWidth2()
                                            && cursor.y == units[activeIndex].getArea()) {
                                        if (tickTimer()) {
                                            action = 14;
                                            setTimerTarget(30);
                                            buttonC.visible = false;
                                            actionPanel.visible = true;
                                            actionPanel.setPosition(14, -1);
                                        }
                                        break phaseSwitch;
                                    }
                                    // Each axis moves 16 px per frame and is clamped at the
                                    // target. Example: x 10 toward 45 goes 26, 42, 45, arriving on
                                    // the third frame.
                                    if (cursor.x < units[activeIndex].getWidth2()) {
                                        cursor.x = cursor.x + 16;
                                        if (cursor.x > units[activeIndex].getWidth2()) {
                                            cursor.x = units[activeIndex].getWidth2();
                                        }
                                    } else if (cursor.x > units[activeIndex].getWidth2()) {
                                        cursor.x = cursor.x - 16;
                                        if (cursor.x < units[activeIndex].getWidth2()) {
                                            cursor.x = units[activeIndex].getWidth2();
                                        }
                                    }
                                    if (cursor.y < units[activeIndex].getArea()) {
                                        cursor.y = cursor.y + 16;
                                        if (cursor.y > units[activeIndex].getArea()) {
                                            cursor.y = units[activeIndex].getArea();
                                        }
                                    } else if (cursor.y > units[activeIndex].getArea()) {
                                        cursor.y = cursor.y - 16;
                                        if (cursor.y < units[activeIndex].getArea()) {
                                            cursor.y = units[activeIndex].getArea();
                                        }
                                    }
                                    if (cursor.x == units[activeIndex].getWidth2()
                                            && cursor.y == units[activeIndex].getArea()) {
                                        setTimerTarget(16);
                                        setBoardFlags(true, false);
                                    }
                                    MapView.getInstance().refresh();
                                    break phaseSwitch;
                                case 7: {
                                    Vector targets = new Vector(2, 2);
                                    Vector sources = new Vector(2, 2);
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    // A pair qualifies when (own income - target income) / 5 + 50
                                    // exceeds the target's capacity. Example: incomes 300 and 100
                                    // give 90, so any capacity below 90 qualifies.
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = formations[activeGroup].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            if (units[to].getKind() != activeGroup
                                                    && (units[from].getIncome() - units[to].getIncome()) / 5 + 50
                                                            > units[to].getCapacity()) {
                                                Integer target = new Integer(to);
                                                if (!targets.contains(target)) {
                                                    if (groupLocked[formations[activeGroup].getFactionKind()]) {
                                                        if (units[target.intValue()].getKind() != 0
                                                                && buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                            targets.addElement(target);
                                                        }
                                                    } else if (buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                        targets.addElement(target);
                                                    }
                                                }
                                                // Sources are recorded for every qualifying pair,
                                                // even when the filter left the target out, so the
                                                // attacking city only needs to border the chosen
                                                // target and have qualified against some target.
                                                Integer source = new Integer(from);
                                                if (!sources.contains(source)) {
                                                    sources.addElement(source);
                                                }
                                            }
                                        }
                                    }
                                    if (targets.size() == 0) {
                                        actionPhase = 8;
                                        break phaseSwitch;
                                    }
                                    activeIndex = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[activeIndex][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    // The chosen target always has at least one qualifying
                                    // bordering member in sources, so this pick has something to
                                    // choose from.
                                    defenderIndex = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    formations[activeGroup].decayRank();
                                    if (cursor.x == units[activeIndex].getWidth2()
                                            && cursor.y == units[activeIndex].getArea()) {
                                        setTimerTarget(16);
                                        setBoardFlags(true, false);
                                        break phaseSwitch;
                                    }
                                    setBoardFlags(false, false);
                                    break phaseSwitch;
                                }
                                case 8: {
                                    Vector targets = new Vector(2, 2);
                                    Vector sources = new Vector(2, 2);
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = formations[activeGroup].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            // Same test scaled by rank - 1. Example: an advantage
                                            // of 90 with rank 3 gives 180; at rank 1 the product
                                            // is 0, so only a negative capacity could qualify.
                                            if (units[to].getKind() != activeGroup
                                                    && ((units[from].getIncome() - units[to].getIncome()) / 5 + 50)
                                                            * (formations[activeGroup].getRank() - 1)
                                                            > units[to].getCapacity()) {
                                                Integer target = new Integer(to);
                                                if (!targets.contains(target)) {
                                                    if (groupLocked[formations[activeGroup].getFactionKind()]) {
                                                        if (units[target.intValue()].getKind() != 0
                                                                && buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                            targets.addElement(target);
                                                        }
                                                    } else if (buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                        targets.addElement(target);
                                                    }
                                                }
                                                Integer source = new Integer(from);
                                                if (!sources.contains(source)) {
                                                    sources.addElement(source);
                                                }
                                            }
                                        }
                                    }
                                    if (targets.size() == 0) {
                                        actionPhase = 9;
                                        break phaseSwitch;
                                    }
                                    activeIndex = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[activeIndex][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    defenderIndex = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    formations[activeGroup].decayRank();
                                    if (cursor.x == units[activeIndex].getWidth2()
                                            && cursor.y == units[activeIndex].getArea()) {
                                        setTimerTarget(16);
                                        setBoardFlags(true, false);
                                        break phaseSwitch;
                                    }
                                    setBoardFlags(false, false);
                                    break phaseSwitch;
                                }
                                case 9: {
                                    Vector targets = new Vector(2, 2);
                                    Vector sources = new Vector(2, 2);
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = formations[activeGroup].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            // Same test scaled by the full rank, so an advantage
                                            // of 90 with rank 3 gives 270, the widest search
                                            // before the fallback.
                                            if (units[to].getKind() != activeGroup
                                                    && ((units[from].getIncome() - units[to].getIncome()) / 5 + 50)
                                                            * formations[activeGroup].getRank()
                                                            > units[to].getCapacity()) {
                                                Integer target = new Integer(to);
                                                if (!targets.contains(target)) {
                                                    if (groupLocked[formations[activeGroup].getFactionKind()]) {
                                                        if (units[target.intValue()].getKind() != 0
                                                                && buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                            targets.addElement(target);
                                                        }
                                                    } else if (buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                        targets.addElement(target);
                                                    }
                                                }
                                                Integer source = new Integer(from);
                                                if (!sources.contains(source)) {
                                                    sources.addElement(source);
                                                }
                                            }
                                        }
                                    }
                                    if (targets.size() == 0) {
                                        actionPhase = 10;
                                        break phaseSwitch;
                                    }
                                    activeIndex = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[activeIndex][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    defenderIndex = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    formations[activeGroup].decayRank();
                                    if (cursor.x == units[activeIndex].getWidth2()
                                            && cursor.y == units[activeIndex].getArea()) {
                                        setTimerTarget(16);
                                        setBoardFlags(true, false);
                                        break phaseSwitch;
                                    }
                                    setBoardFlags(false, false);
                                    break phaseSwitch;
                                }
                                case 10: {
                                    // attack where the advantage is largest
                                    Vector targets = new Vector(2, 2);
                                    Vector sources = new Vector(2, 2);
                                    // Keeps only the pairs with the highest advantage. best is
                                    // raised before the filter is checked, so a left-out pair with
                                    // a higher advantage can block lower pairs without ever
                                    // entering the lists.
                                    int best = -100000;
                                    int memberCount = formations[activeGroup].getMemberCount();
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = formations[activeGroup].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            if (units[to].getKind() != activeGroup) {
                                                int advantage = (units[from].getIncome() - units[to].getIncome()) / 5 + 50;
                                                if (best < advantage) {
                                                    best = advantage;
                                                    if (groupLocked[formations[activeGroup].getFactionKind()]) {
                                                        if (units[to].getKind() != 0
                                                                && buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                            targets.removeAllElements();
                                                            sources.removeAllElements();
                                                            targets.addElement(new Integer(to));
                                                            sources.addElement(new Integer(from));
                                                        }
                                                    } else if (buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                        targets.removeAllElements();
                                                        sources.removeAllElements();
                                                        targets.addElement(new Integer(to));
                                                        sources.addElement(new Integer(from));
                                                    }
                                                } else if (best == advantage) {
                                                    if (groupLocked[formations[activeGroup].getFactionKind()]) {
                                                        if (units[to].getKind() != 0
                                                                && buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                            targets.addElement(new Integer(to));
                                                            sources.addElement(new Integer(from));
                                                        }
                                                    } else if (buttonState[formations[activeGroup].getFactionKind()] > 0) {
                                                        targets.addElement(new Integer(to));
                                                        sources.addElement(new Integer(from));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // With no eligible target at all, the group uses up a move and
                                    // the turn goes back to phase 5.
                                    if (targets.size() == 0) {
                                        formations[activeGroup].decayRank();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    activeIndex = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[activeIndex].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[activeIndex][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    defenderIndex = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    formations[activeGroup].decayRank();
                                    if (cursor.x == units[activeIndex].getWidth2()
                                            && cursor.y == units[activeIndex].getArea()) {
                                        setTimerTarget(16);
                                        setBoardFlags(true, false);
                                        break phaseSwitch;
                                    }
                                    setBoardFlags(false, false);
                                    break phaseSwitch;
                                }
                                // Any other value ends this frame without changing the state.
                                default:
                                    break phaseSwitch;
                            }
                        case 17:
                            // Rewards wait until the center panel is hidden. The first match wins:
                            // city 11 in event 0, city 12 in event 1, event 3 once cities 4, 6 and
                            // 25 are all kind 0, and otherwise any city other than index 0.
                            if (!centerPanel.visible) {
                                if (units[activeIndex].getNameIndex() == 11 && filterMode == 0 && !colorsOwned[filterMode]) {
                                    colorsOwned[filterMode] = true;
                                    setCoins(3000);
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    delayFrames = 500 + filterMode;
                                    centerPanel.setPosition(0, 1);
                                } else if (units[activeIndex].getNameIndex() == 12 && filterMode == 1
                                        && !colorsOwned[filterMode]) {
                                    colorsOwned[filterMode] = true;
                                    app.mapScreen.setPoints(app.mapScreen.points + 10);
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    delayFrames = 500 + filterMode;
                                    centerPanel.setPosition(0, 1);
                                } else if (filterMode == 3 && !colorsOwned[filterMode] && units[4].getKind() == 0
                                        && units[6].getKind() == 0 && units[25].getKind() == 0) {
                                    colorsOwned[filterMode] = true;
                                    setCoins(4000);
                                    for (int i = 0; i < formations[3].getMemberCount(); i++) {
                                        // Halving uses integer division: a capacity of 301 loses
                                        // 150 and ends at 151.
                                        formations[3].getMember(i).addCapacity(-formations[3].getMember(i).getCapacity() / 2);
                                    }
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    delayFrames = 500 + filterMode;
                                    centerPanel.setPosition(0, 1);
                                } else if (units[activeIndex].getNameIndex() != 0) {
                                    setCoins(1000);
                                    app.mapScreen.setPoints(app.mapScreen.points + 2);
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    // 507 gives the plain capture reward its own message, with no
                                    // follow-up when the center panel closes.
                                    delayFrames = 507;
                                    centerPanel.setPosition(0, 1);
                                }
                                phase = 4;
                                buttonC.visible = false;
                                actionPanel.visible = false;
                                setBoardFlags(true, true);
                                setTimerTarget(5);
                            }
                            break;
                        case 23:
                            // Result of action 19: the screen is handed off with opponent 1.
                            if (tickTimerOrEnd()) {
                                messagesActive = false;
                                buttonC.visible = false;
                                actionPanel.visible = false;
                                phase = 6;
                                autoAttack = false;
                                app.setOpponent(1);
                                app.setScreen(2, 0);
                            }
                            break;
                        case 29:
                            // Result 29 shows message 10001 in the banner; when it ends, the
                            // banner block closes it into phase 4.
                            if (tickTimerOrEnd()) {
                                actionPanel.visible = false;
                                buttonC.visible = false;
                                setBoardFlags(false, false);
                                bannerPanel.visible = true;
                                bannerPanel.setPosition(0, 1);
                                delayActive = true;
                                delayFrames = 10001;
                                phase = 10;
                            }
                            break;
                        case 30:
                            if (tickTimerOrEnd()) {
                                messagesActive = false;
                                buttonC.visible = false;
                                actionPanel.visible = false;
                                phase = 6;
                                autoAttack = false;
                                app.setOpponent(3);
                                app.setScreen(2, 0);
                            }
                            break;
                        case 31:
                            if (tickTimerOrEnd()) {
                                // Out of 0..100, 11 rolls (90 to 100) give 6000, 10 rolls give
                                // 4000, and 80 rolls give 2000 faction points.
                                int roll = Math.abs(random.nextInt()) % 101;
                                int amount;
                                if (roll >= 90) {
                                    amount = 6000;
                                } else if (roll >= 80) {
                                    amount = 4000;
                                } else {
                                    amount = 2000;
                                }
                                formations[activeGroup].addPoints(amount);
                                actionPanel.visible = false;
                                buttonC.visible = false;
                                setBoardFlags(false, false);
                                bannerPanel.visible = true;
                                bannerPanel.setPosition(0, 1);
                                delayFrames = 10003;
                                delayActive = true;
                                phase = 10;
                            }
                            break;
                        case 32:
                            if (tickTimerOrEnd()) {
                                // Same roll split, but paying 15, 10 or 5 map points.
                                int roll = Math.abs(random.nextInt()) % 101;
                                int amount;
                                if (roll >= 90) {
                                    amount = 15;
                                } else if (roll >= 80) {
                                    amount = 10;
                                } else {
                                    amount = 5;
                                }
                                app.mapScreen.setPoints(app.mapScreen.points + amount);
                                actionPanel.visible = false;
                                buttonC.visible = false;
                                setBoardFlags(false, false);
                                bannerPanel.visible = true;
                                bannerPanel.setPosition(0, 1);
                                delayFrames = 10004;
                                delayActive = true;
                                phase = 10;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                // phase 3 is entered with a 12-tick wait after the purchase is confirmed. Each
                // action applies its effect once and then shows a result code in phase 2.
                if (tickTimer()) {
                    switch (action) {
                        case 1:
                            // costAmount was set to half the city's income when entry 0 was
                            // chosen. Income then rises by 40 (size 0) or 20 (size 1), and result
                            // 6 is shown.
                            formations[activeGroup].addPoints(-costAmount);
                            formations[activeGroup].decayRank();
                            if (units[activeSlot].getSizeIndex() == 0) {
                                bonusA = 40;
                            } else if (units[activeSlot].getSizeIndex() == 1) {
                                bonusA = 20;
                            }
                            units[activeSlot].addIncome(bonusA);
                            action = 6;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 2:
                            formations[activeGroup].addPoints(-costAmount);
                            formations[activeGroup].decayRank();
                            if (units[activeSlot].getSizeIndex() == 0) {
                                bonusB = 50;
                            } else if (units[activeSlot].getSizeIndex() == 1) {
                                bonusB = 100;
                            }
                            // Capacity rises by 50 (size 0) or 100 (size 1).
                            units[activeSlot].addCapacity(bonusB);
                            action = 7;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 3:
                            formations[activeGroup].decayRank();
                            // The payout uses the income before the cut. Example: income 120 adds
                            // 360 points, then a size 0 city loses 50 capacity and 100 income.
                            bonus = units[activeSlot].getIncome() * 3;
                            formations[activeGroup].addPoints(bonus);
                            if (units[activeSlot].getSizeIndex() == 0) {
                                bonusA = -100;
                                bonusB = -50;
                            } else if (units[activeSlot].getSizeIndex() == 1) {
                                bonusA = -50;
                                bonusB = -100;
                            }
                            units[activeSlot].addCapacity(bonusB);
                            units[activeSlot].addIncome(bonusA);
                            action = 8;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 4:
                            formations[activeGroup].addPoints(-costAmount);
                            formations[activeGroup].decayRank();
                            // The attack targets the selected city itself, and its result, action
                            // 9, hands off with opponent 0.
                            activeIndex = activeSlot;
                            action = 9;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 18:
                            formations[activeGroup].addPoints(-costAmount);
                            formations[activeGroup].decayRank();
                            activeIndex = activeSlot;
                            // The cut is capacity - 10, at most 300. Example: capacity 250 loses
                            // 240 and keeps 10; the menu only allows this entry when capacity is
                            // above 10.
                            bonusB = units[activeIndex].getCapacity() - 10 > 300 ? 300 : units[activeIndex].getCapacity() - 10;
                            units[activeIndex].addCapacity(-bonusB);
                            action = 22;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            setBoardFlags(true, true);
                            break;
                        case 19:
                            formations[activeGroup].addPoints(-costAmount);
                            formations[activeGroup].decayRank();
                            activeIndex = activeSlot;
                            // The cut is income - 10, at most 100; its result, action 23, hands
                            // off with opponent 1.
                            bonusA = units[activeIndex].getIncome() - 10 > 100 ? 100 : units[activeIndex].getIncome() - 10;
                            units[activeIndex].addIncome(-bonusA);
                            action = 23;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            setBoardFlags(true, true);
                            break;
                        case 26:
                            formations[activeGroup].decayRank();
                            // Capacity up to 500 gives 2 map points, up to 1000 gives 3, and above
                            // that 5; a capacity of 10 or less gives nothing. The cut is capped at
                            // 100, 200 or 300 and sized from units[activeIndex].getCapacity() -
                            // 10.
                            if (units[activeSlot].getCapacity() > 10) {
                                if (units[activeSlot].getCapacity() <= 500) {
                                    bonusC = 2;
                                    bonusB = units[activeIndex].getCapacity() - 10 > 100 ? 100 : units[activeIndex].getCapacity() - 10;
                                    bonusB = -bonusB;
                                } else if (units[activeSlot].getCapacity() <= 1000) {
                                    bonusC = 3;
                                    bonusB = units[activeIndex].getCapacity() - 10 > 200 ? 200 : units[activeIndex].getCapacity() - 10;
                                    bonusB = -bonusB;
                                } else {
                                    bonusC = 5;
                                    bonusB = units[activeIndex].getCapacity() - 10 > 300 ? 300 : units[activeIndex].getCapacity() - 10;
                                    bonusB = -bonusB;
                                }
                            } else {
                                bonusC = 0;
                                bonusB = 0;
                            }
                            app.mapScreen.setPoints(app.mapScreen.points + bonusC);
                            units[activeSlot].addCapacity(bonusB);
                            action = 27;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 28: {
                            formations[activeGroup].addPoints(-costAmount);
                            formations[activeGroup].decayRank();
                            // Out of 0..100, rolls 0 to 39 lead to result 29, 40 to 64 to 30, 65
                            // to 84 to 31, and 85 to 100 to 32.
                            int roll = Math.abs(random.nextInt()) % 101;
                            int outcome;
                            if (roll >= 85) {
                                outcome = 32;
                            } else if (roll >= 65) {
                                outcome = 31;
                            } else if (roll >= 40) {
                                outcome = 30;
                            } else {
                                outcome = 29;
                            }
                            action = outcome;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (tickTimer()) {
                    action = -1;
                    // Scripted step 3/1 moves to dialog row 4 after its short wait, and saves all
                    // slots first.
                    if (counterAllowed == 3 && bribeCount == 1) {
                        actionPanel.visible = false;
                        buttonC.visible = false;
                        setBoardFlags(false, false);
                        counterAllowed = 4;
                        bestLevel = 0;
                        bribeCount = 0;
                        bannerPanel.visible = true;
                        bannerPanel.setPosition(0, 1);
                        delayActive = false;
                        phase = 10;
                        saveState(1);
                        saveState(2);
                        saveState(3);
                        saveState(4);
                        saveState(5);
                        break;
                    }
                    phase = 5;
                }
                break;
            case 5:
                // A rank of 0 means the group has no moves left. The chapter check runs first so
                // it can interrupt before the turn passes.
                if (formations[activeGroup].getRank() == 0) {
                    if (activeGroup == 0 && cityTipsEnabled && !debugMode && formations[0].getMemberCount() == 5) {
                        app.startChapter(2, 2);
                        phase = 13;
                        break;
                    }
                }
                // Group 0 with moves left goes back to the free cursor, on the selected city or on
                // homeX/homeY. Other groups start another computer step from tier 2.
                if (formations[activeGroup].getRank() != 0) {
                    if (activeGroup == 0) {
                        if (activeSlot != -1) {
                            buttonC.visible = true;
                            buttonC.setPosition(0, 1);
                            cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                        } else {
                            buttonC.visible = false;
                            cursor.setPosition(homeX, homeY);
                        }
                        MapView.getInstance().refresh();
                        buttonA.setPosition(0, -1);
                        setBoardFlags(true, true);
                        actionPanel.visible = false;
                        phase = 0;
                        break;
                    }
                    lastLevel = 2;
                    phase = 2;
                    action = 15;
                    actionPhase = 0;
                    break;
                }
                // turn passes to the next faction
                activeGroup = nextGroup(activeGroup);
                if (activeGroup == 0) {
                    // At 308/12 the round counter stops and dialog row 11 ends the campaign.
                    if (barWidth == 308 && barHeight == 12) {
                        actionPanel.visible = false;
                        buttonC.visible = false;
                        setBoardFlags(false, false);
                        counterAllowed = 11;
                        bestLevel = 0;
                        bribeCount = 0;
                        bannerPanel.visible = true;
                        bannerPanel.setPosition(0, 1);
                        delayActive = false;
                        phase = 10;
                        break;
                    }
                    // Example: barHeight going from 12 to 13 also raises barWidth.
                    barHeight++;
                    if (barHeight == 13) {
                        barWidth++;
                    }
                    applyBarHeight(barHeight);
                    applyBarWidth(barWidth);
                    // Only undefeated groups restart their turn, refresh, and get their lock and
                    // move counter reset.
                    for (int i = 0; i < formations.length; i++) {
                        if (!formations[i].isDefeated()) {
                            formations[i].startTurn();
                            formations[i].refresh();
                            groupLocked[i] = false;
                            buttonState[i] = 2;
                        }
                    }
                    // The current slot's events list is emptied at each round start whenever the
                    // slots and that list exist.
                    if (MainCanvas.instance.slots != null
                            && MainCanvas.instance.slots[MainCanvas.instance.currentSlot].events != null) {
                        MainCanvas.instance.slots[MainCanvas.instance.currentSlot].events.removeAllElements();
                    }
                    saveState(1);
                    saveState(2);
                    saveState(3);
                    saveState(4);
                    saveState(5);
                    centerPanel.visible = true;
                    delayActive = true;
                    delayFrames = 201;
                    centerPanel.setPosition(0, 1);
                    // The new round selects group 0's first city, so group 0 needs at least one
                    // member here.
                    activeSlot = formations[0].getMember(0).getNameIndex();
                    cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                    buttonC.visible = true;
                    buttonC.setPosition(0, 1);
                    setBoardFlags(true, false);
                    phase = 0;
                    buttonA.setPosition(0, -1);
                    actionPanel.visible = false;
                    // Scripted step 4/5 starts event 0 at the first round change, unless its
                    // reward was already granted.
                    if (counterAllowed == 4 && bribeCount == 5 && !colorsOwned[0]) {
                        filterMode = 0;
                        eventActive = true;
                        startEvent(filterMode);
                    }
                    break;
                }
                lastLevel = 2;
                phase = 2;
                action = 15;
                // In scripted step 4/1, faction kind 2 skips the wait and goes straight to the
                // scripted attacks, while every other faction has its rank set to 0 and passes.
                if (counterAllowed == 4 && bribeCount == 1) {
                    if (formations[activeGroup].getFactionKind() == 2) {
                        actionPhase = 4;
                        bribeCount++;
                    } else {
                        formations[activeGroup].setRank(0);
                        phase = 5;
                    }
                } else {
                    // The usual computer turn starts with actionPhase 5, which waits out the 24
                    // ticks set below before growth.
                    actionPhase = 5;
                }
                setBoardFlags(false, false);
                buttonC.visible = false;
                actionPanel.visible = true;
                actionPanel.setPosition(13, 1);
                animTick = 0;
                setTimerTarget(24);
                break;
            case 6:
                // Stays in phase 6 doing nothing else until another part of the program changes
                // the phase.
                if (autoAttack) {
                    startBattle();
                }
                break;
            case 7:
            case 8:
                if (GameConstants.isStateA()) {
                    GameScreen.clearKeys();
                    // Up and down move by pageLines - 1, so one line stays visible. Example:
                    // pageLines 6 and scrollLine 10 move to 5; with less than a page above, it
                    // jumps to 0.
                    if (TextScroller.getInstance().scrollLine - TextScroller.getInstance().pageLines > 0) {
                        TextScroller.getInstance().scrollBy(-(TextScroller.getInstance().pageLines - 1));
                        break;
                    }
                    TextScroller.getInstance().scrollTo(0);
                    break;
                }
                if (GameConstants.isStateB()) {
                    GameScreen.clearKeys();
                    if (TextScroller.getInstance().scrollLine + TextScroller.getInstance().pageLines
                            < TextScroller.getInstance().totalLines) {
                        TextScroller.getInstance().scrollBy(TextScroller.getInstance().pageLines - 1);
                    }
                    break;
                }
                if (!GameConstants.isStateG() && !GameConstants.isStateF()) {
                    break;
                }
                // G or F leaves the text through app.setScreen(1, 0).
                GameScreen.clearKeys();
                app.setScreen(1, 0);
                break;
            case 9:
                // in-game menu
                if (GameConstants.isStateA()) {
                    GameScreen.clearKeys();
                    // Adding 5 before the modulus keeps the result non-negative: 0 - 1 + 5 = 4, so
                    // moving up from the first entry wraps to the last.
                    animFrame = (animFrame - 1 + 5) % 5;
                    effectTwo.setPosition(1 + animFrame, -1);
                    break;
                }
                if (GameConstants.isStateB()) {
                    GameScreen.clearKeys();
                    animFrame = (animFrame + 1 + 5) % 5;
                    effectTwo.setPosition(1 + animFrame, -1);
                    break;
                }
                if (!GameConstants.isStateE() && !GameConstants.isStateF()) {
                    // G always closes the menu, whatever entry is selected; buttonC only comes
                    // back when a city is selected.
                    if (GameConstants.isStateG()) {
                        GameScreen.clearKeys();
                        phase = 0;
                        effectOne.visible = false;
                        effectTwo.visible = false;
                        bannerSprite.visible = false;
                        if (activeSlot != -1) {
                            buttonC.visible = true;
                        }
                    }
                    break;
                }
                GameScreen.clearKeys();
                if (animFrame == 0) {
                    phase = 0;
                    effectOne.visible = false;
                    effectTwo.visible = false;
                    bannerSprite.visible = false;
                    if (activeSlot != -1) {
                        buttonC.visible = true;
                    }
                    break;
                }
                if (animFrame == 1) {
                    // Entry 1 toggles sound and updates bannerSprite to the matching frame, 11 or
                    // 10.
                    app.settings.soundOn = !app.settings.soundOn;
                    if (app.settings.soundOn) {
                        app.sound.setEnabled(true);
                        app.sound.play();
                        bannerSprite.setPosition(11, -1);
                        break;
                    }
                    app.sound.stop();
                    bannerSprite.setPosition(10, -1);
                    break;
                }
                if (animFrame == 2) {
                    // Entry 2 saves all five slots, then shows message 200 in the center panel and
                    // returns to the map.
                    saveState(1);
                    saveState(2);
                    saveState(3);
                    saveState(4);
                    saveState(5);
                    centerPanel.visible = true;
                    centerPanel.setPosition(0, 1);
                    delayActive = true;
                    delayFrames = 200;
                    phase = 0;
                    effectOne.visible = false;
                    effectTwo.visible = false;
                    bannerSprite.visible = false;
                    if (activeSlot != -1) {
                        buttonC.visible = true;
                    }
                    break;
                }
                if (animFrame == 3) {
                    // Entry 3 opens the info view; phase 12 returns to this menu on F or G.
                    app.settings.showInfo();
                    phase = 12;
                    break;
                }
                if (animFrame == 4) {
                    // Entry 4 saves all five slots before leaving through app.setScreen(1, 0).
                    saveState(1);
                    saveState(2);
                    saveState(3);
                    saveState(4);
                    saveState(5);
                    app.setScreen(1, 0);
                }
                break;
            case 11:
                // move the cursor back to the selected city
                if (cursor.x < units[activeSlot].getWidth2()) {
                    cursor.x = cursor.x + 16;
                    if (cursor.x > units[activeSlot].getWidth2()) {
                        cursor.x = units[activeSlot].getWidth2();
                    }
                } else if (cursor.x > units[activeSlot].getWidth2()) {
                    cursor.x = cursor.x - 16;
                    if (cursor.x < units[activeSlot].getWidth2()) {
                        cursor.x = units[activeSlot].getWidth2();
                    }
                }
                if (cursor.y < units[activeSlot].getArea()) {
                    cursor.y = cursor.y + 16;
                    if (cursor.y > units[activeSlot].getArea()) {
                        cursor.y = units[activeSlot].getArea();
                    }
                } else if (cursor.y > units[activeSlot].getArea()) {
                    cursor.y = cursor.y - 16;
                    if (cursor.y < units[activeSlot].getArea()) {
                        cursor.y = units[activeSlot].getArea();
                    }
                }
                MapView.getInstance().refresh();
                // On arrival, a 5-tick phase 4 wait follows before phase 5.
                if (cursor.x == units[activeSlot].getWidth2() && cursor.y == units[activeSlot].getArea()) {
                    setTimerTarget(5);
                    setBoardFlags(true, false);
                    buttonA.setPosition(0, -1);
                    phase = 4;
                }
                break;
            case 12:
                if (!GameConstants.isStateF() && !GameConstants.isStateG()) {
                    break;
                }
                GameScreen.clearKeys();
                phase = 9;
                break;
            case 13:
                // Nothing happens until the dialog finishes; a result not handled below leaves
                // phase 13 set.
                if (app.isDialogDone()) {
                    GameScreen.clearKeys();
                    // Result 1 with cityTipsEnabled off leaves the map screen.
                    if (!cityTipsEnabled && app.dialogResult == 1) {
                        messagesActive = false;
                        buttonC.visible = false;
                        actionPanel.visible = false;
                        app.setScreen(1, 0);
                        break;
                    }
                    // Without debugMode, result 2 leaves when the group has no moves left and
                    // otherwise returns to the free cursor.
                    if (!debugMode && app.dialogResult == 2) {
                        if (formations[activeGroup].getRank() == 0) {
                            app.setScreen(1, 0);
                            break;
                        }
                        phase = 0;
                        break;
                    }
                    // With debugMode, result 2 closes the dialog and either passes the turn or
                    // resumes input, depending on the rank.
                    if (debugMode && app.dialogResult == 2) {
                        messagesActive = false;
                        buttonC.visible = false;
                        actionPanel.visible = false;
                        app.dialogOpen = false;
                        setBoardFlags(true, false);
                        if (formations[activeGroup].getRank() == 0) {
                            phase = 5;
                        } else {
                            phase = 0;
                        }
                    }
                    // Result 4 closes the dialog and continues with turn bookkeeping.
                    if (app.dialogResult == 4) {
                        messagesActive = false;
                        app.dialogOpen = false;
                        phase = 5;
                    }
                }
                break;
            default:
                break;
        }

        // buttonA's sprite advances every frame outside the in-game menu. Each phase acts only
        // when the confirmation pulse (animation 2) has finished.
        if (phase != 9 && buttonA != null && buttonA.visible) {
            buttonA.sprite.play(buttonA.animId, buttonA.loop);
            buttonSwitch:
            switch (phase) {
                case 0:
                    // The pulse started in phase 0 opens the menu: opening animation 2 for a city
                    // of kind 0, otherwise animation 8.
                    if (buttonA.animId == 2 && buttonA.sprite.isDone()) {
                        buttonA.setPosition(0, -1);
                        setBoardFlags(false, true);
                        phase = 1;
                        actionPanel.visible = true;
                        if (units[activeSlot].getKind() == 0) {
                            actionPanel.setPosition(2, 1);
                            break;
                        }
                        actionPanel.setPosition(8, 1);
                        break;
                    }
                    if (buttonA.animId == 0) {
                        // While idle, onIdleTick runs each time the timer completes.
                        if (tickTimer()) {
                            onIdleTick();
                        }
                        // During scripted step 0/1 the buttonC block sets waitTicks to 10, and
                        // when it reaches 0 the pulse starts on its own, opening the menu and
                        // moving the script to step 2.
                        if (counterAllowed == 0 && bribeCount == 1 && waitTicks > 0) {
                            waitTicks--;
                            if (waitTicks == 0) {
                                buttonA.setPosition(2, 1);
                                bribeCount++;
                            }
                        }
                    }
                    break;
                case 1:
                    // The pulse from a menu confirm plays the menu's closing animation (7 or 12)
                    // and moves to phase 2. There the actionPanel block turns the closed menu into
                    // a follow-up panel and then an action.
                    if (buttonA.animId == 2 && buttonA.sprite.isDone()) {
                        waitTicks = 8;
                        buttonA.setPosition(0, -1);
                        setBoardFlags(false, true);
                        actionPanel.visible = true;
                        if (actionPanel.animId == 3) {
                            actionPanel.setPosition(7, 1);
                        } else {
                            actionPanel.setPosition(12, 1);
                        }
                        phase = 2;
                    }
                    break;
                case 2:
                    if (buttonA.animId == 2 && buttonA.sprite.isDone()) {
                        buttonA.setPosition(0, -1);
                        // With dragging set, the pending purchase goes ahead if the faction can
                        // pay. Example: 400 points and a cost of 500 give -100, so startChapter(4,
                        // 2) opens instead and phase 13 waits.
                        if (dragging) {
                            switch (action) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 18:
                                case 19:
                                case 26:
                                case 28:
                                    if (formations[activeGroup].getPoints() - costAmount >= 0) {
                                        setBoardFlags(true, true);
                                        cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                                        actionPanel.visible = false;
                                        setTimerTarget(12);
                                        phase = 3;
                                        break buttonSwitch;
                                    }
                                    // not enough money
                                    MainCanvas.instance.manager.startChapter(4, 2);
                                    phase = 13;
                                    break buttonSwitch;
                                case 16:
                                    cursor.setPosition(homeX, homeY);
                                    // Confirming action 16 ends the group's turn by setting its
                                    // rank to 0 and letting phase 5 pass it on.
                                    formations[activeGroup].setRank(0);
                                    phase = 5;
                                    break buttonSwitch;
                                default:
                                    break buttonSwitch;
                            }
                        }
                        // Cancelling action 16 restores the free cursor. Cancelling anything else
                        // reopens a menu, chosen by the entry value: below 7 uses opening
                        // animation 2, otherwise 8.
                        if (action == 16) {
                            if (activeSlot != -1) {
                                buttonC.visible = true;
                                buttonC.setPosition(0, 1);
                                setBoardFlags(true, false);
                                buttonA.setPosition(0, -1);
                                cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                            } else {
                                buttonC.visible = false;
                                cursor.setPosition(homeX, homeY);
                                buttonA.setPosition(0, -1);
                                setBoardFlags(true, false);
                            }
                            actionPanel.visible = false;
                            phase = 0;
                            break;
                        }
                        waitTicks = 8;
                        setBoardFlags(false, true);
                        phase = 1;
                        if (armyTypes[armyIndex] < 7) {
                            actionPanel.setPosition(2, 1);
                            break;
                        }
                        actionPanel.setPosition(8, 1);
                    }
                    break;
                default:
                    break;
            }
        }

        // buttonC's first animation ends by switching it to animation 1, which phase 0 key G
        // checks for.
        if (phase != 9 && buttonC != null && buttonC.visible) {
            buttonC.sprite.play(buttonC.animId, buttonC.loop);
            switch (phase) {
                case 0:
                    if (buttonC.animId == 0 && buttonC.sprite.isDone()) {
                        setBoardFlags(true, false);
                        buttonC.setPosition(1, -1);
                        if (counterAllowed == 0 && bribeCount == 1) {
                            waitTicks = 10;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (phase != 9 && actionPanel != null && actionPanel.visible) {
            // While a menu loops (loop -1) in phase 1, the played animation is offset by
            // armyIndex. Example: menu 3 with entry 2 plays animation 5, so the panel shows the
            // selected entry.
            if (phase == 1 && actionPanel.loop == -1) {
                actionPanel.sprite.play(actionPanel.animId + armyIndex, actionPanel.loop);
            } else {
                actionPanel.sprite.play(actionPanel.animId, actionPanel.loop);
            }
            switch (phase) {
                case 1:
                    // When the own-city menu has opened, it switches to looping menu 3, puts the
                    // cursor on the HUD row and shows the entry's tip.
                    if (actionPanel.animId == 2 && actionPanel.sprite.isDone()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(44 + armyIndex * 30, Layout.hudY);
                        actionPanel.setPosition(3, -1);
                        focusCity(activeSlot);
                        animator.setText(getTipText(armyTypes[armyIndex]), GameConstants.smallFont, 160, 35, 6);
                        break;
                    }
                    // The other-city menu also makes the selected city the target and decides
                    // inputLocked through checkInputLock before rebuilding paths; menu entry 8
                    // later reads that flag.
                    if (actionPanel.animId == 8 && actionPanel.sprite.isDone()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(44 + armyIndex * 30, Layout.hudY);
                        actionPanel.setPosition(9, -1);
                        focusCity(activeSlot);
                        activeIndex = activeSlot;
                        inputLocked = checkInputLock(activeIndex);
                        rebuildPaths();
                        animator.setText(getTipText(armyTypes[armyIndex]), GameConstants.smallFont, 160, 35, 6);
                        break;
                    }
                    // Closing animations 7 and 12 ending in phase 1 come from backing out with G,
                    // so they return to the free cursor.
                    if (actionPanel.animId == 7 && actionPanel.sprite.isDone()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                        actionPanel.visible = false;
                        messagesActive = false;
                        phase = 0;
                        break;
                    }
                    if (actionPanel.animId == 12 && actionPanel.sprite.isDone()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                        actionPanel.visible = false;
                        messagesActive = false;
                        phase = 0;
                    }
                    break;
                case 2:
                    // Entries 3 and 4 lead to other screens (12 and 13) as soon as the own-city
                    // menu has closed; all other entries go on to panel 13.
                    if (actionPanel.animId == 7 && actionPanel.sprite.isDone()) {
                        actionPanel.setPosition(13, 1);
                        action = -1;
                        if (armyTypes[armyIndex] == 3) {
                            app.setScreen(12, 0);
                            break;
                        }
                        if (armyTypes[armyIndex] == 4) {
                            app.setScreen(13, 0);
                        }
                        break;
                    }
                    if (actionPanel.animId == 12 && actionPanel.sprite.isDone()) {
                        actionPanel.setPosition(13, 1);
                        action = -1;
                        break;
                    }
                    // When panel 13 ends, the looping panel 14 that phase 2 waits for is shown,
                    // and action -1 is turned into an action code here.
                    if (actionPanel.animId == 13 && actionPanel.sprite.isDone()) {
                        actionPanel.setPosition(14, -1);
                        switch (action) {
                            case -1:
                                // turn the chosen menu entry into an action
                                if (armyTypes[armyIndex] == 0) {
                                    if (units[activeSlot].getIncome() >= 999) {
                                        action = 24;
                                        setTimerTarget(30);
                                        setBoardFlags(false, false);
                                        break;
                                    }
                                    costAmount = units[activeSlot].getIncome() / 2;
                                    setBoardFlags(true, false);
                                    setDragging(true);
                                    action = 1;
                                    break;
                                }
                                if (armyTypes[armyIndex] == 1) {
                                    // Entry 1 refuses when capacity has reached the tier's cap
                                    // (2000, 3000 or 5000 for tiers 0, 1 and 2); otherwise it
                                    // costs half the income.
                                    if (units[activeSlot].getTier() == 0 && units[activeSlot].getCapacity() >= 2000
                                            || units[activeSlot].getTier() == 1 && units[activeSlot].getCapacity() >= 3000
                                            || units[activeSlot].getTier() == 2 && units[activeSlot].getCapacity() >= 5000) {
                                        action = 25;
                                        setTimerTarget(30);
                                        setBoardFlags(false, false);
                                        break;
                                    }
                                    costAmount = units[activeSlot].getIncome() / 2;
                                    setBoardFlags(true, false);
                                    setDragging(true);
                                    action = 2;
                                    break;
                                }
                                if (armyTypes[armyIndex] == 2) {
                                    // setDragging(true) preselects confirm for every purchase, so
                                    // pressing E, which keeps dragging as it is, confirms it.
                                    costAmount = 500;
                                    setBoardFlags(true, false);
                                    setDragging(true);
                                    action = 28;
                                    break;
                                }
                                // Entries 3 and 4 set no action here; they already switched
                                // screens when the menu closed.
                                if (armyTypes[armyIndex] != 3 && armyTypes[armyIndex] != 4) {
                                    if (armyTypes[armyIndex] == 5) {
                                        costAmount = 0;
                                        setBoardFlags(true, false);
                                        setDragging(true);
                                        action = 3;
                                        break;
                                    }
                                    if (armyTypes[armyIndex] == 6) {
                                        costAmount = 0;
                                        setBoardFlags(true, false);
                                        setDragging(true);
                                        action = 26;
                                        break;
                                    }
                                    if (armyTypes[armyIndex] == 7) {
                                        // Entry 7 needs capacity above 10 and costs 1000;
                                        // otherwise it only shows result 20.
                                        if (units[activeSlot].getCapacity() <= 10) {
                                            action = 20;
                                            setTimerTarget(30);
                                            setBoardFlags(false, false);
                                            break;
                                        }
                                        action = 18;
                                        costAmount = 1000;
                                        setBoardFlags(true, false);
                                        setDragging(true);
                                        break;
                                    }
                                    if (armyTypes[armyIndex] == 8) {
                                        // Entry 8 is a paid attack (cost 100) only when
                                        // inputLocked is set; otherwise it shows result 5, which
                                        // starts dialog row 12.
                                        if (inputLocked) {
                                            costAmount = 100;
                                            setBoardFlags(true, false);
                                            setDragging(true);
                                            action = 4;
                                            break;
                                        }
                                        setTimerTarget(30);
                                        setBoardFlags(false, false);
                                        action = 5;
                                        break;
                                    }
                                    if (armyTypes[armyIndex] == 9) {
                                        action = 19;
                                        costAmount = 3000;
                                        setBoardFlags(true, false);
                                        setDragging(true);
                                    }
                                }
                                break;
                            // Result codes get a 30-tick wait, which their phase 2 case checks
                            // through tickTimerOrEnd.
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 22:
                            case 23:
                            case 27:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                                setTimerTarget(30);
                                setBoardFlags(true, false);
                                break;
                            case 16:
                                // Action 16 starts out as cancel, so E returns to the map unless C
                                // or F chose confirm first.
                                setDragging(false);
                                setBoardFlags(true, false);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // The banner runs even during the in-game menu. When opening animation 0 ends, the text of
        // the current message or dialog entry is loaded.
        if (bannerPanel != null && bannerPanel.visible) {
            bannerPanel.sprite.play(bannerPanel.animId, bannerPanel.loop);
            if (bannerPanel.animId == 0 && bannerPanel.sprite.isDone()) {
                if (delayActive) {
                    // The four delayed messages use banner animation 4 (10001, 10003) or 2 (10002,
                    // 10004).
                    switch (delayFrames) {
                        case 10001:
                            bannerPanel.setPosition(4, -1);
                            break;
                        case 10002:
                            bannerPanel.setPosition(2, -1);
                            break;
                        case 10003:
                            bannerPanel.setPosition(4, -1);
                            break;
                        case 10004:
                            bannerPanel.setPosition(2, -1);
                            break;
                        default:
                            break;
                    }
                    TextScroller.getInstance().setText(getMessageText(delayFrames), GameConstants.largeFont, 148, 53, 4, false);
                } else {
                    // A dialog entry takes its banner animation from dialogFrames and its text id
                    // from dialogTexts, both at [counterAllowed][bestLevel].
                    bannerPanel.setPosition(dialogFrames[counterAllowed][bestLevel], -1);
                    TextScroller.getInstance().setText(getMessageText(dialogTexts[counterAllowed][bestLevel]),
                            GameConstants.largeFont, 148, 53, 4, false);
                }
            } else if (bannerPanel.animId != 0) {
                // E or B scrolls one line while more lines remain, and only when the scroller is
                // in state 1. Example: 9 lines with a page of 4 scroll until scrollLine reaches 5.
                // On the last page, state 4 is requested and waitTicks starts at 4.
                if (GameConstants.isStateE() || GameConstants.isStateB()) {
                    GameScreen.clearKeys();
                    if (TextScroller.getInstance().scrollLine
                            < TextScroller.getInstance().totalLines - TextScroller.getInstance().pageLines) {
                        if (TextScroller.getInstance().state == 1) {
                            TextScroller.getInstance().scrollBy(1);
                            TextScroller.getInstance().setState(3);
                        }
                    } else if (!TextScroller.getInstance().finished && TextScroller.getInstance().state == 1) {
                        TextScroller.getInstance().setState(4);
                        waitTicks = 4;
                    }
                }
                // The banner acts once the text has finished and the countdown set above reaches
                // 0.
                if (TextScroller.getInstance().finished && --waitTicks == 0) {
                    if (delayActive) {
                        // All four delayed messages close the same way: a 5-tick phase 4 wait with
                        // the cursor on the selected city.
                        if (delayFrames == 10001) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                        } else if (delayFrames == 10002) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                        } else if (delayFrames == 10003) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                        } else if (delayFrames == 10004) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                        }
                    } else {
                        // Moves to the next entry of the row; when the row is exhausted, the row
                        // decides what follows.
                        bestLevel++;
                        if (bestLevel >= dialogFrames[counterAllowed].length) {
                            // Rows 8, 10 and 11 end the campaign by leaving through
                            // app.setScreen(1, 0).
                            if (counterAllowed == 8 || counterAllowed == 10 || counterAllowed == 11) {
                                app.setScreen(1, 0);
                            } else {
                                bribeCount++;
                                // Row 0 at step 1 selects city 0 and starts the phase 4 wait; the
                                // scripted steps then continue in phase 0.
                                if (counterAllowed == 0) {
                                    if (bribeCount == 1) {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        activeSlot = 0;
                                        cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                                    }
                                } else if (counterAllowed == 4) {
                                    bannerPanel.visible = false;
                                    waitTicks = -10;
                                    formations[activeGroup].setRank(0);
                                    phase = 5;
                                    buttonC.visible = false;
                                    actionPanel.visible = false;
                                    setBoardFlags(true, true);
                                    setTimerTarget(5);
                                    messagesActive = false;
                                    cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                                } else if (counterAllowed != 5) {
                                    // Rows 6 and 7 close the banner, put the cursor on the
                                    // selected city or group 0's first member, and start the next
                                    // event.
                                    if (counterAllowed == 6) {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        if (activeSlot != -1) {
                                            cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                                        } else {
                                            cursor.setPosition(formations[0].getMember(0).getWidth2(),
                                                    formations[0].getMember(0).getArea());
                                        }
                                        eventActive = true;
                                        filterMode++;
                                        saveState(4);
                                        startEvent(filterMode);
                                    } else if (counterAllowed == 7) {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        if (activeSlot != -1) {
                                            cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                                        } else {
                                            cursor.setPosition(formations[0].getMember(0).getWidth2(),
                                                    formations[0].getMember(0).getArea());
                                        }
                                        eventActive = true;
                                        filterMode++;
                                        saveState(4);
                                        startEvent(filterMode);
                                    } else {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        cursor.setPosition(units[activeSlot].getWidth2(), units[activeSlot].getArea());
                                    }
                                } else {
                                    counterAllowed = 6;
                                    bestLevel = 0;
                                    bribeCount = 0;
                                    // Restarting opening animation 0 makes the block above load
                                    // the next entry when it ends, the same path used between
                                    // entries of a row.
                                    bannerPanel.setPosition(0, 1);
                                }
                            }
                        } else {
                            bannerPanel.setPosition(0, 1);
                        }
                    }
                }
            }
        }

        // Center panel cycle: opening animation 0 loads the text and switches to 1, 1 waits for
        // the text to finish and switches to 2, and when 2 ends the panel hides and starts any
        // follow-up chosen below.
        if (centerPanel != null && centerPanel.visible) {
            centerPanel.sprite.play(centerPanel.animId, centerPanel.loop);
            if (centerPanel.animId == 0 && centerPanel.sprite.isDone()) {
                centerPanel.setPosition(1, -1);
                if (delayActive) {
                    TextScroller.getInstance().setText(getMessageText(delayFrames), GameConstants.largeFont, 160, 35, 5);
                    // Returning here skips the rest of the method, which has nothing further after
                    // this block anyway.
                    return;
                }
                TextScroller.getInstance().setText(getMessageText(dialogTexts[counterAllowed][bestLevel]),
                        GameConstants.largeFont, 160, 35, 5);
                return;
            }
            if (centerPanel.animId == 1) {
                if (TextScroller.getInstance().finished) {
                    centerPanel.setPosition(2, 1);
                }
            } else if (centerPanel.animId == 2 && centerPanel.sprite.isDone()) {
                centerPanel.visible = false;
                // Row 8 entry 0 was shown here; the banner continues from entry 1, and the end of
                // the row leaves the screen.
                if (!delayActive && counterAllowed == 8) {
                    counterAllowed = 8;
                    bestLevel = 1;
                    bannerPanel.visible = true;
                    bannerPanel.setPosition(0, 1);
                }
                // Message 400 is followed by message 506 in the center panel.
                if (delayActive && delayFrames == 400) {
                    centerPanel.visible = true;
                    delayActive = true;
                    delayFrames = 506;
                    centerPanel.setPosition(0, 1);
                }
                // Rewards for events 0, 1 and 3 (500, 501, 503) move on to the next event.
                if (delayActive && delayFrames == 500) {
                    eventActive = true;
                    filterMode++;
                    saveState(4);
                    startEvent(filterMode);
                }
                if (delayActive && delayFrames == 501) {
                    eventActive = true;
                    filterMode++;
                    saveState(4);
                    startEvent(filterMode);
                }
                // Reward 502, for event 2, goes on to dialog row 5.
                if (delayActive && delayFrames == 502) {
                    counterAllowed = 5;
                    bestLevel = 0;
                    bribeCount = 0;
                    bannerPanel.visible = true;
                    bannerPanel.setPosition(0, 1);
                    delayActive = false;
                }
                if (delayActive && delayFrames == 503) {
                    eventActive = true;
                    filterMode++;
                    saveState(4);
                    startEvent(filterMode);
                }
                // Reward 504, for event 4, goes on to dialog row 7.
                if (delayActive && delayFrames == 504) {
                    counterAllowed = 7;
                    bestLevel = 0;
                    bribeCount = 0;
                    bannerPanel.visible = true;
                    bannerPanel.setPosition(0, 1);
                    delayActive = false;
                }
            }
        }
    }
}
