/*
 * Holds the campaign map screen's state: city and link tables, group and button flags, stage
 * tables, task briefings, images and sprite actors. The constructor sets the shared map size. init
 * loads settings only while city tips are off. release drops the references, disposing each
 * actor's sprite first, along with the title screen's actor and the two optional animations when
 * they are present. showTask loads a task's briefing and title into the scroller and rewinds it.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class CampaignScreen implements Lifecycle {
   private GameManager app;
   public static int screenWidth;
   public static int mapHeight;
   private Random random;
   private TextRenderer board;
   private City[] units;
   private int[][] cityLinks;
   /**
    * Four slots, the same count as buttonState, which starts every entry at 2.
    */
   private boolean[] groupLocked = new boolean[]{false, false, false, false};
   private int[] buttonState = new int[]{2, 2, 2, 2};
   private Faction[] formations;
   private int activeGroup;
   private int activeIndex = -1;
   private int frameCounter = 0;
   private int pendingIndex = 0;
   private int[] armyTypes;
   private int armyIndex = 0;
   private int level = 1;
   private int stepCounter = 0;
   private int bonus = 0;
   private int combo = 0;
   private Image[] mapTiles;
   private Image backgroundImage;
   private Image coinIcon;
   private Image backImage;
   private Image panelImage;
   private Image cursorImage;
   private Actor buttonA;
   private Actor actionPanel;
   private Actor buttonC;
   private Actor bannerPanel;
   private Actor centerPanel;
   private Actor buttonE;
   private Actor backButton;
   private Point cursor;
   private int homeX;
   private int homeY;
   private boolean dragging;
   private int moveStep = 0;
   private int holdTime = 0;
   private int animTick;
   private Vector[] messageQueues;
   private boolean messagesActive;
   private int messageTick = 0;
   private int messageCount = 0;
   private PingPongSprite dialog;
   private int barWidth;
   private int barHeight;
   private Actor effectOne;
   private Actor effectTwo;
   private Actor bannerSprite;
   private int animFrame;
   public static boolean cityTipsEnabled = false;
   public static boolean debugMode = false;
   public int phase;
   private int lastTick;
   private int activeSlot = -1;
   private int defenderIndex = -1;
   private int attackChance = 0;
   private boolean autoAttack = false;
   private boolean inputLocked;
   private int action = 10;
   private int actionPhase = -1;
   private int costAmount = 0;
   private int deltaA = 0;
   private int bonusA = 0;
   private int bonusB = 0;
   private int bonusC = 0;
   private RmsStorage saveStore;
   private SaveData messageBox;
   private SaveData3 saveBoard;
   private FlagsRecord saveShooters;
   private SaveData2 menu;
   private BooleanFlags saveFlags;
   public boolean[] featureFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
   public int counterAllowed;
   public int bribeCount;
   public int bestLevel;
   private int delayFrames;
   private boolean delayActive;
   private boolean[] achievements = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
   /**
    * Parallel to stageIds: both have 13 rows, each matching its partner's length. For example, row
    * 3 pairs ids 47 and 48 with sizes 7 and 6. The row count also matches the 13 entries of
    * featureFlags and achievements.
    */
   public int[][] stageSizes = new int[][]{{1, 1, 2, 5, 1, 1, 1}, {4, 3, 5}, {7, 4, 3}, {7, 6}, {1, 3, 1, 1, 4, 1, 1}, {4, 4, 1, 4, 1, 5}, {2, 1, 1, 3}, {2, 4, 1}, {10, 1, 4, 1, 2, 3, 5, 4, 1, 1}, {4}, {5, 2}, {2}, {2}};
   public int[][] stageIds = new int[][]{{1, 2, 3, 4, 5, 6, 7}, {40, 41, 42}, {43, 44, 45}, {47, 48}, {8, 9, 10, 11, 12, 13, 14}, {15, 16, 17, 18, 19, 20}, {21, 22, 23, 24}, {25, 26, 27}, {28, 29, 30, 31, 32, 33, 34, 35, 36, 37}, {49}, {38, 39}, {46}, {50}};
   private boolean eventActive;
   private boolean active = true;
   private int filterMode;
   private boolean[] colorsOwned = new boolean[]{false, false, false, false, false, false};
   private int eventStage;
   private Animation eventAnimator;
   private String eventTitle;
   /**
    * Parallel to taskTexts: showTask reads both with the same index, so only 0 to 5 are valid and
    * a larger index throws ArrayIndexOutOfBoundsException.
    */
   private String[] taskTitles = new String[]{"奇袭辽东", "占领军粮库", "夺帅", "破坏经济", "清扫", "决战"};
   private String[] taskTexts = new String[]{"袁绍的军粮全部储存在并州，如果先对辽东进行奇袭，夺下辽东后可对并州军粮库进行破坏，从而击破袁绍。", "攻下辽东之后，已经可以对并州发动进攻了，并州乃存粮重地，只要攻下并州，袁绍的实力就所剩无几了，不过并州有颜良把守，还需小心。", "袁绍军队的士气已经消磨殆尽，乘胜追击攻下冀州城，袁绍将要从三国争霸中退出。", "孙坚势力民风强悍，军事力量被主要发展，想要消灭孙家的势力，唯有连续占领江夏、建业、交州三座经济型城池，破坏经济来源，才能撼动孙家的根基。", "孙坚已死，其军队以陷入混乱，立即对其城池进行进攻，吞并孙坚的所有城池。", "其他国家已被尽数消灭，已经到了与董卓决一死战之时，真正能使董卓害怕的不是手中的武器，而是我们心中的那股希望。"};
   private TextScroller animator;
   private Animation backgroundSprite;
   private int gold = 0;
   private int lastNation = -1;
   private String storeKey = "RMS_STR";

   /** Puts the briefing of the given task into the scroller, or a no-task
    * notice when the index is negative. */
   private void showTask(int index) {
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
      screenWidth = 480;
   }

   public final void release() {
      this.random = null;
      this.board = null;

      // Clears each slot before dropping the array. This requires mapTiles to be non-null,
      // otherwise release throws NullPointerException here.
      for(int i = 0; i < this.mapTiles.length; ++i) {
         this.mapTiles[i] = null;
      }

      this.mapTiles = null;
      this.backgroundImage = null;
      this.backImage = null;
      this.coinIcon = null;
      this.panelImage = null;
      this.cursorImage = null;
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
      // disposal stops a later release from disposing it again.
      if (this.app.titleScreen.actor != null) {
         (actor = this.app.titleScreen.actor).sprite.dispose();
         this.app.titleScreen.actor = null;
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

   public final void init() {
      // The check reads a static flag, so once any code sets cityTipsEnabled, later init calls
      // skip loading settings.
      if (!cityTipsEnabled) {
         GameManager.loadSettings();
      }

   }
}
