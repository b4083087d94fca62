/*
 * Draws one frame of a campaign map: scrolled map tiles, city icons, highlight markers and queued
 * message sprites in world coordinates, then a fixed header showing year, month, money and moves,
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

/**
 * Campaign map screen: turn phases, city actions and the opponents' moves.
 * 征服模式界面
 * 显示战役地图，管理城池和势力编制
 */
public final class CampaignScreen implements GameScene {

    /**
     * Gives access to settings, sound, shopScreen, enhanceScreen, dialog results and screen
     * switching; update reaches all of these through it.
     */
    private GameManager app;
    /**
     * Static bound for the cursor: its x is kept within [9, mapWidth - 9] while the cursor
     * moves freely in phase 0.
     *
     * Shared with other code as the clip width the map layers are limited to.
     */
    public static int mapWidth;
    /**
     * Static lower bound for the cursor: its y is kept within [20, mapHeight] during free movement
     * in phase 0.
     *
     * Clip height for the map layers; paint resets the clip to mapWidth by mapHeight after the
     * per-city clips.
     */
    public static int mapHeight;
    /**
     * Source of every roll here. Most rolls take Math.abs of nextInt() and then a modulus, so a
     * roll of % 100 yields 0..99 and % 101 yields 0..100.
     */
    private Random random;
    private BitmapTextRenderer board;
    /**
     * Cities by index. The code treats cities[i] and the city whose getNameIndex() is i as the same
     * city: member name indices are used directly to index both cities and cityLinks.
     *
     * Cities are addressed by array index everywhere: targetCity, selectedCity, attackerCity and the
     * entries of cityLinks all refer to positions in this array.
     *
     * Cities on the map; paint uses getX() as x, getY() as y, and getOwner() and
     * getType() to pick icon frames.
     *
     * Indexed by selectedCity, targetCity and attackerCity; getBattleCity reads it without a
     * null check, so it must be filled first.
     */
    private City[] cities;
    /**
     * Adjacency lists: cityLinks[i] holds the indices of the cities bordering city i. The computer
     * turn walks it both ways, from its own cities to targets and from a chosen target back to its
     * own bordering cities.
     *
     * cityLinks[i] lists the indices of cities linked to city i.
     */
    private int[][] cityLinks;

    /**
     * One flag per entry, four in all, each starting as false.
     *
     * One flag per faction kind (indexed by getFactionKind()). It is set the first time that
     * faction reaches actionPhase 6 in a round and cleared at the start of each round. While it is
     * set, that faction's target lists leave out cities whose kind is 0.
     *
     * Four slots, the same count as buttonState, which starts every entry at 2.
     */
    private boolean[] groupLocked = {
        false,
        false,
        false,
        false
    };
    /**
     * Per faction kind. Reset to 2 at each round start and decremented on every actionPhase 6
     * frame while above zero. Target candidates are only collected while it is above zero, so a
     * faction whose value reaches 0 finds no targets until the next round.
     */
    private int[] buttonState = {2, 2, 2, 2};
    /**
     * One Faction per group, indexed by activeFaction and by a city's getOwner(). Group 0 is the one
     * whose turn goes through the input phases; every other group runs action 15 instead.
     *
     * Indexed by group number (activeFaction, getOwner values); formation 0 also carries the player's
     * coins.
     *
     * Entry 0 supplies the gold and moves shown in the header.
     */
    private Faction[] factions;
    /**
     * Index into factions of the group whose turn is running. phase 5 advances it with
     * nextGroup, and a wrap back to 0 counts as a new round.
     *
     * Index into Faction.commanderNames for the side named in the action 9, 11, 14 and 15
     * messages.
     */
    private int activeFaction;
    /**
     * Index into cities of the selected city, or -1 when none is selected. Several branches check
     * for -1, but those that read cities[selectedCity] directly rely on a city having been selected.
     *
     * -1 means no city is locked under the cursor.
     *
     * Index of the highlighted city, with -1 meaning none; the info window and several action
     * messages index cities with it, so it must be valid while they are shown.
     *
     * Starts at -1, which is not a valid index, so getBattleCity with type 1 or 3 throws
     * ArrayIndexOutOfBoundsException until this is set.
     */
    private int selectedCity = -1;
    /**
     * Read modulo 300 so that in phase 3 the money and moves are drawn only on every 300th frame.
     */
    private int frameCounter = 0;
    /**
     * Timer target in hundredths; setTimerTarget multiplies by 100 and each tick adds 100.
     */
    private int timerTarget = 0;
    /**
     * Menu entries for the open menu. The value at menuIndex, not the index itself, decides which
     * action the entry starts.
     */
    private int[] menuEntries;
    /**
     * Selected menu entry. Left and right input keep it within [0, menuEntries.length - 1]. It also
     * offsets the looping menu animation and the cursor's x on the HUD row.
     *
     * Index into menuEntries; the money field is always drawn while the entry at this index equals
     * 5.
     */
    private int menuIndex = 0;
    /**
     * Added to the player's weapon and armor levels to form the income threshold in computer
     * actionPhase 3.
     *
     * Level starts at 1 while exp, startGold and startGems start at 0; none of their setters check
     * ranges, so any limits are up to callers.
     */
    private int level = 1;
    private int exp = 0;
    private int startGold = 0;
    private int startGems = 0;
    // 游戏界面元素
    private Image[] mapTiles;
    /**
     * Sprite sheet for city icons; each draw clips to one icon cell and shifts the sheet left so
     * the wanted column falls inside the clip.
     */
    private Image backgroundImage;
    /**
     * Sheet holding the coin icon and the moves icon; the clip and a negative x offset choose which
     * one shows.
     */
    private Image coinIcon;
    private Image backImage;
    private Image cursorImage;
    private Image pathImage;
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
     * dialogTexts[dialogRow][dialogEntry]; otherwise getMessageText(messageId) supplies a
     * single message.
     */
    private Actor bannerPanel;
    /**
     * Centered message panel. It uses the same text sources as bannerPanel, and when it closes it
     * may start a follow-up chosen by messageId.
     */
    private Actor centerPanel;
    private Actor buttonE;
    private Actor backButton;
    /**
     * Map cursor. During menus it is also placed on the HUD row at Layout.hudY, and during
     * computer turns it slides to each target city.
     *
     * Cursor position, drawn in world coordinates in some phases and in screen coordinates in
     * others, as the two cursor passes in paint show.
     *
     * Starts at (-1100, -1000) in onMilestone3; onMilestone4 moves it to a city and hands it to
     * the camera as its target.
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
     *
     * Blink counter for action 15: each paint adds 100, and it wraps to 0 at 800.
     */
    private int animTick;
    // 显示队列相关
    /**
     * One sprite path per source city, rebuilt by rebuildPaths; messageCount holds the longest path
     * length.
     */
    private Vector[] messageQueues;
    /**
     * Cleared whenever a result finishes or the screen is handed off.
     *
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
    // 时间参数
    /**
     * Round counter pair with month. Each new round raises month, and year rises on
     * the round where month becomes 13. When the pair is 308 and 12 at a round change, dialog
     * row 11 ends the campaign instead.
     */
    private int year;
    /**
     * Shown in the header followed by the month character, so it must be kept between 1 and 99 for
     * the layout to fit.
     */
    private int month;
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
     *
     * Selects which overlays, cursor passes and blink rules apply; phase 12 also paints the title
     * screen on top.
     */
    public int phase;
    /**
     * Tier examined by computer actionPhase 0. Each computer turn sets it to 2, and it counts down
     * to 0 as tiers find nothing to grow.
     */
    private int lastLevel;
    // 攻击目标
    /**
     * Target city of the current action or attack. Player actions against another city copy
     * selectedCity into it; computer steps pick it from their target lists.
     *
     * Both start at -1, and every getBattleCity type other than 1 or 3 indexes cities with them, so
     * both need valid indices first.
     */
    private int targetCity = -1;
    /**
     * For computer attacks, a city of activeFaction that borders targetCity. Its income is the
     * first term of the chance formula in action 14.
     *
     * City index named as the origin in the action 14 message.
     */
    private int attackerCity = -1;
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
     * Set to true by each computer target pick, or to checkInputLock(targetCity) when the
     * other-city menu opens. Menu entry 8 uses it to choose between paid action 4 and action 5.
     *
     * While true, the phase 1 dialog sprite is neither started nor drawn.
     */
    private boolean inputLocked;
    /**
     * Code of the action that phase 2 or 3 is running. -1 means the actionPanel block has yet to
     * turn the chosen menu entry into a code.
     *
     * Message code for the action panel; it also decides which of the two cursor passes draws the
     * cursor.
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
     *
     * Cost printed in the confirmation prompts for actions 1, 2, 4, 18, 19 and 28.
     */
    private int costAmount = 0;
    /**
     * Income change applied by phase 3 for actions 1, 3 and 19. It keeps its previous value when
     * the city's size index is neither 0 nor 1.
     *
     * Signed change to a city's income; action 6 prints it as is, and action 8 prints its negation
     * because there it is a loss.
     */
    private int incomeDelta = 0;
    /**
     * Capacity change applied by phase 3 for actions 2, 3, 18 and 26.
     */
    private int capacityDelta = 0;
    /**
     * Points gained by action 3: three times the city's income.
     */
    private int goldGain = 0;
    /**
     * Map points added by action 26, from 0 to 5 depending on the city's capacity band.
     */
    private int gemGain = 0;
    private RmsStorage saveStore;
    private SaveData campaignRecord;
    private SaveData3 cityRecord;
    private FlagsRecord factionRecord;
    private SaveData2 storyRecord;
    private BooleanFlags tipsRecord;
    public boolean[] tipsShown = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Row of dialogFrames and dialogTexts for the banner, and with scriptStep it marks scripted
     * steps. Rows 8, 10 and 11 end with app.setScreen(1, 0).
     *
     * When zero, the action 4 prompt omits the second answer and leaves only the first.
     */
    public int dialogRow;
    /**
     * Step counter inside the script chosen by dialogRow. It rises as scripted steps finish
     * and as a dialog row is exhausted, and resets to 0 whenever a new row starts.
     */
    public int scriptStep;
    /**
     * Entry within dialogRow. The banner advances it after each entry, and the
     * row ends once it reaches dialogFrames[dialogRow].length.
     */
    public int dialogEntry;
    /**
     * Message id passed to getMessageText while delayActive is set. It also selects follow-ups:
     * 10001 to 10004 close the banner into phase 4, and 400, 500 to 504 chain further messages,
     * dialogs or events when the center panel closes.
     *
     * Set to 400 + eventIndex when an event finishes.
     */
    private int messageId;
    /**
     * Chooses between a single message (messageId) and a dialog row (dialogRow/dialogEntry)
     * as the panels' text source.
     */
    private boolean delayActive;
    /**
     * Only entry 0 is read here. It lets the opening dialog (row 0) start just once, on the first
     * phase 0 frame.
     */
    private boolean[] introShown = {false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Parallel to stageIds: both have 13 rows, each matching its partner's length. For example, row
     * 3 pairs ids 47 and 48 with sizes 7 and 6. The row count also matches the 13 entries of
     * tipsShown and introShown.
     */
    public int[][] dialogFrames = new int[][]{{1, 1, 2, 5, 1, 1, 1}, {4, 3, 5}, {7, 4, 3}, {7, 6}, {1, 3, 1, 1, 4, 1, 1}, {4, 4, 1, 4, 1, 5}, {2, 1, 1, 3}, {2, 4, 1}, {10, 1, 4, 1, 2, 3, 5, 4, 1, 1}, {4}, {5, 2}, {2}, {2}};
    public int[][] dialogTexts = new int[][]{{1, 2, 3, 4, 5, 6, 7}, {40, 41, 42}, {43, 44, 45}, {47, 48}, {8, 9, 10, 11, 12, 13, 14}, {15, 16, 17, 18, 19, 20}, {21, 22, 23, 24}, {25, 26, 27}, {28, 29, 30, 31, 32, 33, 34, 35, 36, 37}, {49}, {38, 39}, {46}, {50}};
    /**
     * While true, update returns before doing anything, sprites included. It is set just
     * before each startEvent call.
     */
    private boolean eventActive;
    /**
     * Read when the closing event animation ends: if true, the center panel opens with a delay; if
     * false, it is only set back to true, so that one event skips the panel.
     */
    private boolean active = true;
    /**
     * Number of the current event. It is passed to startEvent, incremented and saved with
     * saveState(4) before each later event, and indexes rewardsGranted for the one-time rewards.
     *
     * Chooses which cities get the highlight marker (modes 0 to 5), and is added to the 400-frame
     * delay once an event ends.
     */
    private int eventIndex;
    /**
     * One flag per eventIndex, so each event's reward in action 17 or 13 is granted at most once.
     */
    private boolean[] rewardsGranted = {false, false, false, false, false, false};
    /**
     * Event sequence: 0 plays the opening animation, 1 shows scrolling text, and 2 plays the
     * closing animation.
     */
    private int eventStage;
    private Animation eventAnimator;
    private String eventTitle;
    /**
     * Parallel to taskTexts: startEvent reads both with the same index, so only 0 to 5 are valid and
     * a larger index throws ArrayIndexOutOfBoundsException.
     */
    private String[] taskTitles = new String[]{"奇袭辽东", "占领军粮库", "夺帅", "破坏经济", "清扫", "决战"};
    private String[] taskTexts = new String[]{"袁绍的军粮全部储存在并州，如果先对辽东进行奇袭，夺下辽东后可对并州军粮库进行破坏，从而击破袁绍。", "攻下辽东之后，已经可以对并州发动进攻了，并州乃存粮重地，只要攻下并州，袁绍的实力就所剩无几了，不过并州有颜良把守，还需小心。", "袁绍军队的士气已经消磨殆尽，乘胜追击攻下冀州城，袁绍将要从三国争霸中退出。", "孙坚势力民风强悍，军事力量被主要发展，想要消灭孙家的势力，唯有连续占领江夏、建业、交州三座经济型城池，破坏经济来源，才能撼动孙家的根基。", "孙坚已死，其军队以陷入混乱，立即对其城池进行进攻，吞并孙坚的所有城池。", "其他国家已被尽数消灭，已经到了与董卓决一死战之时，真正能使董卓害怕的不是手中的武器，而是我们心中的那股希望。"};
    /**
     * Shows the tip for the selected menu entry through setText(getTipText(...)).
     */
    private TextScroller animator;
    private Animation backgroundSprite;
    /**
     * Set to 8 only on the fresh-campaign reset path in onMilestone3.
     */
    private int gold = 0;
    /**
     * Countdown shared by three uses: the scripted auto-confirm in phase 0, a value left from
     * closing the menu, and the banner's close delay. A banner that closes sets it to -10, so its
     * --waitTicks == 0 test cannot fire again until a positive value is stored.
     */
    private int waitTicks = 0;
    /**
     * Previous owner of the city just captured by action 10, or -1 when nothing was captured. The
     * value 4 is never used to index factions.
     *
     * Index into Faction.commanderNames, read only by actions 12 and 13; it must be set before
     * either is shown.
     */
    private int lastNation = -1;
    /**
     * All five record types share this store name and are told apart only by record id 1 to 5.
     */
    private String storeKey = "RMS_STR";

    /*
     * Holds the campaign map screen's state: city and link tables, group and button flags, stage
     * tables, task briefings, images and sprite actors. The constructor sets the shared map size. enter
     * loads settings only while city tips are off. exit drops the references, disposing each
     * actor's sprite first, along with the title screen's actor and the two optional animations when
     * they are present. startEvent loads a task's briefing and title into the scroller and rewinds it.
     */

   /** Puts the briefing of the given task into the scroller, or a no-task
    * notice when the index is negative. */
   private void startEvent(int index) {
      // Any negative index, not just -1, selects the no-task branch.
      if (index >= 0) {
         // Both branches wrap with the same arguments, so the briefing and the notice share one
         // layout.
         this.animator.setWrappedText(this.taskTexts[index], GameConstants.smallFont, 152, 134, 0, false);
         this.eventTitle = this.taskTitles[index];
      } else {
         this.animator.setWrappedText("当前没有领取任何任务!", GameConstants.smallFont, 152, 134, 0, false);
         this.eventTitle = "无任务";
      }
      // Rewinding to the top keeps a new text from opening at the previous text's scroll offset,
      // and eventStage restarts at 0 for every text.
      this.animator.resetScroll(0);
      this.eventStage = 0;
   }

   public CampaignScreen(GameManager app) {
      this.app = app;
      // Both fields are static, so each new instance rewrites the values that every other instance
      // and static reader sees.
      mapHeight = 320;
      mapWidth = 480;
   }

   public final void exit() {
      this.random = null;
      this.board = null;

      // Clears each slot before dropping the array. This requires mapTiles to be non-null,
      // otherwise exit throws NullPointerException here.
      for(int i = 0; i < this.mapTiles.length; ++i) {
         this.mapTiles[i] = null;
      }

      this.mapTiles = null;
      this.backgroundImage = null;
      this.backImage = null;
      this.coinIcon = null;
      this.cursorImage = null;
      this.pathImage = null;
      Actor actor;
      (actor = this.buttonA).sprite.dispose();
      this.buttonA = null;
      this.cursor = null;
      (actor = this.actionPanel).sprite.dispose();
      this.actionPanel = null;
      (actor = this.buttonC).sprite.dispose();
      this.buttonC = null;
      (actor = this.effectOne).sprite.dispose();
      this.effectOne = null;
      (actor = this.effectTwo).sprite.dispose();
      this.effectTwo = null;
      (actor = this.bannerSprite).sprite.dispose();
      this.bannerSprite = null;
      (actor = this.bannerPanel).sprite.dispose();
      this.bannerPanel = null;
      (actor = this.buttonE).sprite.dispose();
      this.buttonE = null;
      (actor = this.centerPanel).sprite.dispose();
      this.centerPanel = null;
      this.animator = null;
      (actor = this.backButton).sprite.dispose();
      this.backButton = null;
      // Unlike this screen's own actors, the title screen's actor may be absent. Nulling it after
      // disposal stops a later exit from disposing it again.
      if (this.app.titleScreen.helpPanel != null) {
         (actor = this.app.titleScreen.helpPanel).sprite.dispose();
         this.app.titleScreen.helpPanel = null;
      }

      // Optional like backgroundSprite below, so it is disposed only when present and then
      // cleared.
      if (this.eventAnimator != null) {
         this.eventAnimator.dispose();
         this.eventAnimator = null;
      }

      if (this.backgroundSprite != null) {
         this.backgroundSprite.dispose();
         this.backgroundSprite = null;
      }

   }

   public final void enter() {
      // The check reads a static flag, so once any code sets cityTipsEnabled, later enter calls
      // skip loading settings.
      if (!cityTipsEnabled) {
         GameManager.loadSettings();
      }

   }

    /*
     * Builds and runs the campaign map: loads map tiles and UI actors, creates four factions and
     * thirty cities from fixed tables, and records which cities border each other. onMilestone3 fills
     * this shared state once, optionally replacing it from saved slots, and then moves title mode to 2
     * so later calls skip the rebuild. Cities are attached to factions by their owner value.
     * onMilestone4 then points the camera cursor at a chosen city and starts the map music. Run
     * onMilestone1 and onMilestone2 before onMilestone4, because it uses buttonC and
     * centerPanel.
     */

    /**
     * Maps a menu entry index from 0 to 9 to its help line. Any other value falls to the default
     * branch.
     */
    private static String getTipText(int cityType) {
        switch (cityType) {
            case 0:
                return "增加城池的税收，每月月初可获得更多资金";
            case 1:
                return "增加城池的城防，城防越高则越不容易被攻下";
            case 2:
                return "对本城池进行搜索，有几率搜到宝物哦！";
            case 3:
                return "进入道具店，可购买强化宝石及辅助道具";
            case 4:
                return "进入武器店，可强化武器和防具";
            case 5:
                return "迅速获得大量资金，但有很大副作用";
            case 6:
                return "迅速获得大量宝石，但会降低城防";
            case 7:
                return "使用计谋降低敌城的防御，消耗大量资金";
            case 8:
                return "进攻相邻的敌方城池，但不可进攻不相邻的城池";
            case 9:
                return "直接出现在皇宫里与该城主将进行决战，消耗大量资金";
            default:
                return "";
        }
    }

    public final void onMilestone0() {
        this.random = new Random();
        this.board = new BitmapTextRenderer();
        this.animator = new TextScroller(0);
        this.backgroundSprite = new Animation("/c19", false);
        // Twelve map tiles are loaded, named /map_1_1 through /map_1_12 from the 1-based index i +
        // 1.
        this.mapTiles = new Image[12];

        for (int i = 0; i < this.mapTiles.length; ++i) {
            this.mapTiles[i] = ResourceLoader.loadImage("/map_1_" + (i + 1));
        }

        // Created only when absent, so repeated calls keep the existing teaching animation.
        if (this.eventAnimator == null) {
            this.eventAnimator = new Animation("/UI_teaching");
        }
        this.backgroundImage = ResourceLoader.loadImage("/u17");
    }

    public final void onMilestone1() {
        this.backImage = ResourceLoader.loadImage("/u01");
        this.coinIcon = ResourceLoader.loadImage("/c08");
        this.cursorImage = ResourceLoader.loadImage("/b21");
        this.pathImage = ResourceLoader.loadImage("/b20");
        this.buttonA = new Actor("/b19", 0, false);
        this.actionPanel = new Actor("/UI_slg", 2, false);
        this.buttonC = new Actor("/UI_slg", 1, false);
        
        // Board flags are set before buttonA is positioned. Both SLG panels stay hidden until
        // onMilestone4 shows the pause button.
        this.setBoardFlags(true, false);
        this.buttonA.setPosition(0, -1);
        this.actionPanel.visible = false;
        this.buttonC.visible = false;
    }

    /**
     * Every system and dialog actor starts hidden except backButton and buttonE. centerPanel is
     * later hidden again by onMilestone4.
     */
    public final void onMilestone2() {
        this.effectOne = new Actor("/UI_system", 0, false);
        this.effectTwo = new Actor("/UI_system", 1, false);
        this.bannerSprite = new Actor("/UI_system", 10, false);
        this.bannerPanel = new Actor("/UI_dialog", 0, false);
        this.backButton = new Actor("/UI_help", 0, false);
        this.buttonE = new Actor("/UI_dialog", 8, false);
        this.buttonE.setPosition(8, -1);
        this.centerPanel = new Actor("/UI_message", 0, false);
        this.centerPanel.visible = false;
        this.bannerPanel.visible = false;
        this.effectOne.setPosition(0, -1);
        this.effectOne.visible = false;
        this.effectTwo.setPosition(1, -1);
        this.effectTwo.visible = false;
        this.bannerSprite.setPosition(10, -1);
        this.bannerSprite.visible = false;
    }

    public final void onMilestone3() {
        this.cursor = new Point(-1100, -1000);
        if (app.titleScreen.mode == 0 || app.titleScreen.mode == 1) {
            this.factions = null;
            this.factions = new Faction[4];

            for (int i = 0; i < this.factions.length; ++i) {
                this.factions[i] = new Faction(i);
            }
            // A new or continued campaign starts on the player's turn, also after a loss that
            // ended during a computer turn.
            this.activeFaction = 0;

            this.cities = null;
            // The table below fills indices 0 to 29, so City.cityNames needs at least thirty
            // entries.
            this.cities = new City[City.cityNames.length];
            // 每行：编号, x, y, 类型, 两项城池数值, 所属势力（4为无主）
            int[][] cityData = new int[][]{
                {0, 271, 156, 0, 200, 3500, 1}, {1, 216, 143, 0, 900, 4000, 1},
                {2, 102, 202, 0, 600, 3000, 1}, {3, 147, 173, 1, 600, 3500, 1},
                {4, 419, 202, 0, 500, 2000, 3}, {5, 403, 232, 1, 700, 2000, 3},
                {6, 326, 218, 0, 220, 1500, 3}, {7, 322, 118, 0, 460, 1500, 2},
                {8, 373, 202, 1, 500, 2000, 3}, {9, 165, 121, 0, 480, 100, 4},
                {10, 161, 222, 0, 260, 2000, 1}, {11, 452, 42, 1, 120, 100, 4},
                {12, 339, 56, 1, 360, 800, 2}, {13, 403, 89, 1, 140, 100, 4},
                {14, 273, 70, 1, 100, 1200, 2}, {15, 198, 52, 0, 380, 1100, 2},
                {16, 101, 89, 1, 220, 100, 4}, {17, 101, 138, 1, 140, 1000, 2},
                {18, 243, 172, 0, 200, 2100, 0}, {19, 22, 251, 0, 100, 1000, 1},
                {20, 112, 255, 0, 140, 1200, 1}, {21, 212, 235, 0, 200, 1300, 1},
                {22, 194, 281, 0, 220, 1200, 1}, {23, 244, 265, 1, 200, 1600, 3},
                {24, 291, 251, 1, 180, 1800, 3}, {25, 356, 284, 0, 380, 1500, 3},
                {26, 262, 220, 0, 300, 1800, 1}, {27, 403, 142, 1, 460, 1700, 3},
                {28, 339, 153, 1, 440, 900, 0}, {29, 324, 188, 1, 220, 700, 3}
            };

            for (int i = 0; i < cityData.length; ++i) {
                this.cities[i] = new City(cityData[i]);
            }

            this.cityLinks = null;
            // Row i lists the cities bordering city i. For example, city 11 borders 12 and 13, and
            // row 12 lists 11 back. Attacks are limited to these neighbours.
            int[][] unitsData = new int[][]{
                {1, 18, 29, 28, 7}, {9, 3, 18, 0}, {19, 20, 10, 3},
                {2, 10, 1, 9}, {27, 8, 5}, {4, 8, 6, 25},
                {29, 26, 24, 25, 5, 8}, {0, 28, 13, 12, 14}, {6, 5, 4},
                {16, 17, 3, 1, 14, 15}, {3, 2, 20, 22, 21}, {12, 13},
                {14, 7, 13, 11}, {12, 7, 27, 11}, {15, 9, 7, 12},
                {14, 9}, {17, 9}, {16, 9},
                {0, 1, 26}, {2, 20}, {19, 2, 10},
                {10, 22, 23, 26}, {10, 21, 23}, {22, 21, 26, 24},
                {23, 26, 6}, {5, 6}, {18, 21, 23, 24, 6, 29},
                {13, 28, 4}, {7, 0, 29, 27}, {28, 0, 26, 6}
            };
            this.cityLinks = new int[unitsData.length][];

            for (int i = 0; i < cityLinks.length; ++i) {
                this.cityLinks[i] = new int[unitsData[i].length];
                // Each row is copied into its own new array, so cityLinks shares no row objects
                // with the local table.
                System.arraycopy(unitsData[i], 0, this.cityLinks[i], 0, unitsData[i].length);
            }

            for (int i = 0; i < this.cities.length; ++i) {
                // The owner value doubles as an index into factions, and 4 means unowned and is
                // skipped. Cities are offered in index order, so cities 18 and 28 are the
                // faction-0 cities in the table.
                if (this.cities[i].getOwner() != 4) {
                    this.factions[this.cities[i].getOwner()].addMember(this.cities[i]);
                }
            }

            this.setYear(209);
            this.setMonth(1);

            for (int i = 0; i < this.factions.length; ++i) {
                // Every faction gets 1000 gold, or 3000 when its faction kind is 0. resetMoves
                // runs only after that faction's gold is final.
                this.factions[i].setGold(1000);
                if (this.factions[i].getFactionKind() == 0) {
                    this.factions[i].setGold(3000);
                }

                this.factions[i].resetMoves();
            }

            this.app.enhanceScreen.armorLevel = 10;
            this.app.enhanceScreen.weaponLevel = 10;
            if (this.app.titleScreen.mode == 1) {
                // Slot 5 is read first. The condition for slots 1 to 4 is checked only after that
                // read.
                this.loadState(5);
                if (cityTipsEnabled && this.tipsShown[9]) {
                    this.loadState(1);
                    this.loadState(2);
                    this.loadState(3);
                    this.loadState(4);
                }

                for (int i = 0; i < this.factions.length; ++i) {
                    // Membership is rebuilt from scratch because the loaded state may give cities
                    // new owners. Without clearing, cities would remain listed under their old
                    // faction as well.
                    this.factions[i].clearMembers();
                }

                // 按读取后的归属重新分配城池
                for (int i = 0; i < this.cities.length; ++i) {
                    if (this.cities[i].getOwner() != 4) {
                        this.factions[this.cities[i].getOwner()].addMember(this.cities[i]);
                    }
                }
            }

            for (int i = 0; i < this.factions.length; ++i) {
                if (this.factions[i].getMemberCount() == 0) {
                    // Any faction left with no cities is marked defeated here.
                    this.factions[i].setDefeated(true);
                }
            }

            // Faction 0 must own at least one city. Its first member's name index becomes the
            // player's home city.
            this.selectedCity = this.factions[0].getMember(0).getNameIndex();
            this.app.titleScreen.mode = 2;
            // The search state, gold, gems and cart are reset only when the year is 209, the
            // month is 1 and faction 0 has 1000 gold and 4 moves.
            if (this.year == 209 && this.month == 1 && this.factions[0].getGold() == 1000 && this.factions[0].getMoves() == 4) {
                this.resetSearchState();
                this.gold = 8;
                this.app.shopScreen.setGems(0);
                if (this.app.shopScreen.cart != null) {
                    this.app.shopScreen.cart.removeAllElements();
                }
            }
        }

    }

    /**
     * Zeroes the three search counters and all thirteen search flags.
     */
    public final void resetSearchState() {
        this.dialogRow = 0;
        this.dialogEntry = 0;
        this.scriptStep = 0;

        for (int i = 0; i < this.introShown.length; ++i) {
            this.introShown[i] = false;
        }

    }

    public final void onMilestone4() {
        // In phase 6 only the cursor moves. Stage 3 centres on the home city, and other stages use
        // targetCity, which must then hold a valid city index rather than its initial -1.
        if (this.phase == 6) {
            if (BattleScreen.stageId == 3) {
                // The two city values passed here become the cursor's x and y on the map.
                this.cursor.setPosition(this.cities[this.selectedCity].getX(), this.cities[this.selectedCity].getY());
            } else {
                this.cursor.setPosition(this.cities[this.targetCity].getX(), this.cities[this.targetCity].getY());
            }
        } else {
            this.cursor.setPosition(this.cities[this.selectedCity].getX(), this.cities[this.selectedCity].getY());
            // Outside phase 6 the map UI is armed: timer target 5, pause button shown, and both
            // board flags set. Phase becomes 5 when faction 0 has 0 moves, otherwise 0.
            this.setTimerTarget(5);
            this.buttonC.visible = true;
            this.buttonC.setPosition(0, 1);
            this.setBoardFlags(true, true);
            if (this.factions[0].getMoves() == 0) {
                this.phase = 5;
            } else {
                this.phase = 0;
            }
        }

        Camera camera = Camera.getInstance();
        // The view is reset to the full screen before targeting, so centring uses the whole screen
        // area.
        camera.offsetX = 0;
        camera.offsetY = 0;
        camera.viewWidth = GameConstants.screenWidth;
        camera.viewHeight = GameConstants.screenHeight;
        Camera targetCamera = Camera.getInstance();
        if (this.cursor == null) {
            // The cursor is created by onMilestone3, so calling this first fails here with a
            // NullPointerException.
            throw new NullPointerException("Frame is null");
        }
        targetCamera.target = this.cursor;
        // The camera centres on the cursor, switches to mode 5 and is updated once so the first
        // frame already shows the city.
        targetCamera.centerOnTarget();
        targetCamera.mode = 5;
        Camera.getInstance().tick();
        this.app.musicPlayer.load("/0_slgmode.mid");
        // The map theme is loaded and set to loop. It plays only when titleScreen.soundOn is
        // true.
        this.app.musicPlayer.setLooping(true);
        if (this.app.titleScreen.soundOn) {
            this.app.musicPlayer.play();
        }

        this.centerPanel.visible = false;
    }


    /*
     * Runs the campaign map screen: the cities, a link table between them, per-group
     * factions, HUD actors and a cursor. Cursor hit-tests lock onto a city (selectedCity).
     * startBattle subtracts damage from the target city (targetCity) and moves phase to 2.
     * rebuildPaths then turns the links into sprite paths built by computePath and splitSegments. A
     * counter-based timer paces these steps, and saveState/loadState persist five kinds of record
     * through one RmsStorage, keyed by record id.
     */

  private void setBoardFlags(boolean visible, boolean flipped) {
    buttonA.visible = visible;
    buttonA.flipped = flipped;
  }

  /**
   * Box test with touching edges counted as overlap: the city spans 28x28 around its
   * x/y point and the cursor spans 10x8 from (x-5, y-8). With a city at (100,100) the
   * city box ends at 114, so a cursor at x=120 (left edge 115) misses.
   */
  private boolean overlapsCursor(int city) {
    int i = cities[city].getX() - 14;
    int j = cities[city].getY() - 14;
    int left = cursor.x - 5;
    int top = cursor.y - 8;
    if(i + 28 >= left && j + 28 >= top && left + 10 >= i && top + 8 >= j)
      return true;
    else
      return false;
  }

  /**
   * With a target of n, tickTimer reports completion on the n-th call; setTimerTarget(5) finishes
   * on the fifth tick.
   */
  private void setTimerTarget(int ticks) {
    frameCounter = 0;
    timerTarget = ticks * 100;
  }

  /**
   * Returns true only on the call that reaches the target; later calls return false until the
   * timer is reset, and a target of 0 never fires.
   */
  private boolean tickTimer() {
    if(frameCounter < timerTarget) {
      frameCounter += 100;
      if(frameCounter >= timerTarget)
        return true;
    }
    return false;
  }

  /**
   * Also completes early while GameConstants.isFireKey() holds, but only if the target is not yet
   * reached, and clears held keys on the completing tick.
   */
  private boolean tickTimerOrEnd() {
    if(frameCounter < timerTarget) {
      frameCounter += 100;
      if(frameCounter >= timerTarget || GameConstants.isFireKey()) {
        GameScreen.clearKeys();
        return true;
      }
    }
    return false;
  }

  /**
   * With nothing locked, snaps to the lowest-index city under the cursor and returns at once, so
   * at most one city is locked; once locked, the cursor stays glued to that city.
   */
  private void onIdleTick() {
    if(selectedCity == -1) {
      for(int i = 0; i < cities.length; i++)
        if(overlapsCursor(i)) {
          selectedCity = i;
          cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
          buttonC.visible = true;
          buttonC.setPosition(0, 1);
          setBoardFlags(true, true);
          Camera.getInstance().tick();
          return;
        }

    } else {
      cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
    }
  }

  /**
   * Arms a five-tick timer and drops the lock only if the cursor has moved off the locked city.
   */
  private void releaseAim() {
    setTimerTarget(5);
    buttonA.setPosition(1, 1);
    if(selectedCity != -1 && !overlapsCursor(selectedCity)) {
      selectedCity = -1;
      buttonC.visible = false;
    }
    Camera.getInstance().tick();
  }

  /**
   * Only group 0 gets a menu; for kind 0 it depends on the city type, and any type other
   * than 0 or 1 keeps the previous menuEntries. For other kinds the default pick is index 1, or
   * index 2 when the locked city has name index 11 and eventIndex is 0.
   */
  private void focusCity(int city) {
    menuIndex = 0;
    cursor.setPosition(44 + menuIndex * 30, Layout.hudY);
    if(activeFaction != 0)
      return;
    if(cities[city].getOwner() == 0) {
      if(cities[city].getType() == 0)
        menuEntries = (new int[] {
          0, 2, 3, 5
        });
      else
      if(cities[city].getType() == 1)
        menuEntries = (new int[] {
          1, 2, 4, 6
        });
    } else {
      menuEntries = (new int[] {
        7, 8, 9
      });
      if(cities[selectedCity].getNameIndex() == 11 && eventIndex == 0)
        menuIndex = 2;
      else
        menuIndex = 1;
      cursor.setPosition(29 + Layout.buttonOffsets[menuIndex], Layout.hudY);
    }
  }

  private void setDragging(boolean on) {
    dragging = on;
    if(dragging)
      cursor.setPosition(20, Layout.hintY);
    else
      cursor.setPosition(160, Layout.hintY);
  }

  public final int getYear() {
    return year;
  }

  /**
   * Clamps to 204..303: 150 becomes 204 and 400 becomes 303.
   */
  private void setYear(int value) {
    if(value < 204)
      value = 204;
    else
    if(value > 303)
      value = 303;
    year = value;
  }

  public final int getMonth() {
    return month;
  }

  private void setMonth(int value) {
    // Values above 12 wrap to 1; everything else, including 0 and negatives, is kept.
    if(value > 12)
      value = 1;
    month = value;
  }

  public final int getGold() {
    return factions[0].getGold();
  }

  public final void setCoins(int amount) {
    factions[0].addGold(amount);
  }

  public final void resetCoins() {
    setCoins(20000);
  }

  /**
   * Indices 12, 14, 4 and 2 are refused unless rewardsGranted entries 0, 1, 2 and 4 are set; for
   * example, 12 with rewardsGranted[0] false is false whatever the links. Otherwise the city must be
   * linked from some member of the active formation and not already of the active group's kind.
   */
  private boolean checkInputLock(int index) {
    if(index == 12 && !rewardsGranted[0])
      return false;
    if(index == 14 && !rewardsGranted[1])
      return false;
    if(index == 4 && !rewardsGranted[2])
      return false;
    if(index == 2 && !rewardsGranted[4])
      return false;
    int i = factions[activeFaction].getMemberCount();
    for(int j = 0; j < i; j++) {
      City city = factions[activeFaction].getMember(j);
      for(int k = 0; k < cityLinks[city.getNameIndex()].length; k++)
        if(cityLinks[city.getNameIndex()][k] == index && cities[cityLinks[city.getNameIndex()][k]].getOwner() != activeFaction)
          return true;

    }

    return false;
  }

  public final void setFrozen(boolean frozen) {
    autoAttack = frozen;
  }

  public final void setCurrentCost(int cost) {
    attackChance = cost;
  }

  private void startBattle() {
    // Stage 3 skips damage entirely: panels are swapped for the banner, a 10002-frame delay is
    // armed and phase jumps to 10.
    if(BattleScreen.stageId == 3) {
      actionPanel.visible = false;
      buttonC.visible = false;
      setBoardFlags(false, false);
      bannerPanel.visible = true;
      bannerPanel.setPosition(0, 1);
      delayActive = true;
      messageId = 10002;
      phase = 10;
      return;
    }
    // For a kind 0 target the first matching case wins: turns passed gives 0, a dead current hero
    // gives 500, a zero countdown gives 100, otherwise 300. Other targets take the cost set
    // through setCurrentCost.
    if(cities[targetCity].getOwner() == 0) {
      if(Enemy.commandersKilled > 0)
        capacityDelta = 0;
      else
      if(BattleScreen.instance.heroes[BattleScreen.instance.heroIndex].hp <= 0)
        capacityDelta = 500;
      else
      if(BattleScreen.timeLeft == 0)
        capacityDelta = 100;
      else
        capacityDelta = 300;
    } else {
      capacityDelta = attackChance;
    }
    // In this case 10000 extra is subtracted, so an action of 300 lowers capacity by 10300.
    if(dialogRow == 3 && scriptStep == 1)
      cities[targetCity].addCapacity(-capacityDelta - 10000);
    else
      cities[targetCity].addCapacity(-capacityDelta);
    if(eventIndex == 2 && !rewardsGranted[eventIndex] && cities[targetCity].getNameIndex() == 14 && cities[targetCity].getOwner() == 2 && cities[targetCity].getCapacity() <= 0 && cities[attackerCity].getOwner() == 0) {
      // hand every other city of group 2 over and restart the scan
      for(int j = 0; j < factions[2].getMemberCount(); j++)
        if(factions[2].getMember(j).getNameIndex() != 14) {
          City city = factions[2].getMember(j);
          city.setOwner((byte)4);
          factions[2].removeMember(city);
          // Setting j to -1 makes the loop step restart at index 0 after each removal, because
          // removing a member shifts the ones after it.
          j = -1;
        }

    }
    // Every non-stage-3 shot ends in phase 2, with the result shown after a 10-step delay.
    action = 10;
    phase = 2;
    buttonC.visible = false;
    actionPanel.visible = true;
    actionPanel.setPosition(13, 1);
    setBoardFlags(true, true);
  }

  /**
   * Walks factions cyclically from from+1 and stops before wrapping back to activeFaction,
   * returning the first one whose isDefeated is false, or -1. With four factions, activeFaction 0
   * and from 0, it checks 1, 2 and 3.
   */
  private int nextGroup(int from) {
    int i = -1;
    for(int j = (from + 1) % factions.length; activeFaction != j; j = (j + 1) % factions.length)
      if(!factions[j].isDefeated()) {
        i = j;
        break;
      }

    return i;
  }

  /**
   * Gives 2+2n capped at 8: 0 gives 2, 1 gives 4, and 3 or more gives 8.
   */
  private static int timeStep(int held) {
    int i;
    if((i = 2 + held * 2) > 8)
      i = 8;
    return i;
  }

  private void rebuildPaths() {
    messagesActive = true;
    if(messageQueues != null) {
      for(int i = 0; i < messageQueues.length; i++)
        messageQueues[i] = null;

      messageQueues = null;
    }
    messageTick = 0;
    messageCount = 0;
    // When input is locked and group 0 acts, every linked city of group 0 gets its own path to the
    // target. The defender is drawn at random from them, so at least one such neighbour must
    // exist, because the pick takes a modulo by their count.
    if(inputLocked) {
      if(activeFaction == 0) {
        Vector vector = new Vector();
        for(int j = 0; j < cityLinks[targetCity].length; j++) {
          int k = cityLinks[targetCity][j];
          if(cities[k].getOwner() == activeFaction)
            vector.addElement(new Integer(k));
        }

        messageQueues = new Vector[vector.size()];
        for(int l = 0; l < messageQueues.length; l++) {
          messageQueues[l] = new Vector(3, 2);
          computePath(((Integer)vector.elementAt(l)).intValue(), targetCity, messageQueues[l]);
          if(messageQueues[l].size() > messageCount)
            messageCount = messageQueues[l].size();
        }

        attackerCity = ((Integer)vector.elementAt(Math.abs(random.nextInt()) % vector.size())).intValue();
      } else {
        // Other groups draw a single path from the already chosen attackerCity.
        messageQueues = new Vector[1];
        messageQueues[0] = new Vector(3, 2);
        computePath(attackerCity, targetCity, messageQueues[0]);
        messageCount = messageQueues[0].size();
      }
    } else {
      // Without locked input the queue is a single cursor sprite on the target, and the dialog
      // sprite is created only once.
      PingPongSprite pingpongsprite = new PingPongSprite(cursorImage, cities[targetCity].getX(), cities[targetCity].getY());
      messageQueues = new Vector[1];
      messageQueues[0] = new Vector(3, 2);
      messageQueues[0].addElement(pingpongsprite);
      messageCount = messageQueues[0].size();
      if(dialog == null)
        dialog = new PingPongSprite(cursorImage, 88, Layout.footerBottomY);
    }
  }

  private void computePath(int from, int to, Vector path) {
    int i = cities[from].getX();
    int j = cities[from].getY();
    int k = cities[to].getX();
    int l = cities[to].getY();
    // Squared distance with each axis scaled by 100, so the square root below is 100 times the
    // pixel distance.
    long l1 = 100 * (i - k) * 100 * (i - k) + 100 * (j - l) * (100 * (j - l));
    // integer square root of the squared, scaled distance
    long l2 = 0L;
    // Bit-by-bit integer square root. For dx=30 and dy=40, l1 is 25,000,000, l2 ends at 5000, and
    // i1 rounds to (5000+50)/100 = 50.
    for(long l3 = 0x4000000000000000L; l3 > 0L; l3 >>= 2) {
      if(l1 >= l2 + l3) {
        l1 -= l2 + l3;
        l2 = (l2 >> 1) + l3;
      } else {
        l2 >>= 1;
      }
    }

    int i1;
    // Short hops of 22 or less use exactly three sprites: start, midpoint and end.
    if((i1 = (int)(l2 + 50L) / 100) <= 22) {
      path.addElement(new PingPongSprite(pathImage, i, j));
      path.addElement(new PingPongSprite(pathImage, i + (k - i) / 2, j + (l - j) / 2));
      path.addElement(new PingPongSprite(pathImage, k, l));
      return;
    }
    // Vertical line: the first remainder steps are one pixel longer, so the steps cover the
    // distance exactly. For dy=-47, splitSegments gives {9,5,2}, so there are two steps of 10 and
    // three of 9 upward, six sprites in all.
    if(i == k) {
      int k1;
      int ai[] = splitSegments(k1 = l - j);
      int i2 = ai[0];
      int i3 = ai[1];
      int l3 = ai[2];
      for(int k3 = 0; k3 <= i3; k3++) {
        path.addElement(new PingPongSprite(pathImage, i, j));
        if(k3 < l3)
          j += (i2 + 1) * ((k1 <= 0) ? -1 : 1);
        else
          j += i2 * ((k1 <= 0) ? -1 : 1);
      }

    } else
    if(j == l) {
      int j1;
      int ai1[] = splitSegments(j1 = k - i);
      int j2 = ai1[0];
      int j3 = ai1[1];
      int i4 = ai1[2];
      for(int l4 = 0; l4 <= j3; l4++) {
        path.addElement(new PingPongSprite(pathImage, i, j));
        if(l4 < i4)
          i += (j2 + 1) * ((j1 <= 0) ? -1 : 1);
        else
          i += j2 * ((j1 <= 0) ? -1 : 1);
      }

    } else {
      // Diagonal: the sprite count comes from splitting the straight-line length, while step sizes
      // come from the longer axis. The other coordinate is recomputed from the line through both
      // endpoints; the divisor is never zero because this branch has i != k and j != l.
      int ai2[] = splitSegments(i1);
      int k4 = ai2[1];
      int dy = absValue(l - j);
      int dx = absValue(k - i);
      // step along the longer axis and derive the other coordinate from the line
      boolean flag = dy < dx;
      int k2;
      int j4;
      if(flag) {
        k2 = dx / k4;
        j4 = dx % k4;
      } else {
        k2 = dy / k4;
        j4 = dy % k4;
      }
      int i5 = i;
      int j5 = j;
      for(int k5 = 0; k5 <= k4; k5++) {
        path.addElement(new PingPongSprite(pathImage, i5, j5));
        if(flag) {
          if(k5 < j4)
            i5 += (k2 + 1) * ((k - i <= 0) ? -1 : 1);
          else
            i5 += k2 * ((k - i <= 0) ? -1 : 1);
          j5 = ((i5 - i) * (l - j) + j * (k - i)) / (k - i);
        } else {
          if(k5 < j4)
            j5 += (k2 + 1) * ((l - j <= 0) ? -1 : 1);
          else
            j5 += k2 * ((l - j <= 0) ? -1 : 1);
          i5 = ((j5 - j) * (k - i) + i * (l - j)) / (l - j);
        }
      }

    }
  }

  private static int absValue(int value) {
    if(value < 0)
      value = -value;
    return value;
  }

  /**
   * Tries step lengths 9 to 12 and keeps the first whose quotient exceeds the remainder, falling
   * back to 12; it returns {step length, step count, remainder}. For 47 that is {9,5,2}, for 50 it
   * is {10,5,0}, and for 5 it is {12,0,5}.
   */
  private int[] splitSegments(int length) {
    int i = absValue(length);
    int j = 0;
    int k = 0;
    int l = 0;
    for(int i1 = 9; i1 <= 12; i1++) {
      l = i1;
      j = i / l;
      k = i % l;
      if(j > k)
        break;
    }

    return (new int[] {
      l, j, k
    });
  }

  /**
   * Each id writes a fresh snapshot under the record number equal to that id; ids other than 1 to
   * 5 do nothing. The store is created on first use with whichever record type comes first.
   */
  public final void saveState(int id) {
    if(id == 1) {
      campaignRecord = new SaveData();
      campaignRecord.gold = factions[0].getGold();
      campaignRecord.movesLeft = factions[0].getMoves();
      campaignRecord.calendarMonth = month;
      campaignRecord.calendarYear = year;
      campaignRecord.gems = app.shopScreen.gems;
      ShopScreen shopscreen = app.shopScreen;
      // Four cart slots, with -1 for positions past the cart's end; a two-item cart saves as [id,
      // id, -1, -1].
      int ai[] = new int[4];
      for(int j = 0; j < ai.length; j++)
        if(j + 1 > shopscreen.cart.size())
          ai[j] = -1;
        else
          ai[j] = ((Artifact)shopscreen.cart.elementAt(j)).getItemId();

      int ai1[] = ai;
      campaignRecord.cartItems = ai1;
      campaignRecord.weaponLevel = app.enhanceScreen.weaponLevel;
      campaignRecord.armorLevel = app.enhanceScreen.armorLevel;
      campaignRecord.heroLevel = level;
      campaignRecord.heroExp = exp;
      campaignRecord.startGold = startGold;
      campaignRecord.startGems = startGems;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, campaignRecord);
      saveStore.saveRecord(campaignRecord, 1);
    } else
    if(id == 2) {
      cityRecord = new SaveData3();
      // Three values per city: kind, capacity and getCapacityOrIncome, restored by loadState
      // through setOwner, setCapacity and setIncome.
      int ai2[][] = new int[cities.length][3];
      for(int k = 0; k < ai2.length; k++) {
        ai2[k][0] = cities[k].getOwner();
        ai2[k][1] = cities[k].getCapacity();
        ai2[k][2] = cities[k].getIncome();
      }

      cityRecord.cityStates = ai2;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, cityRecord);
      saveStore.saveRecord(cityRecord, 2);
    } else
    if(id == 3) {
      factionRecord = new FlagsRecord();
      boolean aflag[] = new boolean[factions.length];
      for(int l = 0; l < aflag.length; l++)
        aflag[l] = factions[l].isDefeated();

      factionRecord.flags = aflag;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, factionRecord);
      saveStore.saveRecord(factionRecord, 3);
    } else
    if(id == 4) {
      storyRecord = new SaveData2();
      storyRecord.dialogRow = dialogRow;
      storyRecord.scriptStep = scriptStep;
      storyRecord.dialogEntry = dialogEntry;
      storyRecord.messageId = messageId;
      // The arrays are stored by reference, so the record shares the live introShown and
      // rewardsGranted arrays.
      storyRecord.flags = introShown;
      storyRecord.eventIndex = eventIndex;
      storyRecord.rewardsGranted = rewardsGranted;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, storyRecord);
      saveStore.saveRecord(storyRecord, 4);
    } else
    if(id == 5) {
      tipsRecord = new BooleanFlags();
      for(int i1 = 0; i1 < tipsShown.length; i1++)
        tipsRecord.flags[i1] = tipsShown[i1];

      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, tipsRecord);
      saveStore.saveRecord(tipsRecord, 5);
    }
  }

  private boolean loadState(int id) {
    // Returns true only when the record exists and was applied; a missing record or unknown id
    // gives false. The store is rebuilt on each call with the record type being read.
    saveStore = null;
    if(id == 1) {
      campaignRecord = new SaveData();
      saveStore = new RmsStorage(storeKey, campaignRecord);
      campaignRecord = (SaveData)saveStore.loadRecord(1);
      if(campaignRecord != null) {
        factions[0].setGold(campaignRecord.gold);
        factions[0].setMoves(campaignRecord.movesLeft);
        // Restored through setMonth and setYear, so stored values pass the same wrap and clamp
        // again.
        setMonth(campaignRecord.calendarMonth);
        setYear(campaignRecord.calendarYear);
        app.shopScreen.setGems(campaignRecord.gems);
        app.shopScreen.loadCart(campaignRecord.cartItems);
        app.enhanceScreen.armorLevel = campaignRecord.armorLevel;
        app.enhanceScreen.weaponLevel = campaignRecord.weaponLevel;
        level = campaignRecord.heroLevel;
        exp = campaignRecord.heroExp;
        startGold = campaignRecord.startGold;
        startGems = campaignRecord.startGems;
        return true;
      }
    } else
    if(id == 2) {
      cityRecord = new SaveData3();
      saveStore = new RmsStorage(storeKey, cityRecord);
      cityRecord = (SaveData3)saveStore.loadRecord(2);
      if(cityRecord != null) {
        int ai[][] = cityRecord.cityStates;
        // Walks the saved array, so it must not hold more entries than cities.
        for(int j = 0; j < ai.length; j++) {
          cities[j].setOwner((byte)ai[j][0]);
          cities[j].setIncome(ai[j][2]);
          cities[j].setCapacity(ai[j][1]);
        }

        return true;
      }
    } else
    if(id == 3) {
      factionRecord = new FlagsRecord();
      saveStore = new RmsStorage(storeKey, factionRecord);
      factionRecord = (FlagsRecord)saveStore.loadRecord(3);
      if(factionRecord != null) {
        for(int k = 0; k < factions.length; k++)
          factions[k].setDefeated(factionRecord.flags[k]);

        return true;
      }
    } else
    if(id == 4) {
      storyRecord = new SaveData2();
      saveStore = new RmsStorage(storeKey, storyRecord);
      storyRecord = (SaveData2)saveStore.loadRecord(4);
      if(storyRecord != null) {
        dialogRow = storyRecord.dialogRow;
        dialogEntry = storyRecord.dialogEntry;
        messageId = storyRecord.messageId;
        scriptStep = storyRecord.scriptStep;
        // These arrays replace the fields outright, unlike tipsShown, which is copied element
        // by element into its existing 13-slot array.
        introShown = storyRecord.flags;
        eventIndex = storyRecord.eventIndex;
        rewardsGranted = storyRecord.rewardsGranted;
        return true;
      }
    } else
    if(id == 5) {
      tipsRecord = new BooleanFlags();
      saveStore = new RmsStorage(storeKey, tipsRecord);
      tipsRecord = (BooleanFlags)saveStore.loadRecord(5);
      if(tipsRecord != null) {
        for(int l = 0; l < tipsShown.length; l++)
          tipsShown[l] = tipsRecord.flags[l];

        return true;
      }
    }
    return false;
  }

    /*
     * Keeps the campaign map state: an array of cities, one of factions, index fields that pick the
     * current city and the two cities in a dialogue, and plain counters for level, mode, phase and
     * stage. A static lookup turns numeric message ids into fixed display text, so callers pass only
     * ids around. Unit selection reads the index fields directly, so they must point into the city
     * array before it is called.
     */

        // types 1 and 3 use the selected city; otherwise the city facing a kind-0 city, or null
        public final City getBattleCity(int type)
        {
            // The target city is tested first, so if both cities are kind 0 the attacking city wins.
            // For type 2 with the target city of kind 5 and the attacking city of kind 0, the
            // target city is returned. If neither city is kind 0 the result is null, so callers
            // must check it.
            return type != 3 && type != 1 ? (cities[targetCity].getOwner() == 0 ? cities[attackerCity] : (cities[attackerCity].getOwner() == 0 ? cities[targetCity] : null)) : cities[selectedCity];
        }

    /**
     * Static, so it needs no instance. Ids 1 to 50 are mostly story lines written as speaker,
     * newline, tab, text. The 200s report saving, the 300s report gear upgrades, the 400s report
     * accepted tasks, and the 500s carry task rewards and hints. 10001 to 10004 are extra story
     * lines.
     */
    public static String getMessageText(int id)
    {
        switch (id)
        {
            case 1:
                return "曹操：\n\t我要报仇，我要雪恨。";
            case 2:
                return "曹操：\n\t（大喊）我要你一条命董卓。";
            case 3:
                return "蔡文姬：\n\t看来大师兄被刺激的不轻啊！";
            case 4:
                return "典韦：\n\t听说被很多人打，连还手的机会都没有，真是太惨了！";
            case 5:
                return "曹操：\n\t（怪笑）呵呵，哈，哈哈，嘻嘻~~";
            case 6:
                return "曹操：\n\t据我所知，董卓今天又喝醉了，叽叽哈哈，真是天助我也！";
            case 7:
                return "曹操：\n\t全军准备，进攻洛阳城！";
            case 8:
                return "曹操：\n\t此次羞辱董卓，我相信用不了多久他就会率军打过来！";
            case 9:
                return "蔡文姬：\n\t所以我们需要扩大地盘，才能抵挡或消灭董卓。";
            case 10:
                return "曹操：\n\t对，但是扩大地盘对咱么来说还是很危险的！";
            case 11:
                return "曹操：\n\t所以我们需要找最软的柿子捏！";
            case 12:
                return "典韦：\n\t大师兄说的是袁绍吧。";
            case 13:
                return "曹操：\n\t典韦，把战书送给袁绍。";
            case 14:
                return "曹操：\n\t董卓这次的失败，必定会导致袁绍将北方势力建立起来，所以趁他根基未稳的时候灭了他。";
            case 15:
                return "典韦：\n\t袁绍虽出自名门望族，统兵数十万，还是被大师兄打败了！";
            case 16:
                return "典韦：\n\t大师兄，你太强悍了，崇拜你！";
            case 17:
                return "曹操：\n\t我不强悍！";
            case 18:
                return "典韦：\n\t你的缺点就是你太谦虚了！";
            case 19:
                return "曹操：\n\t我是非常非常非常的强悍！";
            case 20:
                return "典韦：\n\t变的太快了吧！";
            case 21:
                return "蔡文姬：\n\t行了行了，既然袁绍以被我们吃掉了，下一个目标可就是兵精马壮的孙坚了。";
            case 22:
                return "曹操：\n\t孙坚虽然兵力强横，但我已有了战胜孙坚的方法。";
            case 23:
                return "曹操：\n\t只要攻下江夏、建业、交州三座经济型城市之后，孙坚的资金必定周转不开，那时我们就趁虚而入。";
            case 24:
                return "蔡文姬：\n\t大师兄果然够狠！";
            case 25:
                return "蔡文姬：\n\t袁绍和孙坚已经被咱们征服了，我觉得决战之机已经成熟。";
            case 26:
                return "典韦：\n\t董卓已经集结了人马，看来真正的战争开始了。";
            case 27:
                return "曹操：\n\t决战之时已到，只有赢家才会被称为“一统三国”。";
            case 28:
                return "曹操消灭了最后的敌方势力，称为了一统三国的君主。";
            case 29:
                return "策划大叔：\n\t节目的最后，请每人说两句话作为今天的结尾。";
            case 30:
                return "典韦：\n\t就剩两句了。";
            case 31:
                return "策划大叔：\n\t对，两句话。";
            case 32:
                return "蔡文姬：\n\t典韦。";
            case 33:
                return "蔡文姬：\n\t我同意做你的妻子！";
            case 34:
                return "典韦：\n\t我还没求婚啊。";
            case 35:
                return "典韦：\n\t不过我愿意！";
            case 36:
                return "曹操：\n\t我不强悍！";
            case 37:
                return "曹操：\n\t我是非常非常非常的强悍！";
            case 38:
                return "典韦：\n\t都已经这么努力了，为什么失败的是我们？";
            case 39:
                return "蔡文姬：\n\t不怕，我们可以重新开始！";
            case 40:
                return "典韦：\n\t三师妹，听说大师兄被他们一百多人围殴了半个时辰，身子都没挨到地，看来大师兄的功力又增进了！";
            case 41:
                return "蔡文姬：\n\t他们是把大师兄绑树上打的。";
            case 42:
                return "典韦：\n\t原来如此，难怪大师兄这么恨董卓！";
            case 43:
                return "董卓：\n\t真是的，酒还没喝完，就有人来打扰我了。";
            case 44:
                return "典韦：\n\t董卓，你打我们师兄！";
            case 45:
                return "蔡文姬：\n\t我们俩今天就要你命！";
            case 46:
                return "蔡文姬：\n\t游戏最大年限已结束，请重新开始游戏！";
            case 47:
                return "董卓：\n\t今天喝的太醉了！";
            case 48:
                return "董卓：\n\t尽量的努力发展吧，因为等我率军攻来的时候，可别让我无聊，哈哈哈哈！";
            case 49:
                return "典韦：\n\t无法进攻剧情城市，必须触发相应剧情才能执行攻城。";
            case 50:
                return "蔡文姬：\n\t无法进攻不相邻的城市。";
            case 200:
                return "存储游戏成功！";
            case 201:
                return "游戏自动存储成功";
            case 300:
                return "升级武器成功！攻击力+2";
            case 301:
                return "升级防具成功！最大生命值+20";
            case 400:
                return "领取奇袭辽东任务";
            case 401:
                return "领取占领军粮库任务";
            case 402:
                return "领取夺帅任务";
            case 403:
                return "领取破坏经济任务";
            case 404:
                return "领取清扫任务";
            case 405:
                return "领取决战任务";
            case 500:
                return "奇袭辽东任务完成，获得资金3000！";
            case 501:
                return "占领军粮库任务完成，获得强化宝石10颗！";
            case 502:
                return "夺帅任务完成，获得资金5000、升级宝石20颗！";
            case 503:
                return "破坏经济任务完成，获得资金4000！";
            case 504:
                return "清扫任务完成，获得资金5000、升级宝石20颗！";
            case 505:
                return "";
            case 506:
                return "在策略界面3键查看当前任务，蓝色箭头标记当前任务需要攻打的城池！";
            case 507:
                return "夺得城池，获得资金1000，强化宝石2个。";
            case 10001:
                return "典韦：\n\t惨了，曹操为人心胸狭窄，这次无功而发肯定悲剧！";
            case 10002:
                return "蔡文姬：\n\t想逃出我的五指山，门也没有啊！";
            case 10003:
                return "典韦：\n\t啊，我感觉到了，拂过我悲惨人生中的一缕春风！";
            case 10004:
                return "蔡文姬：\n\t恩，我的计划是留最大的那颗宝石留给我做嫁妆用！";
            // Any id outside the listed cases lands here, including gaps between groups such as 51
            // or 199. Callers get null and must handle a missing message.
            default:
                return null;
        }
    }

    public final int getLevel()
    {
        return level;
    }

    /**
     * Stores the value exactly as given; zero or negative levels are not rejected.
     */
    public final void setLevel(int value)
    {
        level = value;
    }

    public final int getExp()
    {
        return exp;
    }

    /**
     * Stored unchecked, like the other counters.
     */
    public final void setExp(int value)
    {
        exp = value;
    }

    public final int getStartGold()
    {
        return startGold;
    }

    /**
     * No ordering with startGems is enforced; each is set independently.
     */
    public final void setStartGold(int value)
    {
        startGold = value;
    }

    public final int getStartGems()
    {
        return startGems;
    }

    /**
     * Overwrites startGems directly, with no side effects on the other counters.
     */
    public final void setStartGems(int value)
    {
        startGems = value;
    }

    /*
     * Runs the campaign map as a per-frame state machine. update first handles the current phase
     * (cursor input, menu choices, timed results, the computer groups' turns, dialogs), then plays the
     * buttonA, buttonC, actionPanel, bannerPanel and centerPanel sprites and reacts when their
     * animations end. A player turn moves the cursor over the cities, opens a menu whose
     * entry menuEntries[menuIndex] becomes an action code, charges costAmount to factions[activeFaction]
     * and shows a result. Computer groups instead pick growth or attacks along cityLinks. Fields such
     * as phase, action, actionPhase, targetCity and the scripted pair dialogRow/scriptStep carry
     * state from one frame to the next, so each call continues where the previous one stopped.
     */

    /**
     * Advances the screen by one frame. The phase switch runs first, so a phase it sets is already
     * seen by the sprite blocks that follow in the same call; those blocks, except bannerPanel and
     * centerPanel, are skipped while phase is 9.
     */
    public final void update() {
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
                    dialogRow = 0;
                    dialogEntry = 0;
                    scriptStep = 0;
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
                if (dialogRow == 0 && scriptStep == 1 || buttonA.flipped || buttonA.posX == 2) {
                    break;
                }
                // Direction keys A to D skip this block and reach the movement code below; every
                // other key is handled here.
                if (!GameConstants.isUpKey() && !GameConstants.isDownKey() && !GameConstants.isLeftKey()
                        && !GameConstants.isRightKey()) {
                    if (GameConstants.isFireKey()) {
                        // Confirming only works when buttonA is idle on animation 0 and a city is
                        // selected. The pulse's end in the buttonA block then opens the city menu
                        // (phase 1).
                        if (buttonA.posX == 0 && selectedCity != -1) {
                            GameScreen.clearKeys();
                            buttonA.setPosition(2, 1);
                            setBoardFlags(true, true);
                        }
                        break;
                    }
                    if (GameConstants.isLeftSoftKey()) {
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
                        if (app.titleScreen.soundOn) {
                            bannerSprite.setPosition(11, -1);
                            break;
                        }
                        bannerSprite.setPosition(10, -1);
                        break;
                    }
                    if (GameConstants.isRightSoftKey()) {
                        GameScreen.clearKeys();
                        // Action 16 needs either no selected city or buttonC already on animation
                        // 1. The cursor is stored in homeX/homeY so phase 0 can restore it, and
                        // confirming 16 sets the group's moves to 0, which makes phase 5 pass the
                        // turn.
                        if (selectedCity != -1 && buttonC.posX != 1) {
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
                    // Key 51 starts the event for the current eventIndex without incrementing it.
                    // eventActive then stops all updates.
                    if (GameConstants.isKey(51)) {
                        GameScreen.clearKeys();
                        eventActive = true;
                        startEvent(eventIndex);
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
                if (GameConstants.isUpKey() && cursor.y > 20) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(0, -moveStep);
                    if (cursor.y < 20) {
                        cursor.setPosition(cursor.x, 20);
                    }
                    releaseAim();
                }
                if (GameConstants.isDownKey() && cursor.y < mapHeight) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(0, moveStep);
                    if (cursor.y > mapHeight) {
                        cursor.setPosition(cursor.x, mapHeight);
                    }
                    releaseAim();
                }
                if (GameConstants.isLeftKey() && cursor.x > 9) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(-moveStep, 0);
                    if (cursor.x < 9) {
                        cursor.setPosition(9, cursor.y);
                    }
                    releaseAim();
                }
                if (GameConstants.isRightKey() && cursor.x < mapWidth - 9) {
                    moveStep = timeStep(holdTime);
                    holdTime++;
                    cursor.move(moveStep, 0);
                    if (cursor.x > mapWidth - 9) {
                        cursor.setPosition(mapWidth - 9, cursor.y);
                    }
                    releaseAim();
                }
                break;
            // Menu open. actionPanel animation 3 is the menu shown for a city owned by group 0,
            // and animation 9 is the menu for any other city. Both only accept input while buttonA
            // is idle.
            case 1:
                if (!buttonA.flipped) {
                    if (actionPanel.posX == 3 && buttonA.posX == 0) {
                        if (GameConstants.isLeftKey()) {
                            GameScreen.clearKeys();
                            if (menuIndex > 0) {
                                menuIndex--;
                                // On this menu the cursor's x is 44 + menuIndex * 30; for example,
                                // entry 2 puts it at x = 104 on the HUD row.
                                cursor.setPosition(44 + menuIndex * 30, Layout.hudY);
                                animator.setText(getTipText(menuEntries[menuIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                        } else if (GameConstants.isRightKey()) {
                            GameScreen.clearKeys();
                            if (menuIndex < menuEntries.length - 1) {
                                menuIndex++;
                                cursor.setPosition(44 + menuIndex * 30, Layout.hudY);
                                animator.setText(getTipText(menuEntries[menuIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                        } else if (GameConstants.isFireKey()) {
                            GameScreen.clearKeys();
                            setBoardFlags(true, true);
                            buttonA.setPosition(2, 1);
                            // Confirming entries 2, 8 or 9 while group 0 holds exactly five
                            // cities, cityTipsEnabled is on and debugMode is off interrupts with
                            // startChapter(2, 2) and waits in phase 13. phase 5 applies the same
                            // test when a turn ends.
                            if ((menuEntries[menuIndex] == 2 || menuEntries[menuIndex] == 8 || menuEntries[menuIndex] == 9)
                                    && activeFaction == 0 && cityTipsEnabled && !debugMode
                                    && factions[0].getMemberCount() == 5) {
                                app.startChapter(2, 2);
                                phase = 13;
                            }
                        } else if (GameConstants.isRightSoftKey()) {
                            GameScreen.clearKeys();
                            setBoardFlags(false, true);
                            // Backing out plays closing animation 7. The actionPanel block returns
                            // to phase 0 once it ends.
                            actionPanel.setPosition(7, 1);
                        }
                    }
                    if (actionPanel.posX == 9 && buttonA.posX == 0) {
                        // On this menu the cursor's x is 29 plus the per-entry offset from
                        // Layout.levelYOffsets rather than a fixed spacing.
                        int[] offsets = Layout.buttonOffsets;
                        // Scripted step 0/2 pins the menu to entry 1 and ignores every other key.
                        // Once the center panel is hidden, confirming loads the fixed picks list
                        // and moves the script to step 3.
                        if (dialogRow == 0 && scriptStep == 2) {
                            if (menuIndex != 1) {
                                menuIndex = 1;
                                cursor.setPosition(29 + offsets[menuIndex], Layout.hudY);
                                animator.setText(getTipText(menuEntries[menuIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                            if (!centerPanel.visible && GameConstants.isFireKey()) {
                                GameScreen.clearKeys();
                                setBoardFlags(true, true);
                                buttonA.setPosition(2, 1);
                                int[] picks = {7, 8, 9, 10, 11, 13};
                                app.shopScreen.loadCart(picks);
                                scriptStep++;
                            }
                            break;
                        }
                        if (GameConstants.isLeftKey()) {
                            GameScreen.clearKeys();
                            if (menuIndex > 0) {
                                menuIndex--;
                                cursor.setPosition(29 + offsets[menuIndex], Layout.hudY);
                                animator.setText(getTipText(menuEntries[menuIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                            break;
                        }
                        if (GameConstants.isRightKey()) {
                            GameScreen.clearKeys();
                            if (menuIndex < menuEntries.length - 1) {
                                menuIndex++;
                                cursor.setPosition(29 + offsets[menuIndex], Layout.hudY);
                                animator.setText(getTipText(menuEntries[menuIndex]), GameConstants.smallFont, 160, 35, 6);
                            }
                            break;
                        }
                        if (GameConstants.isFireKey()) {
                            GameScreen.clearKeys();
                            setBoardFlags(true, true);
                            buttonA.setPosition(2, 1);
                            // This is the negation of the startChapter(2, 2) test used by the
                            // other menu, so the interruption happens under the same conditions
                            // here.
                            if (menuEntries[menuIndex] != 2 && menuEntries[menuIndex] != 8 && menuEntries[menuIndex] != 9
                                    || activeFaction != 0 || !cityTipsEnabled || debugMode
                                    || factions[0].getMemberCount() != 5) {
                                break;
                            }
                            app.startChapter(2, 2);
                            phase = 13;
                            break;
                        }
                        if (GameConstants.isRightSoftKey()) {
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
                if (!buttonA.flipped && actionPanel.posX == 14 && buttonA.posX == 0) {
                    // Scripted step 0/3 with action 4 accepts only E or F, and both confirm, since
                    // dragging stays as it was when action 4 was set up.
                    if (dialogRow == 0 && action == 4 && scriptStep == 3) {
                        if (!GameConstants.isFireKey() && !GameConstants.isLeftSoftKey()) {
                            break;
                        }
                        GameScreen.clearKeys();
                        buttonA.setPosition(2, 1);
                        setBoardFlags(true, true);
                        scriptStep++;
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
                                // cities[selectedCity]; codes 20, 21 and 22 reach the second branch
                                // and focus cities[targetCity].
                                if (action == 0 || action == 6 || action == 7 || action == 8 || action == 24
                                        || action == 25 || action == 27) {
                                    cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                                } else if (action >= 20 && action <= 24) {
                                    cursor.setPosition(cities[targetCity].getX(), cities[targetCity].getY());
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
                            if (GameConstants.isLeftKey()) {
                                GameScreen.clearKeys();
                                setDragging(true);
                                break;
                            }
                            if (GameConstants.isRightKey()) {
                                GameScreen.clearKeys();
                                setDragging(false);
                                break;
                            }
                            if (GameConstants.isFireKey()) {
                                GameScreen.clearKeys();
                                buttonA.setPosition(2, 1);
                                setBoardFlags(true, true);
                                break;
                            }
                            if (GameConstants.isLeftSoftKey()) {
                                GameScreen.clearKeys();
                                setDragging(true);
                                buttonA.setPosition(2, 1);
                                setBoardFlags(true, true);
                                break;
                            }
                            if (GameConstants.isRightSoftKey()) {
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
                                dialogRow = 12;
                                dialogEntry = 0;
                                scriptStep = 0;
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
                                app.startBattle(0);
                                app.setScreen(2, 0);
                            }
                            break;
                        case 10:
                            // A target whose capacity has dropped to 0 is captured; any other
                            // target leaves lastNation at -1.
                            if (tickTimerOrEnd()) {
                                boolean captured = false;
                                if (cities[targetCity].getCapacity() == 0) {
                                    captured = true;
                                    int previousOwner = cities[targetCity].getOwner();
                                    // The size is read before the capacity is reset so that the
                                    // group-wide bonus below still knows which kind of city
                                    // changed hands.
                                    boolean largeCity = false;
                                    if (cities[targetCity].getType() == 1) {
                                        largeCity = true;
                                    }
                                    lastNation = previousOwner;
                                    if (previousOwner != 4) {
                                        // The city leaves its old owner's list before the penalty
                                        // loop below runs, so the captured city itself is not
                                        // reduced.
                                        factions[previousOwner].removeMember(cities[targetCity]);
                                    }
                                    cities[targetCity].setOwner((byte) activeFaction);
                                    // A captured city restarts with fixed values: size 0 gets
                                    // capacity 500 (2500 during scripted step 3/1) and income
                                    // -100, and size 1 gets capacity 1000 and income -50.
                                    if (cities[targetCity].getType() == 0) {
                                        if (dialogRow == 3 && scriptStep == 1) {
                                            cities[targetCity].setCapacity(2500);
                                            cities[targetCity].addIncome(-100);
                                        } else {
                                            cities[targetCity].setCapacity(500);
                                            cities[targetCity].addIncome(-100);
                                        }
                                    } else if (cities[targetCity].getType() == 1) {
                                        cities[targetCity].setCapacity(1000);
                                        cities[targetCity].addIncome(-50);
                                    }
                                    factions[activeFaction].addMember(cities[targetCity]);
                                    // Taking a size 1 city gives every member of the new owner
                                    // +100 capacity, the captured city included because it was
                                    // just added, and gives every remaining member of the old
                                    // owner -100.
                                    if (largeCity) {
                                        for (int i = 0; i < factions[activeFaction].getMemberCount(); i++) {
                                            factions[activeFaction].getMember(i).addCapacity(100);
                                        }
                                        if (previousOwner != 4) {
                                            for (int i = 0; i < factions[previousOwner].getMemberCount(); i++) {
                                                factions[previousOwner].getMember(i).addCapacity(-100);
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
                                } else if (activeFaction == 0) {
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
                                if (activeFaction == 0) {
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
                                        && factions[lastNation].getMemberCount() == 0) {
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
                                if (activeFaction == 0) {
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
                                dialogRow = 10;
                                dialogEntry = 0;
                                scriptStep = 0;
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
                                factions[lastNation].setDefeated(true);
                                if (activeFaction == 0) {
                                    // The campaign goes on while group 0 lacks some city and at
                                    // least one of groups 1 to 3 is still undefeated; otherwise
                                    // the else path starts the final row 8.
                                    if (factions[activeFaction].getMemberCount() != cities.length
                                            && (!factions[1].isDefeated() || !factions[2].isDefeated()
                                                    || !factions[3].isDefeated())) {
                                        if (lastNation == 2) {
                                            actionPanel.visible = false;
                                            buttonC.visible = false;
                                            setBoardFlags(false, false);
                                            // Defeating group 2 by taking city 14 while event 2
                                            // runs grants the reward once. messageId 502 then
                                            // opens dialog row 5 when the center panel closes, the
                                            // same row the plain path starts.
                                            if (cities[targetCity].getNameIndex() == 14 && eventIndex == 2
                                                    && !rewardsGranted[eventIndex]) {
                                                rewardsGranted[eventIndex] = true;
                                                setCoins(5000);
                                                app.shopScreen.setGems(app.shopScreen.gems + 20);
                                                centerPanel.visible = true;
                                                delayActive = true;
                                                // messageId is 500 + eventIndex. When the center
                                                // panel closes, 500, 501 and 503 start the next
                                                // event, while 502 and 504 start dialog rows 5 and
                                                // 7.
                                                messageId = 500 + eventIndex;
                                                centerPanel.setPosition(0, 1);
                                            } else {
                                                dialogRow = 5;
                                                dialogEntry = 0;
                                                scriptStep = 0;
                                                bannerPanel.visible = true;
                                                bannerPanel.setPosition(0, 1);
                                                delayActive = false;
                                            }
                                            phase = 10;
                                            break;
                                        }
                                        // Defeating group 3 works like group 2, with event 4
                                        // (messageId 504, then row 7) or dialog row 7 directly.
                                        if (lastNation == 3) {
                                            actionPanel.visible = false;
                                            buttonC.visible = false;
                                            setBoardFlags(false, false);
                                            if (cities[targetCity].getNameIndex() == 14 && eventIndex == 4
                                                    && !rewardsGranted[eventIndex]) {
                                                rewardsGranted[eventIndex] = true;
                                                setCoins(5000);
                                                app.shopScreen.setGems(app.shopScreen.gems + 20);
                                                centerPanel.visible = true;
                                                delayActive = true;
                                                messageId = 500 + eventIndex;
                                                centerPanel.setPosition(0, 1);
                                            } else {
                                                dialogRow = 7;
                                                dialogEntry = 0;
                                                scriptStep = 0;
                                                bannerPanel.visible = true;
                                                bannerPanel.setPosition(0, 1);
                                                delayActive = false;
                                            }
                                            phase = 10;
                                        } else {
                                            // Emptying group 1 has no dialog row; the turn goes
                                            // on to the capture rewards of action 17.
                                            action = 17;
                                            actionPanel.visible = false;
                                        }
                                        break;
                                    }
                                    // every city taken or every rival defeated
                                    actionPanel.visible = false;
                                    buttonC.visible = false;
                                    setBoardFlags(false, false);
                                    dialogRow = 8;
                                    dialogEntry = 0;
                                    scriptStep = 0;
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
                                if (cities[targetCity].getOwner() == 0) {
                                    messagesActive = false;
                                    buttonC.visible = false;
                                    actionPanel.visible = false;
                                    phase = 6;
                                    autoAttack = false;
                                    app.startBattle(2);
                                    app.setScreen(2, 0);
                                    break;
                                }
                                messagesActive = false;
                                // Example: attackerCity income 300 and target income 200 give 100
                                // / 5 = 20, plus a roll of 0..30, plus 35, so 55 to 85 before
                                // clamping to 0..100.
                                int chance = (cities[attackerCity].getIncome() - cities[targetCity].getIncome()) / 5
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
                                    int memberCount = factions[activeFaction].getMemberCount();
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
                                        City member = factions[activeFaction].getMember(i);
                                        if (member.getTier() == lastLevel && member.getCapacity() < limit) {
                                            member.growCapacity();
                                            factions[activeFaction].spendMove();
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
                                    int memberCount = factions[activeFaction].getMemberCount();
                                    // Member 0 is the starting best but is never added to the
                                    // candidates. If it alone has the top income, or the group has
                                    // one member, the list stays empty and the step falls to
                                    // actionPhase 4; ties with the current best are added, and a
                                    // new best clears the list.
                                    City best = factions[activeFaction].getMember(0);
                                    for (int i = 1; i < memberCount; i++) {
                                        City member = factions[activeFaction].getMember(i);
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
                                        factions[activeFaction].spendMove();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    actionPhase = 4;
                                    break phaseSwitch;
                                }
                                case 3: {
                                    Vector candidates = new Vector(2, 2);
                                    int memberCount = factions[activeFaction].getMemberCount();
                                    // The candidates are the members tied at the lowest income,
                                    // found the same way, starting from member 0.
                                    City weakest = factions[activeFaction].getMember(0);
                                    for (int i = 1; i < memberCount; i++) {
                                        City member = factions[activeFaction].getMember(i);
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
                                        factions[activeFaction].spendMove();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    // Income below 10 * (weaponLevel + level + armorLevel) / 3
                                    // qualifies for growth. Example: 3, 1 and 5 give a threshold
                                    // of 30, and otherwise the step moves on to attacks.
                                    if (weakest.getIncome() < 10 * (app.enhanceScreen.weaponLevel + level
                                            + app.enhanceScreen.armorLevel) / 3) {
                                        ((City) candidates.elementAt(Math.abs(random.nextInt()) % candidates.size()))
                                                .growIncome();
                                        factions[activeFaction].spendMove();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    actionPhase = 4;
                                    break phaseSwitch;
                                }
                                case 4: {
                                    Vector candidates = new Vector(2, 2);
                                    Vector neighbours = new Vector(2, 2);
                                    int memberCount = factions[activeFaction].getMemberCount();
                                    // scripted attacks of the tutorial chapter
                                    if (dialogRow == 4 && scriptStep == 2
                                            && factions[activeFaction].getFactionKind() == 2) {
                                        scriptStep++;
                                        targetCity = 13;
                                        cities[targetCity].setCapacity(0);
                                        for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                            if (cities[cityLinks[targetCity][i]].getOwner() == activeFaction) {
                                                neighbours.addElement(new Integer(cityLinks[targetCity][i]));
                                            }
                                        }
                                        attackerCity = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                                % neighbours.size())).intValue();
                                        inputLocked = true;
                                        rebuildPaths();
                                        actionPhase = 6;
                                        // When the cursor already sits on the target, the 16-tick
                                        // wait starts here, because actionPhase 6 only starts it
                                        // when the cursor arrives.
                                        if (cursor.x == cities[targetCity].getX()
                                                && cursor.y == cities[targetCity].getY()) {
                                            setTimerTarget(16);
                                            setBoardFlags(true, false);
                                            break phaseSwitch;
                                        }
                                        setBoardFlags(false, false);
                                        break phaseSwitch;
                                    }
                                    if (dialogRow == 4 && scriptStep == 3
                                            && factions[activeFaction].getFactionKind() == 2) {
                                        scriptStep++;
                                        targetCity = 9;
                                        cities[targetCity].setCapacity(0);
                                        for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                            if (cities[cityLinks[targetCity][i]].getOwner() == activeFaction) {
                                                neighbours.addElement(new Integer(cityLinks[targetCity][i]));
                                            }
                                        }
                                        attackerCity = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                                % neighbours.size())).intValue();
                                        inputLocked = true;
                                        rebuildPaths();
                                        actionPhase = 6;
                                        if (cursor.x == cities[targetCity].getX()
                                                && cursor.y == cities[targetCity].getY()) {
                                            setTimerTarget(16);
                                            setBoardFlags(true, false);
                                            break phaseSwitch;
                                        }
                                        setBoardFlags(false, false);
                                        break phaseSwitch;
                                    }
                                    if (dialogRow == 4 && scriptStep == 4
                                            && factions[activeFaction].getFactionKind() == 2) {
                                        scriptStep++;
                                        targetCity = 16;
                                        cities[targetCity].setCapacity(0);
                                        for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                            if (cities[cityLinks[targetCity][i]].getOwner() == activeFaction) {
                                                neighbours.addElement(new Integer(cityLinks[targetCity][i]));
                                            }
                                        }
                                        attackerCity = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                                % neighbours.size())).intValue();
                                        inputLocked = true;
                                        rebuildPaths();
                                        actionPhase = 6;
                                        // Unlike the two scripted steps before it, this one also
                                        // calls spendMove.
                                        factions[activeFaction].spendMove();
                                        if (cursor.x == cities[targetCity].getX()
                                                && cursor.y == cities[targetCity].getY()) {
                                            setTimerTarget(16);
                                            setBoardFlags(true, false);
                                            break phaseSwitch;
                                        }
                                        setBoardFlags(false, false);
                                        break phaseSwitch;
                                    }
                                    // empty neighbouring cities
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = factions[activeFaction].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            if (cities[cityLinks[from][j]].getCapacity() == 0
                                                    && cities[cityLinks[from][j]].getOwner() != activeFaction) {
                                                // After this faction's first move of the round,
                                                // cities of kind 0 are left out. Every target search
                                                // also requires this faction's buttonState above 0.
                                                if (groupLocked[factions[activeFaction].getFactionKind()]) {
                                                    if (cities[cityLinks[from][j]].getOwner() != 0
                                                            && buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                        candidates.addElement(new Integer(cityLinks[from][j]));
                                                    }
                                                } else if (buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                    candidates.addElement(new Integer(cityLinks[from][j]));
                                                }
                                            }
                                        }
                                    }
                                    if (candidates.size() == 0) {
                                        actionPhase = 7;
                                        break phaseSwitch;
                                    }
                                    targetCity = ((Integer) candidates.elementAt(Math.abs(random.nextInt())
                                            % candidates.size())).intValue();
                                    for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                        if (cities[cityLinks[targetCity][i]].getOwner() == activeFaction) {
                                            neighbours.addElement(new Integer(cityLinks[targetCity][i]));
                                        }
                                    }
                                    // The target borders at least one member, so this list of
                                    // bordering cities owned by activeFaction is never empty.
                                    attackerCity = ((Integer) neighbours.elementAt(Math.abs(random.nextInt())
                                            % neighbours.size())).intValue();
                                    inputLocked = true;
                                    // From here every target search ends the same way: actionPhase
                                    // 6 slides the cursor to the target, and spendMove uses up one
                                    // move.
                                    rebuildPaths();
                                    actionPhase = 6;
                                    factions[activeFaction].spendMove();
                                    if (cursor.x == cities[targetCity].getX()
                                            && cursor.y == cities[targetCity].getY()) {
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
                                    if (!groupLocked[factions[activeFaction].getFactionKind()]) {
                                        groupLocked[factions[activeFaction].getFactionKind()] = true;
                                    }
                                    if (buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                        buttonState[factions[activeFaction].getFactionKind()]--;
                                    }
                                    // On arrival, the 16-tick wait started on the arrival frame
                                    // has to pass before action 14 shows panel 14 and resolves the
                                    // attack.
                                    if (cursor.x == cities[targetCity].getX()
                                            && cursor.y == cities[targetCity].getY()) {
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
                                    if (cursor.x < cities[targetCity].getX()) {
                                        cursor.x = cursor.x + 16;
                                        if (cursor.x > cities[targetCity].getX()) {
                                            cursor.x = cities[targetCity].getX();
                                        }
                                    } else if (cursor.x > cities[targetCity].getX()) {
                                        cursor.x = cursor.x - 16;
                                        if (cursor.x < cities[targetCity].getX()) {
                                            cursor.x = cities[targetCity].getX();
                                        }
                                    }
                                    if (cursor.y < cities[targetCity].getY()) {
                                        cursor.y = cursor.y + 16;
                                        if (cursor.y > cities[targetCity].getY()) {
                                            cursor.y = cities[targetCity].getY();
                                        }
                                    } else if (cursor.y > cities[targetCity].getY()) {
                                        cursor.y = cursor.y - 16;
                                        if (cursor.y < cities[targetCity].getY()) {
                                            cursor.y = cities[targetCity].getY();
                                        }
                                    }
                                    if (cursor.x == cities[targetCity].getX()
                                            && cursor.y == cities[targetCity].getY()) {
                                        setTimerTarget(16);
                                        setBoardFlags(true, false);
                                    }
                                    Camera.getInstance().tick();
                                    break phaseSwitch;
                                case 7: {
                                    Vector targets = new Vector(2, 2);
                                    Vector sources = new Vector(2, 2);
                                    int memberCount = factions[activeFaction].getMemberCount();
                                    // A pair qualifies when (own income - target income) / 5 + 50
                                    // exceeds the target's capacity. Example: incomes 300 and 100
                                    // give 90, so any capacity below 90 qualifies.
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = factions[activeFaction].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            if (cities[to].getOwner() != activeFaction
                                                    && (cities[from].getIncome() - cities[to].getIncome()) / 5 + 50
                                                            > cities[to].getCapacity()) {
                                                Integer target = new Integer(to);
                                                if (!targets.contains(target)) {
                                                    if (groupLocked[factions[activeFaction].getFactionKind()]) {
                                                        if (cities[target.intValue()].getOwner() != 0
                                                                && buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                            targets.addElement(target);
                                                        }
                                                    } else if (buttonState[factions[activeFaction].getFactionKind()] > 0) {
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
                                    targetCity = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[targetCity][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    // The chosen target always has at least one qualifying
                                    // bordering member in sources, so this pick has something to
                                    // choose from.
                                    attackerCity = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    factions[activeFaction].spendMove();
                                    if (cursor.x == cities[targetCity].getX()
                                            && cursor.y == cities[targetCity].getY()) {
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
                                    int memberCount = factions[activeFaction].getMemberCount();
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = factions[activeFaction].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            // Same test scaled by moves - 1. Example: an advantage
                                            // of 90 with 3 moves gives 180; at 1 move the product
                                            // is 0, so only a negative capacity could qualify.
                                            if (cities[to].getOwner() != activeFaction
                                                    && ((cities[from].getIncome() - cities[to].getIncome()) / 5 + 50)
                                                            * (factions[activeFaction].getMoves() - 1)
                                                            > cities[to].getCapacity()) {
                                                Integer target = new Integer(to);
                                                if (!targets.contains(target)) {
                                                    if (groupLocked[factions[activeFaction].getFactionKind()]) {
                                                        if (cities[target.intValue()].getOwner() != 0
                                                                && buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                            targets.addElement(target);
                                                        }
                                                    } else if (buttonState[factions[activeFaction].getFactionKind()] > 0) {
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
                                    targetCity = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[targetCity][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    attackerCity = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    factions[activeFaction].spendMove();
                                    if (cursor.x == cities[targetCity].getX()
                                            && cursor.y == cities[targetCity].getY()) {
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
                                    int memberCount = factions[activeFaction].getMemberCount();
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = factions[activeFaction].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            // Same test scaled by all the moves, so an advantage
                                            // of 90 with 3 moves gives 270, the widest search
                                            // before the fallback.
                                            if (cities[to].getOwner() != activeFaction
                                                    && ((cities[from].getIncome() - cities[to].getIncome()) / 5 + 50)
                                                            * factions[activeFaction].getMoves()
                                                            > cities[to].getCapacity()) {
                                                Integer target = new Integer(to);
                                                if (!targets.contains(target)) {
                                                    if (groupLocked[factions[activeFaction].getFactionKind()]) {
                                                        if (cities[target.intValue()].getOwner() != 0
                                                                && buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                            targets.addElement(target);
                                                        }
                                                    } else if (buttonState[factions[activeFaction].getFactionKind()] > 0) {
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
                                    targetCity = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[targetCity][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    attackerCity = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    factions[activeFaction].spendMove();
                                    if (cursor.x == cities[targetCity].getX()
                                            && cursor.y == cities[targetCity].getY()) {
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
                                    int memberCount = factions[activeFaction].getMemberCount();
                                    for (int i = 0; i < memberCount; i++) {
                                        byte from = factions[activeFaction].getMember(i).getNameIndex();
                                        for (int j = 0; j < cityLinks[from].length; j++) {
                                            int to = cityLinks[from][j];
                                            if (cities[to].getOwner() != activeFaction) {
                                                int advantage = (cities[from].getIncome() - cities[to].getIncome()) / 5 + 50;
                                                if (best < advantage) {
                                                    best = advantage;
                                                    if (groupLocked[factions[activeFaction].getFactionKind()]) {
                                                        if (cities[to].getOwner() != 0
                                                                && buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                            targets.removeAllElements();
                                                            sources.removeAllElements();
                                                            targets.addElement(new Integer(to));
                                                            sources.addElement(new Integer(from));
                                                        }
                                                    } else if (buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                        targets.removeAllElements();
                                                        sources.removeAllElements();
                                                        targets.addElement(new Integer(to));
                                                        sources.addElement(new Integer(from));
                                                    }
                                                } else if (best == advantage) {
                                                    if (groupLocked[factions[activeFaction].getFactionKind()]) {
                                                        if (cities[to].getOwner() != 0
                                                                && buttonState[factions[activeFaction].getFactionKind()] > 0) {
                                                            targets.addElement(new Integer(to));
                                                            sources.addElement(new Integer(from));
                                                        }
                                                    } else if (buttonState[factions[activeFaction].getFactionKind()] > 0) {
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
                                        factions[activeFaction].spendMove();
                                        phase = 5;
                                        break phaseSwitch;
                                    }
                                    targetCity = ((Integer) targets.elementAt(Math.abs(random.nextInt())
                                            % targets.size())).intValue();
                                    Vector attackers = new Vector();
                                    for (int i = 0; i < cityLinks[targetCity].length; i++) {
                                        Integer neighbour = new Integer(cityLinks[targetCity][i]);
                                        if (sources.contains(neighbour)) {
                                            attackers.addElement(neighbour);
                                        }
                                    }
                                    attackerCity = ((Integer) attackers.elementAt(Math.abs(random.nextInt())
                                            % attackers.size())).intValue();
                                    inputLocked = true;
                                    rebuildPaths();
                                    actionPhase = 6;
                                    factions[activeFaction].spendMove();
                                    if (cursor.x == cities[targetCity].getX()
                                            && cursor.y == cities[targetCity].getY()) {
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
                                if (cities[targetCity].getNameIndex() == 11 && eventIndex == 0 && !rewardsGranted[eventIndex]) {
                                    rewardsGranted[eventIndex] = true;
                                    setCoins(3000);
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    messageId = 500 + eventIndex;
                                    centerPanel.setPosition(0, 1);
                                } else if (cities[targetCity].getNameIndex() == 12 && eventIndex == 1
                                        && !rewardsGranted[eventIndex]) {
                                    rewardsGranted[eventIndex] = true;
                                    app.shopScreen.setGems(app.shopScreen.gems + 10);
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    messageId = 500 + eventIndex;
                                    centerPanel.setPosition(0, 1);
                                } else if (eventIndex == 3 && !rewardsGranted[eventIndex] && cities[4].getOwner() == 0
                                        && cities[6].getOwner() == 0 && cities[25].getOwner() == 0) {
                                    rewardsGranted[eventIndex] = true;
                                    setCoins(4000);
                                    for (int i = 0; i < factions[3].getMemberCount(); i++) {
                                        // Halving uses integer division: a capacity of 301 loses
                                        // 150 and ends at 151.
                                        factions[3].getMember(i).addCapacity(-factions[3].getMember(i).getCapacity() / 2);
                                    }
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    messageId = 500 + eventIndex;
                                    centerPanel.setPosition(0, 1);
                                } else if (cities[targetCity].getNameIndex() != 0) {
                                    setCoins(1000);
                                    app.shopScreen.setGems(app.shopScreen.gems + 2);
                                    centerPanel.visible = true;
                                    delayActive = true;
                                    // 507 gives the plain capture reward its own message, with no
                                    // follow-up when the center panel closes.
                                    messageId = 507;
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
                                app.startBattle(1);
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
                                messageId = 10001;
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
                                app.startBattle(3);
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
                                factions[activeFaction].addGold(amount);
                                actionPanel.visible = false;
                                buttonC.visible = false;
                                setBoardFlags(false, false);
                                bannerPanel.visible = true;
                                bannerPanel.setPosition(0, 1);
                                messageId = 10003;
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
                                app.shopScreen.setGems(app.shopScreen.gems + amount);
                                actionPanel.visible = false;
                                buttonC.visible = false;
                                setBoardFlags(false, false);
                                bannerPanel.visible = true;
                                bannerPanel.setPosition(0, 1);
                                messageId = 10004;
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
                            factions[activeFaction].addGold(-costAmount);
                            factions[activeFaction].spendMove();
                            if (cities[selectedCity].getType() == 0) {
                                incomeDelta = 40;
                            } else if (cities[selectedCity].getType() == 1) {
                                incomeDelta = 20;
                            }
                            cities[selectedCity].addIncome(incomeDelta);
                            action = 6;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 2:
                            factions[activeFaction].addGold(-costAmount);
                            factions[activeFaction].spendMove();
                            if (cities[selectedCity].getType() == 0) {
                                capacityDelta = 50;
                            } else if (cities[selectedCity].getType() == 1) {
                                capacityDelta = 100;
                            }
                            // Capacity rises by 50 (size 0) or 100 (size 1).
                            cities[selectedCity].addCapacity(capacityDelta);
                            action = 7;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 3:
                            factions[activeFaction].spendMove();
                            // The payout uses the income before the cut. Example: income 120 adds
                            // 360 points, then a size 0 city loses 50 capacity and 100 income.
                            goldGain = cities[selectedCity].getIncome() * 3;
                            factions[activeFaction].addGold(goldGain);
                            if (cities[selectedCity].getType() == 0) {
                                incomeDelta = -100;
                                capacityDelta = -50;
                            } else if (cities[selectedCity].getType() == 1) {
                                incomeDelta = -50;
                                capacityDelta = -100;
                            }
                            cities[selectedCity].addCapacity(capacityDelta);
                            cities[selectedCity].addIncome(incomeDelta);
                            action = 8;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 4:
                            factions[activeFaction].addGold(-costAmount);
                            factions[activeFaction].spendMove();
                            // The attack targets the selected city itself, and its result, action
                            // 9, hands off with opponent 0.
                            targetCity = selectedCity;
                            action = 9;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 18:
                            factions[activeFaction].addGold(-costAmount);
                            factions[activeFaction].spendMove();
                            targetCity = selectedCity;
                            // The cut is capacity - 10, at most 300. Example: capacity 250 loses
                            // 240 and keeps 10; the menu only allows this entry when capacity is
                            // above 10.
                            capacityDelta = cities[targetCity].getCapacity() - 10 > 300 ? 300 : cities[targetCity].getCapacity() - 10;
                            cities[targetCity].addCapacity(-capacityDelta);
                            action = 22;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            setBoardFlags(true, true);
                            break;
                        case 19:
                            factions[activeFaction].addGold(-costAmount);
                            factions[activeFaction].spendMove();
                            targetCity = selectedCity;
                            // The cut is income - 10, at most 100; its result, action 23, hands
                            // off with opponent 1.
                            incomeDelta = cities[targetCity].getIncome() - 10 > 100 ? 100 : cities[targetCity].getIncome() - 10;
                            cities[targetCity].addIncome(-incomeDelta);
                            action = 23;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            setBoardFlags(true, true);
                            break;
                        case 26:
                            factions[activeFaction].spendMove();
                            targetCity = selectedCity;
                            // Capacity up to 500 gives 2 map points, up to 1000 gives 3, and above
                            // that 5; a capacity of 10 or less gives nothing. The cut is capped at
                            // 100, 200 or 300 and sized from cities[targetCity].getCapacity() -
                            // 10.
                            if (cities[selectedCity].getCapacity() > 10) {
                                if (cities[selectedCity].getCapacity() <= 500) {
                                    gemGain = 2;
                                    capacityDelta = cities[targetCity].getCapacity() - 10 > 100 ? 100 : cities[targetCity].getCapacity() - 10;
                                    capacityDelta = -capacityDelta;
                                } else if (cities[selectedCity].getCapacity() <= 1000) {
                                    gemGain = 3;
                                    capacityDelta = cities[targetCity].getCapacity() - 10 > 200 ? 200 : cities[targetCity].getCapacity() - 10;
                                    capacityDelta = -capacityDelta;
                                } else {
                                    gemGain = 5;
                                    capacityDelta = cities[targetCity].getCapacity() - 10 > 300 ? 300 : cities[targetCity].getCapacity() - 10;
                                    capacityDelta = -capacityDelta;
                                }
                            } else {
                                gemGain = 0;
                                capacityDelta = 0;
                            }
                            app.shopScreen.setGems(app.shopScreen.gems + gemGain);
                            cities[selectedCity].addCapacity(capacityDelta);
                            action = 27;
                            phase = 2;
                            buttonC.visible = false;
                            actionPanel.setPosition(13, 1);
                            actionPanel.visible = true;
                            break;
                        case 28: {
                            factions[activeFaction].addGold(-costAmount);
                            factions[activeFaction].spendMove();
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
                    if (dialogRow == 3 && scriptStep == 1) {
                        actionPanel.visible = false;
                        buttonC.visible = false;
                        setBoardFlags(false, false);
                        dialogRow = 4;
                        dialogEntry = 0;
                        scriptStep = 0;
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
                // A group with no moves left ends its turn here. The chapter check runs first so
                // it can interrupt before the turn passes.
                if (factions[activeFaction].getMoves() == 0) {
                    if (activeFaction == 0 && cityTipsEnabled && !debugMode && factions[0].getMemberCount() == 5) {
                        app.startChapter(2, 2);
                        phase = 13;
                        break;
                    }
                }
                // Group 0 with moves left goes back to the free cursor, on the selected city or on
                // homeX/homeY. Other groups start another computer step from tier 2.
                if (factions[activeFaction].getMoves() != 0) {
                    if (activeFaction == 0) {
                        if (selectedCity != -1) {
                            buttonC.visible = true;
                            buttonC.setPosition(0, 1);
                            cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                        } else {
                            buttonC.visible = false;
                            cursor.setPosition(homeX, homeY);
                        }
                        Camera.getInstance().tick();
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
                activeFaction = nextGroup(activeFaction);
                if (activeFaction == 0) {
                    // At 308/12 the round counter stops and dialog row 11 ends the campaign.
                    if (year == 308 && month == 12) {
                        actionPanel.visible = false;
                        buttonC.visible = false;
                        setBoardFlags(false, false);
                        dialogRow = 11;
                        dialogEntry = 0;
                        scriptStep = 0;
                        bannerPanel.visible = true;
                        bannerPanel.setPosition(0, 1);
                        delayActive = false;
                        phase = 10;
                        break;
                    }
                    // Example: month going from 12 to 13 also raises year.
                    month++;
                    if (month == 13) {
                        year++;
                    }
                    setMonth(month);
                    setYear(year);
                    // Only undefeated groups restart their turn, refresh, and get their lock and
                    // move counter reset.
                    for (int i = 0; i < factions.length; i++) {
                        if (!factions[i].isDefeated()) {
                            factions[i].resetMoves();
                            factions[i].collectIncome();
                            groupLocked[i] = false;
                            buttonState[i] = 2;
                        }
                    }
                    // The current slot's events list is emptied at each round start whenever the
                    // slots and that list exist.
                    if (app.shopScreen.cart != null) {
                        app.shopScreen.cart.removeAllElements();
                    }
                    saveState(1);
                    saveState(2);
                    saveState(3);
                    saveState(4);
                    saveState(5);
                    centerPanel.visible = true;
                    delayActive = true;
                    messageId = 201;
                    centerPanel.setPosition(0, 1);
                    // The new round selects group 0's first city, so group 0 needs at least one
                    // member here.
                    selectedCity = factions[0].getMember(0).getNameIndex();
                    cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                    buttonC.visible = true;
                    buttonC.setPosition(0, 1);
                    setBoardFlags(true, false);
                    phase = 0;
                    buttonA.setPosition(0, -1);
                    actionPanel.visible = false;
                    // Scripted step 4/5 starts event 0 at the first round change, unless its
                    // reward was already granted.
                    if (dialogRow == 4 && scriptStep == 5 && !rewardsGranted[0]) {
                        eventIndex = 0;
                        eventActive = true;
                        startEvent(eventIndex);
                    }
                    break;
                }
                lastLevel = 2;
                phase = 2;
                action = 15;
                // In scripted step 4/1, faction kind 2 skips the wait and goes straight to the
                // scripted attacks, while every other faction has its moves set to 0 and passes.
                if (dialogRow == 4 && scriptStep == 1) {
                    if (factions[activeFaction].getFactionKind() == 2) {
                        actionPhase = 4;
                        scriptStep++;
                    } else {
                        factions[activeFaction].setMoves(0);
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
                if (GameConstants.isUpKey()) {
                    GameScreen.clearKeys();
                    // Up and down move by pageLines - 1, so one line stays visible. Example:
                    // pageLines 6 and scrollLine 10 move to 5; with less than a page above, it
                    // jumps to 0.
                    if (TextScroller.getInstance().scrollLine - TextScroller.getInstance().linesPerScreen > 0) {
                        TextScroller.getInstance().scrollBy(-(TextScroller.getInstance().linesPerScreen - 1));
                        break;
                    }
                    TextScroller.getInstance().resetScroll(0);
                    break;
                }
                if (GameConstants.isDownKey()) {
                    GameScreen.clearKeys();
                    if (TextScroller.getInstance().scrollLine + TextScroller.getInstance().linesPerScreen
                            < TextScroller.getInstance().lineCount) {
                        TextScroller.getInstance().scrollBy(TextScroller.getInstance().linesPerScreen - 1);
                    }
                    break;
                }
                if (!GameConstants.isRightSoftKey() && !GameConstants.isLeftSoftKey()) {
                    break;
                }
                // G or F leaves the text through app.setScreen(1, 0).
                GameScreen.clearKeys();
                app.setScreen(1, 0);
                break;
            case 9:
                // in-game menu
                if (GameConstants.isUpKey()) {
                    GameScreen.clearKeys();
                    // Adding 5 before the modulus keeps the result non-negative: 0 - 1 + 5 = 4, so
                    // moving up from the first entry wraps to the last.
                    animFrame = (animFrame - 1 + 5) % 5;
                    effectTwo.setPosition(1 + animFrame, -1);
                    break;
                }
                if (GameConstants.isDownKey()) {
                    GameScreen.clearKeys();
                    animFrame = (animFrame + 1 + 5) % 5;
                    effectTwo.setPosition(1 + animFrame, -1);
                    break;
                }
                if (!GameConstants.isFireKey() && !GameConstants.isLeftSoftKey()) {
                    // G always closes the menu, whatever entry is selected; buttonC only comes
                    // back when a city is selected.
                    if (GameConstants.isRightSoftKey()) {
                        GameScreen.clearKeys();
                        phase = 0;
                        effectOne.visible = false;
                        effectTwo.visible = false;
                        bannerSprite.visible = false;
                        if (selectedCity != -1) {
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
                    if (selectedCity != -1) {
                        buttonC.visible = true;
                    }
                    break;
                }
                if (animFrame == 1) {
                    // Entry 1 toggles sound and updates bannerSprite to the matching frame, 11 or
                    // 10.
                    app.titleScreen.soundOn = !app.titleScreen.soundOn;
                    if (app.titleScreen.soundOn) {
                        app.musicPlayer.setLooping(true);
                        app.musicPlayer.play();
                        bannerSprite.setPosition(11, -1);
                        break;
                    }
                    app.musicPlayer.stop();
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
                    messageId = 200;
                    phase = 0;
                    effectOne.visible = false;
                    effectTwo.visible = false;
                    bannerSprite.visible = false;
                    if (selectedCity != -1) {
                        buttonC.visible = true;
                    }
                    break;
                }
                if (animFrame == 3) {
                    // Entry 3 opens the info view; phase 12 returns to this menu on F or G.
                    app.titleScreen.loadHelp();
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
                if (cursor.x < cities[selectedCity].getX()) {
                    cursor.x = cursor.x + 16;
                    if (cursor.x > cities[selectedCity].getX()) {
                        cursor.x = cities[selectedCity].getX();
                    }
                } else if (cursor.x > cities[selectedCity].getX()) {
                    cursor.x = cursor.x - 16;
                    if (cursor.x < cities[selectedCity].getX()) {
                        cursor.x = cities[selectedCity].getX();
                    }
                }
                if (cursor.y < cities[selectedCity].getY()) {
                    cursor.y = cursor.y + 16;
                    if (cursor.y > cities[selectedCity].getY()) {
                        cursor.y = cities[selectedCity].getY();
                    }
                } else if (cursor.y > cities[selectedCity].getY()) {
                    cursor.y = cursor.y - 16;
                    if (cursor.y < cities[selectedCity].getY()) {
                        cursor.y = cities[selectedCity].getY();
                    }
                }
                Camera.getInstance().tick();
                // On arrival, a 5-tick phase 4 wait follows before phase 5.
                if (cursor.x == cities[selectedCity].getX() && cursor.y == cities[selectedCity].getY()) {
                    setTimerTarget(5);
                    setBoardFlags(true, false);
                    buttonA.setPosition(0, -1);
                    phase = 4;
                }
                break;
            case 12:
                if (!GameConstants.isLeftSoftKey() && !GameConstants.isRightSoftKey()) {
                    break;
                }
                GameScreen.clearKeys();
                phase = 9;
                break;
            case 13:
                // Nothing happens until the dialog finishes; a result not handled below leaves
                // phase 13 set.
                if (app.handleAction()) {
                    GameScreen.clearKeys();
                    // Result 1 with cityTipsEnabled off leaves the map screen.
                    if (!cityTipsEnabled && app.chapter == 1) {
                        messagesActive = false;
                        buttonC.visible = false;
                        actionPanel.visible = false;
                        app.setScreen(1, 0);
                        break;
                    }
                    // Without debugMode, result 2 leaves when the group has no moves left and
                    // otherwise returns to the free cursor.
                    if (!debugMode && app.chapter == 2) {
                        if (factions[activeFaction].getMoves() == 0) {
                            app.setScreen(1, 0);
                            break;
                        }
                        phase = 0;
                        break;
                    }
                    // With debugMode, result 2 closes the dialog and either passes the turn or
                    // resumes input, depending on the moves left.
                    if (debugMode && app.chapter == 2) {
                        messagesActive = false;
                        buttonC.visible = false;
                        actionPanel.visible = false;
                        app.needsRedraw = false;
                        setBoardFlags(true, false);
                        if (factions[activeFaction].getMoves() == 0) {
                            phase = 5;
                        } else {
                            phase = 0;
                        }
                    }
                    // Result 4 closes the dialog and continues with turn bookkeeping.
                    if (app.chapter == 4) {
                        messagesActive = false;
                        app.needsRedraw = false;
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
            buttonA.sprite.advance(buttonA.posX, buttonA.posY);
            buttonSwitch:
            switch (phase) {
                case 0:
                    // The pulse started in phase 0 opens the menu: opening animation 2 for a city
                    // of kind 0, otherwise animation 8.
                    if (buttonA.posX == 2 && buttonA.sprite.isFinished()) {
                        buttonA.setPosition(0, -1);
                        setBoardFlags(false, true);
                        phase = 1;
                        actionPanel.visible = true;
                        if (cities[selectedCity].getOwner() == 0) {
                            actionPanel.setPosition(2, 1);
                            break;
                        }
                        actionPanel.setPosition(8, 1);
                        break;
                    }
                    if (buttonA.posX == 0) {
                        // While idle, onIdleTick runs each time the timer completes.
                        if (tickTimer()) {
                            onIdleTick();
                        }
                        // During scripted step 0/1 the buttonC block sets waitTicks to 10, and
                        // when it reaches 0 the pulse starts on its own, opening the menu and
                        // moving the script to step 2.
                        if (dialogRow == 0 && scriptStep == 1 && waitTicks > 0) {
                            waitTicks--;
                            if (waitTicks == 0) {
                                buttonA.setPosition(2, 1);
                                scriptStep++;
                            }
                        }
                    }
                    break;
                case 1:
                    // The pulse from a menu confirm plays the menu's closing animation (7 or 12)
                    // and moves to phase 2. There the actionPanel block turns the closed menu into
                    // a follow-up panel and then an action.
                    if (buttonA.posX == 2 && buttonA.sprite.isFinished()) {
                        waitTicks = 8;
                        buttonA.setPosition(0, -1);
                        setBoardFlags(false, true);
                        actionPanel.visible = true;
                        if (actionPanel.posX == 3) {
                            actionPanel.setPosition(7, 1);
                        } else {
                            actionPanel.setPosition(12, 1);
                        }
                        phase = 2;
                    }
                    break;
                case 2:
                    if (buttonA.posX == 2 && buttonA.sprite.isFinished()) {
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
                                    if (factions[activeFaction].getGold() - costAmount >= 0) {
                                        setBoardFlags(true, true);
                                        cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                                        actionPanel.visible = false;
                                        setTimerTarget(12);
                                        phase = 3;
                                        break buttonSwitch;
                                    }
                                    // not enough money
                                    app.startChapter(4, 2);
                                    phase = 13;
                                    break buttonSwitch;
                                case 16:
                                    cursor.setPosition(homeX, homeY);
                                    // Confirming action 16 ends the group's turn by setting its
                                    // moves to 0 and letting phase 5 pass it on.
                                    factions[activeFaction].setMoves(0);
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
                            if (selectedCity != -1) {
                                buttonC.visible = true;
                                buttonC.setPosition(0, 1);
                                setBoardFlags(true, false);
                                buttonA.setPosition(0, -1);
                                cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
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
                        if (menuEntries[menuIndex] < 7) {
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
            buttonC.sprite.advance(buttonC.posX, buttonC.posY);
            switch (phase) {
                case 0:
                    if (buttonC.posX == 0 && buttonC.sprite.isFinished()) {
                        setBoardFlags(true, false);
                        buttonC.setPosition(1, -1);
                        if (dialogRow == 0 && scriptStep == 1) {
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
            // menuIndex. Example: menu 3 with entry 2 plays animation 5, so the panel shows the
            // selected entry.
            if (phase == 1 && actionPanel.posY == -1) {
                actionPanel.sprite.advance(actionPanel.posX + menuIndex, actionPanel.posY);
            } else {
                actionPanel.sprite.advance(actionPanel.posX, actionPanel.posY);
            }
            switch (phase) {
                case 1:
                    // When the own-city menu has opened, it switches to looping menu 3, puts the
                    // cursor on the HUD row and shows the entry's tip.
                    if (actionPanel.posX == 2 && actionPanel.sprite.isFinished()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(44 + menuIndex * 30, Layout.hudY);
                        actionPanel.setPosition(3, -1);
                        focusCity(selectedCity);
                        animator.setText(getTipText(menuEntries[menuIndex]), GameConstants.smallFont, 160, 35, 6);
                        break;
                    }
                    // The other-city menu also makes the selected city the target and decides
                    // inputLocked through checkInputLock before rebuilding paths; menu entry 8
                    // later reads that flag.
                    if (actionPanel.posX == 8 && actionPanel.sprite.isFinished()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(44 + menuIndex * 30, Layout.hudY);
                        actionPanel.setPosition(9, -1);
                        focusCity(selectedCity);
                        targetCity = selectedCity;
                        inputLocked = checkInputLock(targetCity);
                        rebuildPaths();
                        animator.setText(getTipText(menuEntries[menuIndex]), GameConstants.smallFont, 160, 35, 6);
                        break;
                    }
                    // Closing animations 7 and 12 ending in phase 1 come from backing out with G,
                    // so they return to the free cursor.
                    if (actionPanel.posX == 7 && actionPanel.sprite.isFinished()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                        actionPanel.visible = false;
                        messagesActive = false;
                        phase = 0;
                        break;
                    }
                    if (actionPanel.posX == 12 && actionPanel.sprite.isFinished()) {
                        setBoardFlags(true, false);
                        cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                        actionPanel.visible = false;
                        messagesActive = false;
                        phase = 0;
                    }
                    break;
                case 2:
                    // Entries 3 and 4 lead to other screens (12 and 13) as soon as the own-city
                    // menu has closed; all other entries go on to panel 13.
                    if (actionPanel.posX == 7 && actionPanel.sprite.isFinished()) {
                        actionPanel.setPosition(13, 1);
                        action = -1;
                        if (menuEntries[menuIndex] == 3) {
                            app.setScreen(12, 0);
                            break;
                        }
                        if (menuEntries[menuIndex] == 4) {
                            app.setScreen(13, 0);
                        }
                        break;
                    }
                    if (actionPanel.posX == 12 && actionPanel.sprite.isFinished()) {
                        actionPanel.setPosition(13, 1);
                        action = -1;
                        break;
                    }
                    // When panel 13 ends, the looping panel 14 that phase 2 waits for is shown,
                    // and action -1 is turned into an action code here.
                    if (actionPanel.posX == 13 && actionPanel.sprite.isFinished()) {
                        actionPanel.setPosition(14, -1);
                        switch (action) {
                            case -1:
                                // turn the chosen menu entry into an action
                                if (menuEntries[menuIndex] == 0) {
                                    if (cities[selectedCity].getIncome() >= 999) {
                                        action = 24;
                                        setTimerTarget(30);
                                        setBoardFlags(false, false);
                                        break;
                                    }
                                    costAmount = cities[selectedCity].getIncome() / 2;
                                    setBoardFlags(true, false);
                                    setDragging(true);
                                    action = 1;
                                    break;
                                }
                                if (menuEntries[menuIndex] == 1) {
                                    // Entry 1 refuses when capacity has reached the tier's cap
                                    // (2000, 3000 or 5000 for tiers 0, 1 and 2); otherwise it
                                    // costs half the income.
                                    if (cities[selectedCity].getTier() == 0 && cities[selectedCity].getCapacity() >= 2000
                                            || cities[selectedCity].getTier() == 1 && cities[selectedCity].getCapacity() >= 3000
                                            || cities[selectedCity].getTier() == 2 && cities[selectedCity].getCapacity() >= 5000) {
                                        action = 25;
                                        setTimerTarget(30);
                                        setBoardFlags(false, false);
                                        break;
                                    }
                                    costAmount = cities[selectedCity].getIncome() / 2;
                                    setBoardFlags(true, false);
                                    setDragging(true);
                                    action = 2;
                                    break;
                                }
                                if (menuEntries[menuIndex] == 2) {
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
                                if (menuEntries[menuIndex] != 3 && menuEntries[menuIndex] != 4) {
                                    if (menuEntries[menuIndex] == 5) {
                                        costAmount = 0;
                                        setBoardFlags(true, false);
                                        setDragging(true);
                                        action = 3;
                                        break;
                                    }
                                    if (menuEntries[menuIndex] == 6) {
                                        costAmount = 0;
                                        setBoardFlags(true, false);
                                        setDragging(true);
                                        action = 26;
                                        break;
                                    }
                                    if (menuEntries[menuIndex] == 7) {
                                        // Entry 7 needs capacity above 10 and costs 1000;
                                        // otherwise it only shows result 20.
                                        if (cities[selectedCity].getCapacity() <= 10) {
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
                                    if (menuEntries[menuIndex] == 8) {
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
                                    if (menuEntries[menuIndex] == 9) {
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
            bannerPanel.sprite.advance(bannerPanel.posX, bannerPanel.posY);
            if (bannerPanel.posX == 0 && bannerPanel.sprite.isFinished()) {
                if (delayActive) {
                    // The four delayed messages use banner animation 4 (10001, 10003) or 2 (10002,
                    // 10004).
                    switch (messageId) {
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
                    TextScroller.getInstance().setWrappedText(getMessageText(messageId), GameConstants.largeFont, 148, 53, 4, false);
                } else {
                    // A dialog entry takes its banner animation from dialogFrames and its text id
                    // from dialogTexts, both at [dialogRow][dialogEntry].
                    bannerPanel.setPosition(dialogFrames[dialogRow][dialogEntry], -1);
                    TextScroller.getInstance().setWrappedText(getMessageText(dialogTexts[dialogRow][dialogEntry]),
                            GameConstants.largeFont, 148, 53, 4, false);
                }
            } else if (bannerPanel.posX != 0) {
                // E or B scrolls one line while more lines remain, and only when the scroller is
                // in state 1. Example: 9 lines with a page of 4 scroll until scrollLine reaches 5.
                // On the last page, state 4 is requested and waitTicks starts at 4.
                if (GameConstants.isFireKey() || GameConstants.isDownKey()) {
                    GameScreen.clearKeys();
                    if (TextScroller.getInstance().scrollLine
                            < TextScroller.getInstance().lineCount - TextScroller.getInstance().linesPerScreen) {
                        if (TextScroller.getInstance().mode == 1) {
                            TextScroller.getInstance().scrollBy(1);
                            TextScroller.getInstance().setMode(3);
                        }
                    } else if (!TextScroller.getInstance().finished && TextScroller.getInstance().mode == 1) {
                        TextScroller.getInstance().setMode(4);
                        waitTicks = 4;
                    }
                }
                // The banner acts once the text has finished and the countdown set above reaches
                // 0.
                if (TextScroller.getInstance().finished && --waitTicks == 0) {
                    if (delayActive) {
                        // All four delayed messages close the same way: a 5-tick phase 4 wait with
                        // the cursor on the selected city.
                        if (messageId == 10001) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                        } else if (messageId == 10002) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                        } else if (messageId == 10003) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                        } else if (messageId == 10004) {
                            bannerPanel.visible = false;
                            waitTicks = -10;
                            phase = 4;
                            buttonC.visible = false;
                            actionPanel.visible = false;
                            setBoardFlags(true, true);
                            setTimerTarget(5);
                            messagesActive = false;
                            cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                        }
                    } else {
                        // Moves to the next entry of the row; when the row is exhausted, the row
                        // decides what follows.
                        dialogEntry++;
                        if (dialogEntry >= dialogFrames[dialogRow].length) {
                            // Rows 8, 10 and 11 end the campaign by leaving through
                            // app.setScreen(1, 0).
                            if (dialogRow == 8 || dialogRow == 10 || dialogRow == 11) {
                                app.setScreen(1, 0);
                            } else {
                                scriptStep++;
                                // Row 0 at step 1 selects city 0 and starts the phase 4 wait; the
                                // scripted steps then continue in phase 0.
                                if (dialogRow == 0) {
                                    if (scriptStep == 1) {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        selectedCity = 0;
                                        cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                                    }
                                } else if (dialogRow == 4) {
                                    bannerPanel.visible = false;
                                    waitTicks = -10;
                                    factions[activeFaction].setMoves(0);
                                    phase = 5;
                                    buttonC.visible = false;
                                    actionPanel.visible = false;
                                    setBoardFlags(true, true);
                                    setTimerTarget(5);
                                    messagesActive = false;
                                    cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                                } else if (dialogRow != 5) {
                                    // Rows 6 and 7 close the banner, put the cursor on the
                                    // selected city or group 0's first member, and start the next
                                    // event.
                                    if (dialogRow == 6) {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        if (selectedCity != -1) {
                                            cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                                        } else {
                                            cursor.setPosition(factions[0].getMember(0).getX(),
                                                    factions[0].getMember(0).getY());
                                        }
                                        eventActive = true;
                                        eventIndex++;
                                        saveState(4);
                                        startEvent(eventIndex);
                                    } else if (dialogRow == 7) {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        if (selectedCity != -1) {
                                            cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                                        } else {
                                            cursor.setPosition(factions[0].getMember(0).getX(),
                                                    factions[0].getMember(0).getY());
                                        }
                                        eventActive = true;
                                        eventIndex++;
                                        saveState(4);
                                        startEvent(eventIndex);
                                    } else {
                                        bannerPanel.visible = false;
                                        waitTicks = -10;
                                        phase = 4;
                                        buttonC.visible = false;
                                        actionPanel.visible = false;
                                        setBoardFlags(true, true);
                                        setTimerTarget(5);
                                        messagesActive = false;
                                        cursor.setPosition(cities[selectedCity].getX(), cities[selectedCity].getY());
                                    }
                                } else {
                                    dialogRow = 6;
                                    dialogEntry = 0;
                                    scriptStep = 0;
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
            centerPanel.sprite.advance(centerPanel.posX, centerPanel.posY);
            if (centerPanel.posX == 0 && centerPanel.sprite.isFinished()) {
                centerPanel.setPosition(1, -1);
                if (delayActive) {
                    TextScroller.getInstance().setText(getMessageText(messageId), GameConstants.largeFont, 160, 35, 5);
                    // Returning here skips the rest of the method, which has nothing further after
                    // this block anyway.
                    return;
                }
                TextScroller.getInstance().setText(getMessageText(dialogTexts[dialogRow][dialogEntry]),
                        GameConstants.largeFont, 160, 35, 5);
                return;
            }
            if (centerPanel.posX == 1) {
                if (TextScroller.getInstance().finished) {
                    centerPanel.setPosition(2, 1);
                }
            } else if (centerPanel.posX == 2 && centerPanel.sprite.isFinished()) {
                centerPanel.visible = false;
                // Row 8 entry 0 was shown here; the banner continues from entry 1, and the end of
                // the row leaves the screen.
                if (!delayActive && dialogRow == 8) {
                    dialogRow = 8;
                    dialogEntry = 1;
                    bannerPanel.visible = true;
                    bannerPanel.setPosition(0, 1);
                }
                // Message 400 is followed by message 506 in the center panel.
                if (delayActive && messageId == 400) {
                    centerPanel.visible = true;
                    delayActive = true;
                    messageId = 506;
                    centerPanel.setPosition(0, 1);
                }
                // Rewards for events 0, 1 and 3 (500, 501, 503) move on to the next event.
                if (delayActive && messageId == 500) {
                    eventActive = true;
                    eventIndex++;
                    saveState(4);
                    startEvent(eventIndex);
                }
                if (delayActive && messageId == 501) {
                    eventActive = true;
                    eventIndex++;
                    saveState(4);
                    startEvent(eventIndex);
                }
                // Reward 502, for event 2, goes on to dialog row 5.
                if (delayActive && messageId == 502) {
                    dialogRow = 5;
                    dialogEntry = 0;
                    scriptStep = 0;
                    bannerPanel.visible = true;
                    bannerPanel.setPosition(0, 1);
                    delayActive = false;
                }
                if (delayActive && messageId == 503) {
                    eventActive = true;
                    eventIndex++;
                    saveState(4);
                    startEvent(eventIndex);
                }
                // Reward 504, for event 4, goes on to dialog row 7.
                if (delayActive && messageId == 504) {
                    dialogRow = 7;
                    dialogEntry = 0;
                    scriptStep = 0;
                    bannerPanel.visible = true;
                    bannerPanel.setPosition(0, 1);
                    delayActive = false;
                }
            }
        }
    }

    /**
     * Paints the whole screen each frame while also advancing the animations it draws, so calling
     * it more than once per tick speeds up message stagger, event animations and the action 15
     * blink.
     */
    public final void render(Graphics g) {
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
        for (int n = 0; n < cities.length; ++n) {
            switch (cities[n].getType()) {
                case 0:
                    g.setClip(cities[n].getX() - 17, cities[n].getY() - 16, 34, 32);
                    g.drawImage(backgroundImage, cities[n].getX() - 17 - cities[n].getOwner() * 34, cities[n].getY() - 16, 0);
                    // The highlighted city gets a cell two pixels larger, drawn from a fixed
                    // column (offset 170) over its normal icon.
                    if (this.selectedCity == n) {
                        g.setClip(cities[n].getX() - 18, cities[n].getY() - 17, 36, 34);
                        g.drawImage(backgroundImage, cities[n].getX() - 18 - 170, cities[n].getY() - 17, 0);
                    }
                    break;
                case 1:
                    g.setClip(cities[n].getX() - 16, cities[n].getY() - 16, 32, 33);
                    g.drawImage(backgroundImage, cities[n].getX() - 16 - (cities[n].getOwner() << 5), cities[n].getY() - 16 - 32, 0);
                    // Same highlight for the second icon row, using its own fixed column at offset
                    // 160 and the row offset of 34.
                    if (this.selectedCity == n) {
                        g.setClip(cities[n].getX() - 17, cities[n].getY() - 17, 34, 35);
                        g.drawImage(backgroundImage, cities[n].getX() - 17 - 160, cities[n].getY() - 17 - 34, 0);
                    }
                    break;
                default:
                    break;
            }
        }

        // Clears the last narrow per-city clip so that the markers and messages can draw across
        // the map.
        g.setClip(0, 0, mapWidth, mapHeight);

        for (int n = 0; n < cities.length; ++n) {
            int x = cities[n].getX();
            int y = cities[n].getY();
            // Each filter mode marks a set of cities, chosen by name index in modes 0 to 3 and by
            // kind in modes 4 and 5; at most one test can match, because eventIndex holds a single
            // value.
            if (eventIndex == 0 && cities[n].getNameIndex() == 11) {
                backgroundSprite.draw(g, x, y);
            }
            if (eventIndex == 1 && cities[n].getNameIndex() == 12) {
                backgroundSprite.draw(g, x, y);
            }
            if (eventIndex == 2 && cities[n].getNameIndex() == 14) {
                backgroundSprite.draw(g, x, y);
            }
            if (eventIndex == 3 && (cities[n].getNameIndex() == 4 || cities[n].getNameIndex() == 6 || cities[n].getNameIndex() == 25)) {
                backgroundSprite.draw(g, x, y);
            }
            if (eventIndex == 4 && cities[n].getOwner() == 3) {
                backgroundSprite.draw(g, x, y);
            }
            if (eventIndex == 5 && cities[n].getOwner() == 1) {
                backgroundSprite.draw(g, x, y);
            }
        }

        g.setClip(0, 0, mapWidth, mapHeight);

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
        board.drawText(g, Integer.toString(year), Layout.dialogLeft + 19, 7);
        board.drawText(g, "年", Layout.dialogLeft + 47, 7);

        // Right-aligns the month: a one-digit month starts 16 pixels in and a two-digit one 9, so
        // both end near the month character.
        int monthOffset = (month < 10 ? 16 : 9);
        board.drawText(g, Integer.toString(month), Layout.dialogLeft + 52 + monthOffset, 7);
        board.drawText(g, "月", Layout.dialogLeft + 77, 7);


        //金钱
        if (phase != 3 || this.frameCounter % 300 == 0 || menuEntries[menuIndex] == 5) {
            g.setClip(Layout.dialogLeft + 93, 7, 14, 14);
            g.drawImage(coinIcon, Layout.dialogLeft + 93 - 70, 7, 0);
            String s1 = Integer.toString(factions[0].getGold());
            // Right-aligns up to five digits at 9 pixels per digit; "120" has length 3, so it
            // starts 18 pixels right of the base.
            board.drawText(g, s1, Layout.dialogLeft + 109 + (5 - s1.length()) * 9, 7);
        }

        //头衔
        if (phase != 3 || this.frameCounter % 300 == 0) {
            g.setClip(Layout.dialogLeft + 159, 8, 14, 14);
            g.drawImage(coinIcon, Layout.dialogLeft + 159 - 168, 8, 0);
            board.drawText(g, Integer.toString(factions[0].getMoves()), Layout.dialogLeft + 182, 7);
        }

        //事件
        if (eventActive) {
            if (eventStage == 0) {
                // Stage 0 plays animation 1 and moves to stage 1 once it finishes; the frame ends
                // here without the text.
                this.eventAnimator.advance(1, 1);
                this.eventAnimator.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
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
                this.eventAnimator.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                if (eventAnimator.isFinished()) {
                    if (active) {
                        centerPanel.visible = true;
                        delayActive = true;
                        messageId = 400 + eventIndex;
                        // Starts the center panel's animation on the same frame it becomes
                        // visible.
                        centerPanel.setPosition(0, 1);
                    }
                    else {
                        active = true;
                    }
                    eventActive = false;
                }
                return;
            }
            if (eventStage == 1) {
                this.eventAnimator.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                //文字
                animator.drawOutlinedText(g, eventTitle, GameConstants.screenWidth >> 1, 14, Graphics.TOP | Graphics.HCENTER, GameConstants.largeFont);
                animator.render(g, 12, 56, 0xffffff, 20);
                if (GameConstants.isUpKey()) {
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
                else if (GameConstants.isDownKey()) {
                    GameScreen.clearKeys();
                    // Scrolls down one page with one line of overlap, only while lines remain
                    // beyond the current page.
                    if (animator.scrollLine + animator.linesPerScreen < animator.lineCount) {
                        animator.scrollBy(animator.linesPerScreen - 1);
                    }
                }
                else if (GameConstants.isRightSoftKey() || GameConstants.isFireKey()) {
                    GameScreen.clearKeys();
                    eventStage = 2;
                }
            }
            return;
        }

        //中间信息窗口
        if (buttonC.visible) {
            buttonC.sprite.draw(g, Layout.dialogCenterX, Layout.dialogCenterY);
            // Details of the highlighted city; an empty commander name is shown as "--".
            if (buttonC.posX == 1) {
                //如果无名主
                String ss = "";
                if ((ss = Faction.commanderNames[cities[selectedCity].getOwner()]).equals(""))
                    ss = "--";
                board.drawText(g, "所属" + ss, 15, 52);
                board.drawText(g, cities[selectedCity].getName(), 90, 52);

                //税率
                if (cities[selectedCity].getOwner() == 0) {
                    board.drawText(g, "税收", 15, 68);
                    board.drawText(g, Integer.toString(cities[selectedCity].getIncome()), 90, 68);
                }
                else {
                    board.drawText(g, "等级", 15, 68);
                    board.drawText(g, Integer.toString(cities[selectedCity].getIncome()/10), 90, 68);
                }

                //城防
                board.drawText(g, "城防", 15, 84);
                board.drawText(g, Integer.toString(cities[selectedCity].getCapacity()), 90, 84);

                //城市简介
                board.drawText(g, City.typeNames[cities[selectedCity].getType()] + "都市", 15, 100);
                board.drawText(g, City.sizeNames[cities[selectedCity].getTier()], 90, 100);
            }
        }

        // Action panel: in phase 1 it lists the available actions, and in phases 2 and 5 it shows
        // the prompt or result chosen by action.
        if (actionPanel.visible) {
            actionPanel.sprite.draw(g, Layout.screenCenterX, Layout.screenCenterY);
            switch (phase) {
                case 1:
                    /** 行动 */
                    if (actionPanel.posX == 3) {
                        // Action names are spaced 36 pixels apart from x=20; the entries of
                        // menuEntries index Faction.actionNames.
                        for (int n = 0; n < menuEntries.length; ++n)
                            board.drawText(g, Faction.actionNames[menuEntries[n]], 20 + 36 * n, Layout.bottomRowY);
                        animator.render(g, Layout.panelLeft, Layout.textY, 0, 20);
                    }
                    else if (actionPanel.posX == 9) {
                        // This layout takes each name's x from Layout.optionYOffsets, one entry
                        // per action, so that table must have at least as many entries as
                        // menuEntries.
                        int[] bottom = Layout.buttonOffsets;
                        for (int n = 0; n < menuEntries.length; ++n) {
                            board.drawText(g, Faction.actionNames[menuEntries[n]], 14 + bottom[n], Layout.bottomRowY);
                        }
                        // Starts the dialog sprite the first time it is drawn after input unlocks;
                        // later frames only draw it.
                        if (!inputLocked && messagesActive) {
                            if (!dialog.isPlaying()) {
                                dialog.setPlaying(true);
                            }
                            dialog.draw(g);
                        }
                        animator.render(g, Layout.panelLeft, Layout.textY, 0, 20);
                    }
                    // Restores a full-screen clip because the panel sprite draws may narrow it.
                    g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                    break;
                case 2:
                case 5:
                    // Only panel state 14 has a message area; y is the first text row, and each
                    // later row sits 16 pixels lower.
                    if (actionPanel.posX == 14) {
                        int y = Layout.rightEdgeX;
                        int middleX = Layout.rightPanelX;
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
                                tmpStr = "发展" + City.cityNames[this.selectedCity] + "的税收";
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
                                tmpStr = "巩固" + City.cityNames[this.selectedCity] + "的城防";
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
                                tmpStr = "对" + City.cityNames[this.selectedCity] + "征税会降低税收";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "和城防!", 15, y);
                                board.drawText(g, "确认吗?", 75, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 4:
                                tmpStr = "进攻" + City.cityNames[this.selectedCity];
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
                                // At dialog row 0 the attack prompt offers only the first
                                // answer, so the choice cannot be declined.
                                if (dialogRow != 0) {
                                    board.drawText(g, "否", middleX, bottomY);
                                }
                                break;
                            case 5:
                                tmpStr = "不可进攻";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 6:
                                tmpStr = cities[this.selectedCity].getName() + "的税收提高了" + Integer.toString(incomeDelta);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 7:
                                tmpStr = cities[this.selectedCity].getName() + "的城防提高了" + Integer.toString(capacityDelta);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 8:
                                tmpStr = "获得资金" + Integer.toString(goldGain);
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                // deltaA and incomeDelta are negative after this action, so they are
                                // negated to print the loss as a positive number.
                                tmpStr = cities[this.selectedCity].getName() + "的税收降低了" + Integer.toString(-incomeDelta);
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = cities[this.selectedCity].getName() + "的城防降低了" + Integer.toString(-capacityDelta);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 9:
                                // Enemy-turn messages take names from activeFaction and targetCity
                                // rather than the player's highlighted city.
                                tmpStr = Faction.commanderNames[activeFaction] + "军进攻" + cities[targetCity].getName();
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 10:
                                tmpStr = cities[targetCity].getName() + "的城防降低了" + capacityDelta;
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 11:
                                tmpStr = Faction.commanderNames[activeFaction] + "军夺得了" + cities[targetCity].getName();
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 12:
                            case 13:
                                tmpStr = Faction.commanderNames[lastNation] + "军灭亡了！";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 14:
                                tmpStr = Faction.commanderNames[activeFaction] + "军从" + cities[attackerCity].getName() + "进攻" + cities[targetCity].getName();
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 15:
                                // Blink: after the increment, text shows while animTick is 100 to
                                // 500 (five frames) and is hidden at 600 and 700; at 800 it
                                // resets, so the cycle is eight frames.
                                this.animTick += 100;
                                if (this.animTick <= 500) {
                                    tmpStr = Faction.commanderNames[this.activeFaction] + "军战略中";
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
                                tmpStr = "对" + City.cityNames[this.selectedCity] + "使用计谋";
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
                                tmpStr = "奇袭" + City.cityNames[this.selectedCity];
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
                                tmpStr = cities[targetCity].getName() + "的城防只能降低到10";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "不可继续降低";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 21:
                                tmpStr = cities[this.targetCity].getName() + "的税收只能降低到10";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "不可继续降低";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 22:
                                tmpStr = "对" + cities[this.targetCity].getName() + "使用了计谋";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = cities[this.targetCity].getName() + "的城防降低了" + capacityDelta;
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 23:
                                tmpStr = "对" + cities[this.targetCity].getName() + "使用了奇袭";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 24:
                                tmpStr = cities[this.selectedCity].getName() + "的税收最高只能到999";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                tmpStr = "不可继续发展";
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 25:
                                // The defence cap shown depends on the city's tier: 300 for tier
                                // 0, 500 for tier 1, and 999 for any higher tier.
                                byte sizeIndex = this.cities[this.selectedCity].getTier();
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
                                tmpStr = "对" + City.cityNames[this.selectedCity] + "征宝会降低城防";
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                board.drawText(g, "确认吗?", 15, y);
                                board.drawText(g, "是", 12, bottomY);
                                board.drawText(g, "否", middleX, bottomY);
                                break;
                            case 27:
                                tmpStr = "获得宝石" + Integer.toString(gemGain);
                                board.drawText(g, tmpStr, 15, y);
                                y += 16;
                                // incomeDelta holds a negative change here, so it is negated for
                                // display.
                                tmpStr = cities[this.selectedCity].getName() + "的城防降低了" + Integer.toString(-capacityDelta);
                                board.drawText(g, tmpStr, 15, y);
                                break;
                            case 28:
                                tmpStr = "搜索" + City.cityNames[this.selectedCity];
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
            effectOne.sprite.advance(effectOne.posX, effectOne.posY);
            effectOne.sprite.draw(g, GameConstants.screenWidth/2, GameConstants.screenHeight/2);
        }

        if (effectTwo.visible) {
            effectTwo.sprite.advance(effectTwo.posX, effectTwo.posY);
            effectTwo.sprite.draw(g, GameConstants.screenWidth/2, GameConstants.screenHeight/2);
        }

        if (bannerSprite.visible) {
            bannerSprite.sprite.advance(bannerSprite.posX, bannerSprite.posY);
            bannerSprite.sprite.draw(g, GameConstants.screenWidth/2, GameConstants.screenHeight/2);
        }

        if (bannerPanel.visible) {
            bannerPanel.sprite.draw(g, Layout.centerX, Layout.centerY);
            // Any non-zero posX adds the shared scrolling text; the buttonE indicator shows only
            // while lines remain below the current page.
            if (bannerPanel.posX != 0) {
                TextScroller.getInstance().render(g, 14, Layout.footerY, 0, 20);
                if (TextScroller.getInstance().scrollLine < TextScroller.getInstance().lineCount - TextScroller.getInstance().linesPerScreen) {
                    buttonE.sprite.advance(buttonE.posX, buttonE.posY);
                    buttonE.sprite.draw(g, Layout.halfWidth, Layout.halfHeight);
                }
            }
        }

        if (centerPanel.visible) {
            centerPanel.sprite.draw(g, GameConstants.screenWidth/2, GameConstants.screenHeight/2);
            // Centers the text horizontally by its widest line, and vertically within a 36-pixel
            // band starting at y=79; a 16-pixel font gives y = 79 + 10 = 89.
            if (centerPanel.posX == 1) {
                TextScroller.getInstance().render(g, (GameConstants.screenWidth - TextScroller.getInstance().maxWidth)/2, 79 + (36 - TextScroller.getInstance().font.getHeight())/2, 0, 20);
            }
        }
        if (backButton.visible) {
            backButton.sprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
            // Uses the same shared TextScroller as the banner and center panels, so these overlays
            // show whichever text was last loaded into it.
            TextScroller.getInstance().render(g, 8, 32, 0xffffff, 20);
        }
        // Drawn last so that the title screen covers everything else painted in this frame.
        if (phase == 12) {
            app.titleScreen.paintHelp(g);
        }
    }

}
