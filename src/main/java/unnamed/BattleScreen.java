/*
 * Runs one battle stage, which is a chain of small city maps. initStage picks a random network of
 * cities from static pools and builds each city's layout and exits. It also sets the enemy defense
 * value and the reinforcement count for each city. loadResources opens the current city's map and
 * sprites, showCityNumber computes the hero's entry point and the enemy formation, and startBattle
 * turns that formation into enemy actors. Each frame the screen calls update and then paint, and
 * both branch on state. Progress lives in static fields (cityIndex, captured, timeLeft, defense,
 * pickup counters) that other classes reach through instance.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the battle through the GameScene interface, although the five milestone hooks at the
 * end do nothing here. All per-frame work happens in update and paint.
 */
public final class BattleScreen implements GameScene {
    /**
     * Chosen by the answer to a state-9 prompt. While it is true, a hero whose hp has fallen to 0
     * sends the screen to state 9 on the next update. State 9 then waits until the game reports
     * the prompt closed.
     */
    private boolean autoFight = true;

    public static byte stageType = 0;

    // 1 战斗 2 系统菜单 3 信息面板 4 属性 5 剧情对话 6 破城动画 7 小地图 9 等待提示
    public byte state = 1;

    //** 是否正在显示教学提示
    public static boolean dialogOpen = false;

    /**
     * Updated and painted every combat frame, and also updated on its own in state 3. Opening the
     * minimap or the stats panel clears its expanded flag.
     */
    public BattleHud hud;

    //** 游戏主件对象
    public GameManager game;
    //** 地图数据对象
    public TileMap map;
    //** 显示精灵特效对象列表
    public EntityList sprites;

    //** 当前选择的主角英雄的索引号
    public int heroIndex;
    //** (用户控制)主角对象
    public Player2[] heroes;
    //** 怪物对象列表
    public Enemy[] enemies;

    /**
     * The same instance is passed to both heroes and to every enemy created in startBattle.
     */
    public PathFinder pathFinder;

    /**
     * Filled from /c05 and /c09 by loadResources and nulled by release.
     */
    public Image[] images = new Image[2];

    /**
     * Starting level for each of the two heroes. It is applied only when initStage creates the
     * heroes the first time, so later stages keep whatever levels the heroes have reached.
     */
    private int[] heroLevels = {8, 8};

    /**
     * Set by the constructor. Static code and code outside this class reach the live screen
     * through it, for example the catapult and hero-switch branches of update.
     */
    public static BattleScreen instance;

    /**
     * While non-zero, update skips every actor's own update, but the map, input, pickups and the
     * countdown still run.
     */
    public static int pauseTimer = 0;
    //** 进攻倒计时
    public static int timeLeft = 0;
    //** 拾取的元宝数
    public static int gold = 0;
    //** 拾取的宝石数
    public static int gemCount = 0;
    //** 拾取的秘宝剑数
    public static int swordCount = 0;
    //** 拾取的秘宝铠数
    public static int armorCount = 0;
    //** 占领的战略据点数
    public static int strongholdsTaken = 0;
    //** 夺得的军粮库数
    public static int depotsTaken = 0;
    //** 城防
    public static int defense = 0;
    //** 投石车数量
    public static int catapults = 0;
    public static int catapultStrikes = 0;
    /** The campaign's two counters read when the battle starts; the end panel writes them back. */
    public static int startGold, startGems;
    /** End panel shown by the HUD: 1 the stats panel, 2 the text slide. */
    public static int panelState;

    /**
     * Gates the once-per-second decrement of timeLeft. Effect type 11 on the hero clears it every
     * frame, except at the boss city after that city is cleared.
     */
    public boolean timerActive = true;

    /**
     * Three values that match the 15-, 20- and 25-minute battle limits described in tip 0.
     */
    public static final int[] TIME_LIMITS = {15, 20, 25};

    //** 伤害描述对象
    public Vector damageTexts = new Vector();
    /**
     * Emptied by release, which first calls release on each hit effect.
     */
    public Vector effects = new Vector();
    //** 掉落物品对象
    public Vector drops = new Vector();
    //** 获得物品的文字提示
    public Vector rewardTexts = new Vector(3);
    /**
     * Holds Enemy entries that updateChests steps through their animation phases.
     * initStage empties it at the start of each stage.
     */
    public Vector chests = new Vector();
    //** 通知描述对象
    public Vector notices = new Vector();

    /**
     * Toggled by system menu item 3. Turning it off also drops every queued notice, and the flag
     * chooses which status frame the menu shows.
     */
    public static boolean showNotices = true;

    /**
     * Action 0 is the dialog box's opening animation. Any other action means a line of story text
     * is on screen, and update in state 5 uses that difference to decide what to do.
     */
    public Actor dialogBox;

    /**
     * Plays in state 6 with screen flashes. Once it reaches frame 20, it is replayed centred over
     * the combat view while introPlaying is set.
     */
    private Animation breakSprite;

    /**
     * Set when the break animation reaches frame 20. Combat frames then keep advancing and
     * painting breakSprite until it reports finished.
     */
    private boolean introPlaying = false;

    /**
     * Set when the break animation reaches frame 20.
     */
    public boolean finished = false;

    /**
     * Created on demand by setupTooltip and released once the tooltip's closing animation finishes
     * in paint.
     */
    private Animation tipSprite;
    /**
     * Holds the wrapped tip text and its scroll position. It is created on demand and dropped
     * again when the tooltip closes.
     */
    private TextScroller textBox;
    /**
     * Heading drawn above the tip text. setupTooltip fills it from the same index as the text.
     */
    private String tipTitle;
    /**
     * 0 plays the opening animation, 1 shows the tip and accepts scrolling, and 2 plays the
     * closing animation. paint moves 0 to 1 and closes after 2, while update only moves 1 to 2.
     */
    private int tipPhase;

    /**
     * Three layers of the system menu, all from /UI_system and all drawn at the screen centre.
     * Slot 0 is the background, slot 1 highlights menuIndex, and slot 2 shows the sound and notice
     * status.
     */
    private Animation[] menuSprites = new Animation[3];

    /**
     * Drawn over the system menu only when campaignIndex is 1 or 2, the same campaigns for which
     * menu item 5 does nothing.
     */
    private Image bgImage;

    /**
     * Background of the stats panel (state 4). Its action is set to the current hero's kind when
     * the panel opens.
     */
    private Animation statsSprite;

    /**
     * One marker per exit of the current city. loadResources rebuilds the array whenever a city is
     * loaded, so its length always matches that city's exit count.
     */
    private Animation[] cityMarkers;

    /**
     * Set by endBattle. Once it is true, the two 10-second end checks in update stop
     * firing.
     */
    public boolean battleOver = false;
    //** 城防为零时的顶部文字显示标志位
    public boolean timeOut = false;
    /**
     * Set when the screen is constructed. Both 10-second end checks measure from it.
     */
    public long stageStartTime = System.currentTimeMillis();

    /**
     * Indicator painted in the story dialog while more text lines remain below the visible ones.
     */
    private Actor dialogCursor;

    /**
     * Source image for the minimap icons. The rectangles in iconRects cut individual icons out of
     * it.
     */
    private Image mapImage;
    private Animation smapSprite;
    private Animation selectorSprite;

    /**
     * Highlighted system-menu item. It runs from 1 to 5 and wraps at both ends.
     */
    private int menuIndex = 1;
    /**
     * True while the help page opened by menu item 4 is shown. Up and down are ignored while it is
     * set, and either soft key closes the page.
     */
    private boolean helpOpen = false;
    /**
     * Frames to wait after a dialog line finishes before moving to the next line. It is set to 4
     * when the player skips to the end of a line.
     */
    private int advanceDelay = 0;

    /**
     * Reference time for the one-second battle countdown.
     */
    private long lastTickTime = System.currentTimeMillis();
    /**
     * Reference time for the low-hp musou refill, which runs every five seconds.
     */
    private long lastRecoverTime = System.currentTimeMillis();
    /**
     * Reference time for the one-hp-per-300 ms regeneration of effect type 7.
     */
    private long lastHpRegenTime;
    /**
     * Reference time for the five-second musou refill of effect type 8.
     */
    private long lastMusouRegenTime;

    private Random random;

    /**
     * Indexed by layout id. Row i of the layouts table in initStage has id i, so
     * cityLayouts[cityIds[k]] is the layout of chain city k.
     */
    private FrameTable[] cityLayouts;
    /**
     * Layout of the city being fought in. layoutEnemies sets it and reads its start point from it.
     */
    private FrameTable currentCity;

    /**
     * The value passed to initStage. Stages 1, 2 and 3 are special-cased throughout: 2 shows the
     * defending-battle tip and uses fixed defense and enemy hp, 3 uses mapIndex 5, and 1 starts at
     * the boss city.
     */
    public static int stageId;
    /**
     * Random 0 to 2. It selects the outer cityPools entry, and with it which link network
     * (mapIndex = layoutSet + 1) the stage uses.
     */
    private static int layoutSet;
    /**
     * Shared index into cityLinks, gridMap and bossCities, so all three must list the same number
     * of cities for a given value. For example, layoutSet 1 gives mapIndex 2, and cityLinks[2] has
     * 11 cities, matching the 11 slots of cityPools[1][1..3].
     */
    public static int mapIndex;
    //** 关卡出现的城市对象组
    public static int[] cityIds;
    /**
     * Marks chain cities whose enemy formation layoutEnemies has already built. The minimap draws
     * a city that has not been visited and is not the boss city with the unknown icon 7.
     */
    private boolean[] cityInit;
    /**
     * Set once a cleared city's capture has been processed in update. allCaptured tests whether
     * every entry is true.
     */
    public static boolean[] captured;
    //** 当前进攻的城市索引
    public static int cityIndex = 0;
    /**
     * The city the hero last loaded. getSpawnPoint compares it with cityIndex to decide whether
     * the hero arrived through a link, and loadResources makes the two equal again.
     */
    private static int previousCityIndex = 0;
    /**
     * Number of enemy reinforcements per chain city, filled by initStage and handed to Enemy
     * by startBattle.
     */
    private static int[] reinforcements;
    /**
     * Chain index of the final city for each mapIndex. For example, mapIndex 1 has boss index 9,
     * whose cityPools[0][1..3] slot holds layouts 75, 79 or 83, all of type 6. Reaching this city
     * with its exits open ends the battle.
     */
    public static int[] bossCities = {5, 9, 10, 11, 0, 0};

    /**
     * Candidate layout ids indexed [layoutSet][mapType][chain slot]. initStage picks one id at
     * random from each slot, so a slot with one entry is fixed. For example, slot 1 of [0][1] is
     * {4, 19, 29}, so chain city 1 becomes layout 4, 19 or 29. Map types 4 and 5 have a single
     * slot.
     */
    private static int[][][][] cityPools = {{{{1}, {4}, {5}, {8}, {9}, {0}},
            {{0}, {4, 19, 29}, {0, 57}, {84}, {8, 18, 28, 85, 86}, {15}, {4, 19, 29}, {2, 58}, {15}, {75},
            {8, 18, 28, 85, 86}, {9, 10, 11, 26, 27}},
            {{0}, {4, 31, 42}, {0, 62}, {87}, {8, 40, 41, 88, 89}, {15}, {4, 31, 42}, {2, 63}, {15}, {79},
            {8, 40, 41, 88, 89}, {9, 10, 11, 38, 39}},
            {{0}, {4, 44, 55}, {0, 67}, {90}, {8, 53, 54, 91, 92}, {15}, {4, 44, 55}, {2, 68}, {15}, {83},
            {8, 53, 54, 91, 92}, {9, 10, 11, 51, 52}}, {{95}}, {{94}}},
            {{{1}, {4}, {5}, {8}, {9}, {0}},
            {{0}, {5, 6, 7, 20, 21}, {30}, {16, 17, 22, 23}, {84}, {8, 18, 28, 85, 86}, {15}, {12, 13, 14, 24, 25},
            {16, 17, 22, 23}, {1, 60, 61}, {93}},
            {{0}, {5, 6, 7, 45, 46}, {43}, {16, 17, 47, 48}, {90}, {8, 53, 54, 91, 92}, {15}, {12, 13, 14, 49, 50},
            {16, 17, 47, 48}, {1, 70, 71}, {97}},
            {{0}, {5, 6, 7, 32, 33}, {56}, {16, 17, 34, 35}, {87}, {8, 40, 41, 88, 89}, {15}, {12, 13, 14, 36, 37},
            {16, 17, 34, 35}, {1, 65, 66}, {99}}, {{95}}, {{94}}},
            {{{1}, {4}, {5}, {8}, {9}, {0}},
            {{0}, {84}, {8, 18, 28, 85, 86}, {3, 59}, {84}, {3, 59}, {84}, {8, 18, 28, 85, 86}, {3, 59},
            {12, 13, 14, 24, 25}, {8, 18, 28, 85, 86}, {96}},
            {{0}, {87}, {8, 40, 41, 88, 89}, {3, 64}, {87}, {3, 64}, {87}, {8, 40, 41, 88, 89}, {3, 64},
            {12, 13, 14, 36, 37}, {8, 40, 41, 88, 89}, {98}},
            {{0}, {90}, {8, 53, 54, 91, 92}, {3, 69}, {90}, {3, 69}, {90}, {8, 53, 54, 91, 92}, {3, 69},
            {12, 13, 14, 49, 50}, {8, 53, 54, 91, 92}, {100}}, {{95}}, {{94}}}};
    // 每个城市与相邻城市的连接：{方向, 城市索引, ...}
    private static int[][][] cityLinks = {{{1, 1}, {0, 0, 1, 2}, {0, 1, 2, 3}, {2, 4, 3, 2}, {1, 5, 3, 3}, {0, 4}},
            {{0, 1}, {0, 3, 1, 0}, {0, 5}, {0, 6, 1, 1, 2, 4}, {2, 5, 3, 3}, {0, 8, 1, 2, 3, 4}, {0, 9, 1, 3}, {2, 8},
            {0, 11, 1, 5, 3, 7}, {1, 6, 2, 10}, {2, 11, 3, 9}, {1, 8, 3, 10}},
            {{0, 2}, {0, 4, 2, 2}, {1, 0, 2, 3, 3, 1}, {0, 6, 3, 2}, {0, 7, 1, 1, 2, 5}, {2, 6, 3, 4},
            {0, 9, 1, 3, 3, 5}, {1, 4, 2, 8}, {0, 10, 3, 7}, {1, 6}, {1, 8}},
            {{0, 1}, {0, 4, 1, 0, 2, 2}, {2, 3, 3, 1}, {3, 2}, {0, 6, 1, 1, 2, 5}, {3, 4}, {0, 9, 1, 4, 2, 7},
            {2, 8, 3, 6}, {3, 7}, {1, 6, 2, 10}, {2, 11, 3, 9}, {3, 10}}, {{1, 0}}, {{1, 0}}};
    /**
     * Layout ids for which isSpecialCity is true. layoutEnemies reduces the formation in these
     * cities to the general plus one randomly chosen soldier.
     */
    private static int[] specialCities = {57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71};
    //** 城市图标间的间距大小
    private static int iconGap = 2;
    //** 城市图标的宽度
    private static int iconWidth = 48;
    //** 城市图标的高度
    private static int iconHeight = 38;
    /**
     * Source rectangles {x, y, width, height} in mapImage. Indexes 0 to 6 are drawn by city layout
     * type, 7 marks a city not yet visited, and 8 is the small dot used for links.
     */
    private int[][] iconRects;
    // 小地图格子：0-11 为城市，20 为竖向连线，30 为横向连线，40 为空
    private static byte[][][] gridMap = {{{40, 40, 40, 40, 0}, {40, 40, 40, 40, 20}, {40, 40, 40, 40, 1},
            {40, 40, 40, 40, 20}, {40, 40, 3, 30, 2}, {40, 40, 20, 40, 40}, {40, 40, 4, 40, 40}, {40, 40, 20, 40, 40},
            {40, 40, 5, 40, 40}},
            {{11, 30, 10, 30, 9}, {20, 40, 40, 40, 20}, {8, 30, 7, 40, 6}, {20, 40, 40, 40, 20}, {5, 30, 4, 30, 3},
            {20, 40, 40, 40, 20}, {2, 40, 40, 40, 1}, {40, 40, 40, 40, 20}, {40, 40, 40, 40, 0}},
            {{40, 40, 10, 40, 40}, {40, 40, 20, 40, 40}, {9, 40, 8, 30, 7}, {20, 40, 40, 40, 20}, {6, 30, 5, 30, 4},
            {20, 40, 40, 40, 20}, {3, 30, 2, 30, 1}, {40, 40, 20, 40, 40}, {40, 40, 0, 40, 40}},
            {{11, 30, 10, 30, 9}, {40, 40, 40, 40, 20}, {8, 30, 7, 30, 6}, {40, 40, 40, 40, 20}, {40, 40, 5, 30, 4},
            {40, 40, 40, 40, 20}, {3, 30, 2, 30, 1}, {40, 40, 40, 40, 20}, {40, 40, 40, 40, 0}},
            {{40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40},
            {40, 40, 0, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}},
            {{40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40},
            {40, 40, 0, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}, {40, 40, 40, 40, 40}}};
    //** 怪物的位置数组
    private int[][] enemyLayout;

    /**
     * Builds only the helpers that live as long as the screen. The map, heroes and city data are
     * created later by initStage and loadResources.
     */
    public BattleScreen(GameManager game) {
        System.currentTimeMillis();
        lastHpRegenTime = System.currentTimeMillis();
        lastMusouRegenTime = System.currentTimeMillis();
        random = new Random();
        instance = this;
        this.game = game;
        pathFinder = new PathFinder(this);
        sprites = new EntityList(this);
        hud = new BattleHud(game);
    }

    /**
     * Must run after layoutEnemies has filled enemyLayout and after map exists. Enemies are added
     * to map.actors in the order of the layout rows.
     */
    public final void startBattle() {
        NumberSprite.loadImages();
        // In a chain of more than one city, the first city and any captured city get no enemies.
        // Returning here with cleared set and zero reinforcements mirrors loadResources opening
        // the exits under the same condition.
        if (cityIds.length != 1 && (cityIndex == 0 || captured[cityIndex])) {
            Enemy.leaderDown = true;
            Enemy.setSpawnLimit(0);
            return;
        }
        // enemyLayout has count + 1 rows, the general first and then the soldiers, so lastIndex is
        // count and the array below holds count + 1 enemies.
        Enemy.setDifficulty(enemyLayout.length - 1);
        int enemyHp = game.campaignScreen.getBattleCity(stageId).getIncome();
        // Stage 2 ignores the stage table and gives every enemy 300 hp.
        if (stageId == 2) {
            enemyHp = 300;
        }
        Enemy.setSpawnLimit(reinforcements[cityIndex]);
        Player2 hero = currentUnit();
        enemies = new Enemy[Enemy.difficulty + 1];
        for (int i = 0; i < enemies.length; i++) {
            // Column 0 of the layout row holds the unit kind, and the constructor receives it
            // offset by 2.
            enemies[i] = new Enemy(enemyLayout[i][0] + 2, null, pathFinder);
            enemies[i].active = true;
            enemies[i].setTarget(hero);
            enemies[i].setMode(1);
            enemies[i].reloadLevel();
            enemies[i].setPosition(enemyLayout[i][2], enemyLayout[i][3]);
            enemies[i].setLevelFromHp(enemyHp);
            enemies[i].setHp(enemies[i].getMaxHealth());
            // Every enemy starts unspawned and targets the hero selected at this moment.
            // selectHero retargets them later.
            enemies[i].isDisabled = false;
            map.actors.add(enemies[i]);
        }
        Enemy.leaderDown = false;
        Enemy.spawning = false;
        // aliveCount starts at lastIndex, one less than the number of enemies created.
        Enemy.setDifficulty(Enemy.difficulty);
    }

    /**
     * 返回用户控制的主角对象
     */
    public final Player2 currentUnit() {
        // heroes stays null until the first initStage call.
        if (heroes == null) {
            return null;
        }
        return heroes[heroIndex];
    }

    public final void selectHero(int index) {
        // Switches the controlled hero. Every existing enemy is pointed at the new hero, and the
        // index is mirrored into GameConstants.heroIndex.
        this.heroIndex = index;
        BattleUnit hero = heroes[index];
        hero.setMode(0);
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].setTarget(hero);
            }
        }
        GameConstants.heroIndex = index;
    }

    /**
     * Show quick battle tips and instructions
     *
     * @param tipIndex Tip category to display
     */
    public final void setupTooltip(int tipIndex) {
        // Both the tip sprite and the text box are created on demand, because paint releases and
        // nulls them each time a tooltip closes.
        if (tipSprite == null) {
            tipSprite = new Animation("/UI_teaching");
        }
        if (textBox == null) {
            textBox = new TextScroller(0);
        }
        // Restarting at phase 0 makes paint play the opening animation again. Resetting the top
        // line makes the new text start at its first line.
        tipPhase = 0;
        textBox.resetScroll(0);

        String s = "";
        switch (tipIndex) {
            case 0:
                s = "战役时间图标显示在屏幕的右下角，每场战役都有时间限制，攻击小型城市为１５分钟，中型为20分钟,大型为25分钟。可以在道具店购买时间机器，在１个月内使战役时间无限制。";
                break;

            case 1:
                s = "在战役中按３键，可打开小地图，您可以看到当前战役的地图数量，以及主将位置。审视一下，然后选择一条适合自己的进攻路线。";
                break;

            case 2:
                s = "投石车是曹操军队独有的攻城兵器，按7键进行使用，投石车不仅可以伤害到当前地图中的敌兵，还可以降低敌方100点城防，并且为即时降防。";
                break;

            case 3:
                s = "每杀死一个敌兵，就会降低敌方一点城防，同时死亡的敌兵会掉落金钱、强化宝石、装备、经验宝石等物品。";
                break;

            case 4:
                s = "在５键攻击的时候按１键可执行强力攻击，并且强力攻击可执行两次，如：５＋１＋１，并且可以继续按５键，释放后面的攻击和强力攻击。";
                break;

            case 5:
                s = "每个地图中都会存在武将，只要将武将击破，该地图中就不会出现新的敌人，并且击破武将与剩余士兵后，该地图被成功占领。";
                break;

            case 6:
                s = "据点时战役的必争之地，夺下据点可降低敌方４０点城防，但要注意的是，战略据点会有重兵把守。";
                break;

            case 7:
                s = "夺下敌方的军粮库可以降低敌方７０点城防，并且为即时降防，但是要注意，每个军粮库都有两个身经百战的武将进行看守。";
                break;

            case 8:
                s = "在战役中，占领军粮库、占领据点、使用投石车导致的城防下降，会在战役结束前直接降低该城的城防，当城防为０时，战斗立即胜利。";
                break;

            case 9:
                s = "当击破敌方主将后，本场战役也就随之结束，返回到策略界面。所以请尽量避免过早击破主将，导致战役评分过低。";
                break;

            case 10:
                s = "攻城时，将敌方所有地图全部占领，会降低敌方２００城防并获得１颗升级宝石，进行全面击破是攻击高防城池的有效技法。";
                break;

            case 11:
                s = "只要在３秒内攻击到敌人，连击数量就会增加，且这个数量会不断上升，如果３秒内未攻击到敌人，则连击效果消失。最高连击数达到５０以上时，会降低敌人的城防。";
                break;

            case 12:
                s = "当敌方势力攻击我方城池后，将会强迫进入守城战，如果战守城战中击杀敌方主将，则不会降低己方的城防。守城战的难度并不高，对提升等级来说很有帮助。";
                break;

            default:
                break;
        }
        // Wraps the tip into a 152 by 134 text area using the normal screen font. An unknown index
        // leaves the text empty.
        textBox.setWrappedText(s, GameConstants.defaultFont, 152, 134, 0, false);

        String s1;
        switch (tipIndex) {
            case 0:
                s1 = "战役时间";
                break;

            case 1:
                s1 = "小地图";
                break;

            case 2:
                s1 = "投石车";
                break;

            case 3:
                s1 = "击破敌兵";
                break;

            case 4:
                s1 = "强力攻击";
                break;

            case 5:
                s1 = "击破武将";
                break;

            case 6:
                s1 = "占领据点";
                break;

            case 7:
                s1 = "占领军粮库";
                break;

            case 8:
                s1 = "即时降防";
                break;

            case 9:
                s1 = "击破主将";
                break;

            case 10:
                s1 = "全面击破";
                break;

            case 11:
                s1 = "连击";
                break;

            case 12:
                s1 = "守城战";
                break;

            default:
                s1 = "";
                break;
        }
        // The title switch uses the same indexes as the text switch, so tip text and heading
        // always belong together.
        tipTitle = s1;

        game.campaignScreen.saveState(5);
    }

    /**
     * Advances one frame of the screen. The state value chooses the branch, and several branches
     * return early so nothing after the switch runs.
     */
    public final void update() {
        switch (state) {
            case 1: {
                // An open tooltip freezes the battle. In phase 1, fire or either soft key starts
                // the closing phase, and paint finishes closing by clearing dialogOpen.
                if (dialogOpen) {
                    if (GameConstants.isFireKey() || GameConstants.isLeftSoftKey() || GameConstants.isRightSoftKey()) {
                        if (tipPhase == 1) {
                            tipPhase = 2;
                        }
                        GameScreen.clearKeys();
                    }
                    return;
                }

                // The first time a given chain city is entered, one tutorial tip opens, and its
                // flag in tipsShown keeps it from showing again. Returning right away skips the
                // rest of the frame, so the battle does not move while the tip opens.
                if (cityIndex == 0) {
                    if (stageId == 2) {
                        if (!game.campaignScreen.tipsShown[12]) {
                            dialogOpen = true;
                            game.campaignScreen.tipsShown[12] = true;
                            setupTooltip(12);
                            return;
                        }
                    } else if (!game.campaignScreen.tipsShown[0]) {
                        dialogOpen = true;
                        game.campaignScreen.tipsShown[0] = true;
                        setupTooltip(0);
                        return;
                    }
                }

                if (cityIndex == 1 && !game.campaignScreen.tipsShown[1]) {
                    dialogOpen = true;
                    game.campaignScreen.tipsShown[1] = true;
                    setupTooltip(1);
                    return;
                }

                if (cityIndex == 2 && !game.campaignScreen.tipsShown[4]) {
                    dialogOpen = true;
                    game.campaignScreen.tipsShown[4] = true;
                    setupTooltip(4);
                    return;
                }

                if (cityIndex == 3 && !game.campaignScreen.tipsShown[3]) {
                    dialogOpen = true;
                    game.campaignScreen.tipsShown[3] = true;
                    setupTooltip(3);
                    return;
                }

                if (cityIndex == 4 && !game.campaignScreen.tipsShown[5]) {
                    dialogOpen = true;
                    game.campaignScreen.tipsShown[5] = true;
                    setupTooltip(5);
                    return;
                }

                if (cityIndex == 5 && !game.campaignScreen.tipsShown[8]) {
                    dialogOpen = true;
                    game.campaignScreen.tipsShown[8] = true;
                    setupTooltip(8);
                    return;
                }

                if (cityIndex == 6 && !game.campaignScreen.tipsShown[11]) {
                    dialogOpen = true;
                    game.campaignScreen.tipsShown[11] = true;
                    setupTooltip(11);
                    return;
                }

                if (cityIndex == 7 && !game.campaignScreen.tipsShown[10]) {
                    dialogOpen = true;
                    game.campaignScreen.tipsShown[10] = true;
                    setupTooltip(10);
                    return;
                }

                // A dead hero while autoFight is on sends the screen to the state-9 prompt. The
                // rest of this frame still runs.
                if (heroes[heroIndex].hp <= 0 && autoFight) {
                    GameScreen.clearKeys();
                    state = 9;
                    game.startChapter(3, 2);
                }

                hud.update();
                map.centerOnTarget();

                // Actors of kind 10 are never updated by this loop.
                if (pauseTimer == 0) {
                    for (MoveableBlock actor = map.actors.head; actor != null; actor = actor.next) {
                        if (actor.level != 10) {
                            actor.update(map);
                        }
                    }
                }

                Player2 hero = currentUnit();
                // 生命值低时每5秒恢复无双
                if (hero.hp <= 300 && (int) (System.currentTimeMillis() - lastRecoverTime) >= 5000) {
                    hero.addMusou(20);
                    lastRecoverTime = System.currentTimeMillis();
                }

                // Effects are applied once per frame, each with its own timer. Because the
                // regeneration timers are shared fields, two effects of the same type still refill
                // only once per interval.
                for (int i = 0; i < hero.attachments.size(); i++) {
                    switch (((Artifact) hero.attachments.elementAt(i)).getItemId()) {
                        case 7:
                            // Regenerates 1 hp every 300 ms, about 3 hp per second, and never
                            // revives a hero at 0 hp.
                            if ((int) (System.currentTimeMillis() - lastHpRegenTime) >= 300) {
                                if (hero.hp > 0) {
                                    hero.setHp(hero.hp + 1);
                                }
                                lastHpRegenTime = System.currentTimeMillis();
                            }
                            break;

                        case 8:
                            if ((int) (System.currentTimeMillis() - lastMusouRegenTime) >= 5000) {
                                hero.addMusou(20);
                                lastMusouRegenTime = System.currentTimeMillis();
                            }
                            break;

                        case 11:
                            // Stops the countdown for as long as the effect is held. The exception
                            // is a cleared boss city, where the timer runs again.
                            if (cityIndex == bossCities[mapIndex] && Enemy.leaderDown) {
                                timerActive = true;
                                break;
                            }
                            timerActive = false;
                            break;

                        case 13:
                            // Effect 13 and the unlimited-musou option top the gauge up by 10000
                            // every frame, the same amount the musou attack below costs.
                            hero.addMusou(10000);
                            break;

                        default:
                            break;
                    }
                }

                if (game.battleOver) {
                    hero.addMusou(10000);
                }

                if (timerActive) {
                    // Counts down once per real second. Because the reference time is reset only
                    // when a tick happens, stalls longer than a second lose the extra time rather
                    // than catching up.
                    if ((int) (System.currentTimeMillis() - lastTickTime) >= 1000) {
                        // Decrements and clamps at zero. For example, 1 becomes 0 and -1 would
                        // stay 0, and reaching zero ends the battle through endBattle.
                        timeLeft = --timeLeft < 0 ? 0 : timeLeft;
                        lastTickTime = System.currentTimeMillis();
                        if (timeLeft == 0) {
                            endBattle();
                        }
                    }
                }

                // The camera follows the hero only while the hero is moving.
                if (heroes[heroIndex].moving) {
                    map.checkLinks(heroes[heroIndex].posX, heroes[heroIndex].posY, heroes[heroIndex].getDirection());
                }

                // Input is read only while the hero is in play (not switched out or away on the catapult). The
                // else-if chain means one key, the first that matches, is handled per frame.
                if (heroes[heroIndex].active) {
                    if (GameConstants.isUpKey()) {
                        heroes[heroIndex].moveUp(map, true);
                    } else if (GameConstants.isDownKey()) {
                        heroes[heroIndex].moveDown(map, true);
                    } else if (GameConstants.isLeftKey()) {
                        heroes[heroIndex].moveLeft(map, true);
                    } else if (GameConstants.isRightKey()) {
                        heroes[heroIndex].moveRight(map, true);
                    } else if (GameConstants.isFireKey()) {
                        heroes[heroIndex].checkCollision(map);
                    } else if (GameConstants.isKey(49)) {
                        // 强力攻击
                        Player2 unit = heroes[heroIndex];
                        // The power attack fires only when canAct allows it and is ended in the
                        // same frame.
                        if (unit.canAct()) {
                            unit.faceNearestEnemy(map);
                            unit.startStrongAttack();
                        }
                    } else if (GameConstants.isKey(55)) {
                        // 投石车
                        BattleUnit unit = heroes[heroIndex];
                        // Without catapults left, this opens the state-9 prompt, unless the hero
                        // is already in catapult action 30. Otherwise one catapult is spent and
                        // action 30 restarts from tick 0.
                        if (catapults <= 0) {
                            if (unit.state != 30) {
                                instance.state = 9;
                                instance.game.startChapter(6, 2);
                            }
                        } else if (unit.canAct() && catapults > 0) {
                            catapults--;
                            unit.setAction(30);
                            unit.siegePhase = 0;
                        }
                    } else if (GameConstants.isKey(48)) {
                        // 无双攻击
                        Player2 unit = heroes[heroIndex];
                        if (unit.canAct()) {
                            // The musou attack needs a full 10000 gauge and spends all of it.
                            if (unit.musou >= 10000) {
                                unit.addMusou(-10000);
                                unit.setAction(29);
                            }
                        }
                    } else if (GameConstants.isKey(57)) {
                        // 切换主角，并把当前主角的状态复制给另一个
                        BattleUnit unit = heroes[heroIndex];
                        BattleScreen screen = instance;
                        // Only an idle, unlocked hero can switch. Action 31 plays the switch, the
                        // HUD portrait follows the hero's kind, and every other hero takes the
                        // current hero's facing, position, hp, musou, level, exp and stat levels.
                        // Assigning effects makes both heroes share one Vector, so an effect added
                        // to one applies to both.
                        if (unit.state == 0) {
                            unit.setAction(31);
                            if (heroIndex == 0) {
                                BattleHud.ACTION_START = BattleHud.ACTION_THIRD;
                            } else if (heroIndex == 1) {
                                BattleHud.ACTION_START = BattleHud.ACTION_FOURTH;
                            }
                            Player2 source = screen.heroes[screen.heroIndex];
                            if (screen != null) {
                                for (int i = 0; i < screen.heroes.length; i++) {
                                    if (heroIndex != i) {
                                        Player2 other = screen.heroes[i];
                                        other.setDirection(source.getDirection());
                                        other.setPosition(source.posX, source.getY());
                                        other.setHp(source.hp);
                                        other.setMusou(source.musou);
                                        other.setHeroLevel(source.level);
                                        other.setExperience(source.exp);
                                        other.attachments = source.attachments;
                                        other.setArmorLevel(source.armorLevel);
                                        other.setWeaponLevel(source.weaponLevel);
                                    }
                                }
                            }
                        }
                        GameScreen.clearKeys();
                    } else if (GameConstants.isKey(51)) {
                        // Opens the minimap. State 7 draws it in paint and closes it in update.
                        state = 7;
                        hud.panelVisible = false;
                        GameScreen.clearKeys();
                    } else if (GameConstants.isLeftSoftKey()) {
                        // Opens the system menu on its main list rather than the help page.
                        if (state == 1) {
                            state = 2;
                            helpOpen = false;
                        }
                        GameScreen.clearKeys();
                    } else if (GameConstants.isRightSoftKey()) {
                        // Opens the stats panel, with the background chosen by the current hero's
                        // kind.
                        state = 4;
                        hud.panelVisible = false;
                        statsSprite.advance(heroIndex, -1);
                        GameScreen.clearKeys();
                    } else if (GameConstants.currentKey == 35) {
                        DebugOverlay.visible = !DebugOverlay.visible;
                        GameScreen.clearKeys();
                    }
                }

                // Moving projectiles that leave the map are destroyed. Stopped projectiles are
                // removed from the map layer and the list once their sprite finishes or they leave
                // the map.
                EntityList list = sprites;
                for (int i = 0; i < list.items.size(); i++) {
                    Projectile projectile = (Projectile) list.items.elementAt(i);
                    projectile.update();
                    if (projectile.active) {
                        if (projectile.posX < 0 || projectile.posY < 0 || projectile.posX > list.owner.map.widthPx
                                || projectile.posY > list.owner.map.heightPx) {
                            projectile.destroy();
                        }
                    } else if (projectile.animation != null && (projectile.posX < 0 || projectile.posY < 0
                            || projectile.posX > list.owner.map.widthPx || projectile.posY > list.owner.map.heightPx
                            || projectile.animation.isFinished())) {
                        list.owner.map.removeSprite(projectile, projectile.duration);
                        list.items.removeElement(projectile);
                        i--;
                    }
                }

                // 敌方飞行物与主角的碰撞
                for (int i = 0; i < sprites.items.size(); i++) {
                    Projectile projectile = (Projectile) sprites.items.elementAt(i);
                    // Only camp-3 projectiles are tested against the hero.
                    if (projectile.stage == 3) {
                        Player2 target = sprites.owner.currentUnit();
                        HitBox[] heroBoxes = target.sprite.getCurrentFrame().getBoxes();
                        if (projectile != null && projectile.animation != null) {
                            HitBox[] boxes = projectile.animation.getCurrentFrame().getBoxes();
                            hitCheck:
                            for (int i2 = 0; i2 < heroBoxes.length; i2++) {
                                HitBox heroBox = heroBoxes[i2];
                                for (int i3 = 0; i3 < boxes.length; i3++) {
                                    HitBox box = boxes[i3];
                                    // Only the hero's type-0 boxes can be hit, and boxes are
                                    // compared in map coordinates by adding each owner's position.
                                    // The labelled break means a projectile hits the hero at most
                                    // once per frame.
                                    if (projectile.stage != target.initialStep && heroBox.kind == 0
                                            && ResourceLoader.intersects(box.x + projectile.posX, box.y + projectile.posY,
                                            box.width, box.height, heroBox.x + target.posX, heroBox.y + target.posY,
                                            heroBox.width, heroBox.height)) {
                                        BattleUnit unit = (BattleUnit) target;
                                        unit.takeHit((Enemy) ((Projectile2) projectile).getShooter());
                                        // Type-1 boxes build a combo. The first hit records the
                                        // time, and a third hit within 3000 ms knocks the hero
                                        // down and resets the count. For example, hits at 0 s, 1 s
                                        // and 2 s give flinch, flinch, knockdown. A hit 4 s after
                                        // the first only flinches and restarts the count.
                                        if (box.kind == 1) {
                                            if (unit.hitCount == 0) {
                                                unit.firstHitTime = System.currentTimeMillis();
                                            }
                                            unit.hitCount++;
                                            long elapsed = System.currentTimeMillis() - unit.firstHitTime;
                                            if (elapsed < 3000L) {
                                                if (unit.hitCount >= 3) {
                                                    unit.setAction(26);
                                                    unit.hitCount = 0;
                                                    unit.queueEffect(unit, Effect.TYPE_ALT);
                                                } else {
                                                    unit.setAction(25);
                                                    unit.queueEffect(unit, (byte) 0);
                                                }
                                            } else {
                                                unit.setAction(25);
                                                unit.hitCount = 0;
                                                unit.queueEffect(unit, (byte) 0);
                                            }
                                        } else if (box.kind == 3) {
                                            unit.setAction(26);
                                            unit.queueEffect(unit, Effect.TYPE_ALT);
                                        }
                                        // Piercing projectiles and stopped ones survive the hit.
                                        // Other projectiles are destroyed on contact.
                                        if (projectile.active) {
                                            projectile.destroy();
                                        }
                                        break hitCheck;
                                    }
                                }
                            }
                        }
                    }
                }

                // 掉落物品：落地后飞向主角，被拾取时生效
                for (int i = 0; i < drops.size(); i++) {
                    // A drop waits until its delay runs out, then flies along dx and dy for one
                    // animation frame per update. When the frames run out it lands and holds its
                    // last frame.
                    Particle drop = (Particle) drops.elementAt(i);
                    if (--drop.delay <= 0) {
                        if (!drop.active) {
                            drop.delay = 0;
                            drop.active = true;
                        }
                    }
                    if (!drop.landed) {
                        if (drop.active) {
                            drop.posX += drop.velocityX;
                            drop.posY += drop.velocityY;
                            drop.frame++;
                            if (drop.frame >= drop.frameOffsets.length) {
                                drop.landed = true;
                                drop.frame = (byte) (drop.frameOffsets.length - 1);
                            }
                        }
                    }
                    // A landed drop homes toward a living hero within 120 pixels. Capping speed at
                    // the remaining distance lets it land exactly on the hero. For example, at
                    // distance 3 with speed 5, the speed becomes 3 and the step reaches the hero.
                    // Speed then grows by acceleration up to 12.
                    if (drop.landed) {
                        Player2 target = instance.currentUnit();
                        if (target.hp > 0) {
                            int distance = ResourceLoader.distance(drop.posX, drop.posY, target.posX, target.posY);
                            drop.speed = (byte) (distance < drop.speed ? distance : (int) drop.speed);
                            if (distance <= 120) {
                                int stepX = distance == 0 ? 0 : drop.speed * (target.posX - drop.posX) / distance;
                                int stepY = distance == 0 ? 0 : drop.speed * (target.posY - drop.posY) / distance;
                                drop.posX += stepX;
                                drop.posY += stepY;
                                drop.speed += drop.acceleration;
                                drop.speed = drop.speed > 12 ? (byte) 12 : drop.speed;
                                if (drop.posX == target.posX && drop.posY == target.posY) {
                                    drop.dead = true;
                                }
                            }
                        }
                    }
                    if (drop.dead) {
                        // Drop kinds 0 to 2 heal 100, 300 and 500 hp, indexed directly by kind.
                        int[] amounts = {100, 300, 500};
                        Player2 unit = currentUnit();
                        switch (drop.level) {
                            case 0:
                            case 1:
                            case 2: {
                                unit.setHp(unit.hp + amounts[drop.level]);
                                // Half the width of the amount's digits. For 300, that is three
                                // digits times digitWidth over 2, used to centre the floating
                                // number over the hero.
                                int offset = new StringBuffer().append(amounts[drop.level]).append("").toString().length()
                                        * NumberSprite.digitWidth / 2;
                                NumberSprite number = new NumberSprite(unit.getCenterX() + offset - unit.cameraX,
                                        unit.getY() - unit.height - unit.cameraY, NumberSprite.DEC, amounts[drop.level]);
                                damageTexts.addElement(number);
                                addReward(0, amounts[drop.level]);
                                break;
                            }
                            case 3: {
                                // Fills the musou gauge, but the floating number and the reward
                                // line both read 100.
                                unit.addMusou(10000);
                                int offset = new StringBuffer().append(100).append("").toString().length()
                                        * NumberSprite.digitWidth / 2;
                                NumberSprite number = new NumberSprite(unit.getCenterX() + offset - unit.cameraX,
                                        unit.getY() - unit.height - unit.cameraY, NumberSprite.INT, 100);
                                damageTexts.addElement(number);
                                addReward(1, 100);
                                break;
                            }
                            case 4: {
                                // Experience drops carry their amount in their item.
                                int exp = drop.owner.computeAttack();
                                unit.setExperience(unit.exp + exp);
                                addReward(2, exp);
                                break;
                            }
                            case 5:
                                gold++;
                                addReward(3, 1);
                                break;

                            case 6:
                                gemCount++;
                                addReward(4, 1);
                                break;

                            case 9: {
                                // Each sword counted here raises the attack shown on the stats
                                // panel by 5.
                                swordCount++;
                                ActorInfo message = new ActorInfo("获得秘宝剑，攻击力+5", 6);
                                game.battleScreen.notices.addElement(message);
                                break;
                            }
                            case 10: {
                                armorCount++;
                                ActorInfo message = new ActorInfo("获得秘宝铠，最大生命值+10", 6);
                                game.battleScreen.notices.addElement(message);
                                break;
                            }
                            default:
                                break;
                        }
                        // Stepping i back keeps the loop from skipping the element that slides
                        // into the removed slot.
                        map.removeSprite(drop, 0);
                        drops.removeElementAt(i);
                        i--;
                    }
                }

                updateChests();
                updateCityMarkers();

                // Each reward line lives for its own lifetime in frames and is then removed. The
                // i-- keeps the loop from skipping the next entry.
                for (int i = 0; i < rewardTexts.size(); i++) {
                    Army text = (Army) rewardTexts.elementAt(i);
                    if (!text.expired) {
                        text.ticks++;
                        if (text.ticks >= text.lifetime) {
                            text.expired = true;
                        }
                    }
                    if (text.expired) {
                        rewardTexts.removeElementAt(i);
                        i--;
                    }
                }

                captureCheck:
                {
                    // Processes a capture once, when the current city's exits are open and it is
                    // not yet marked captured. Stages 2 and 3 never capture. Layout types 3 and 5
                    // lower the enemy defense by 40 and 70 and post a notice.
                    if (TileMap.linkEnabled && !captured[cityIndex] && stageId != 2 && stageId != 3) {
                        if (cityLayouts[cityIds[cityIndex]].type == 3) {
                            depotsTaken++;
                            defense -= 40;
                            ActorInfo message = new ActorInfo("成功夺得敌方军粮库，敌军士气下降，降低敌方40城防！", 7);
                            notices.addElement(message);
                            if (!game.campaignScreen.tipsShown[7] && !dialogOpen) {
                                dialogOpen = true;
                                game.campaignScreen.tipsShown[7] = true;
                                setupTooltip(7);
                            }
                        } else if (cityLayouts[cityIds[cityIndex]].type == 5) {
                            strongholdsTaken++;
                            defense -= 70;
                            ActorInfo message = new ActorInfo("成功占领敌方战略据点，敌军士气下降，降低敌方70城防！", 7);
                            notices.addElement(message);
                            if (!game.campaignScreen.tipsShown[6] && !dialogOpen) {
                                dialogOpen = true;
                                game.campaignScreen.tipsShown[6] = true;
                                setupTooltip(6);
                            }
                        }
                        captured[cityIndex] = true;
                        // Defense reaching zero clamps it, replaces all notices with one message,
                        // closes the exits and sets a 10-second countdown. The timeOut check below
                        // then ends the battle.
                        if (defense <= 0) {
                            defense = 0;
                            ActorInfo message = new ActorInfo("即时降防效果触发后该城已被攻下！退出战役！", 7);
                            notices.removeAllElements();
                            notices.addElement(message);
                            TileMap.linkEnabled = false;
                            timeOut = true;
                            timeLeft = 10;
                            break captureCheck;
                        }
                    }

                    // Both end checks wait until 10 seconds have passed since stageStartTime, and
                    // battleOver stops them repeating.
                    if (timeOut && (int) (System.currentTimeMillis() - stageStartTime) > 10000 && !battleOver) {
                        endBattle();
                        timeOut = false;
                    }

                    // Opens a prompt when no retry is available and the map's phase is 3.
                    if (!CampaignScreen.cityTipsEnabled && TileMap.nextId == 3) {
                        game.startChapter(1, 4);
                        state = 9;
                    }

                    // Standing in the boss city with its exits open ends the battle.
                    if (cityIndex == bossCities[mapIndex] && TileMap.linkEnabled
                            && (int) (System.currentTimeMillis() - stageStartTime) > 10000 && !battleOver) {
                        endBattle();
                    }
                }

                // Plays the intro once after the break animation. The early return on its last
                // frame skips nothing, because the switch ends here anyway.
                if (introPlaying) {
                    breakSprite.advance(0, 1);
                    if (breakSprite.isFinished()) {
                        introPlaying = false;
                        return;
                    }
                }
                break;
            }

            // In the system menu, right soft leaves the help page if it is open, otherwise it
            // returns to combat. Up and down wrap within 1 to 5. For example, up from 1 gives 0,
            // which wraps to 5.
            case 2: {
                if (!GameConstants.isFireKey() && !GameConstants.isLeftSoftKey()) {
                    if (GameConstants.isRightSoftKey()) {
                        if (helpOpen) {
                            helpOpen = false;
                        } else {
                            state = 1;
                        }
                        GameScreen.clearKeys();
                    } else if (GameConstants.isUpKey()) {
                        if (!helpOpen) {
                            menuIndex--;
                            menuIndex = menuIndex < 1 ? 5 : menuIndex;
                            GameScreen.clearKeys();
                        }
                    } else if (GameConstants.isDownKey() && !helpOpen) {
                        menuIndex++;
                        menuIndex = menuIndex > 5 ? 1 : menuIndex;
                        GameScreen.clearKeys();
                    }
                } else if (!helpOpen) {
                    switch (menuIndex) {
                        case 1:
                            state = 1;
                            break;

                        case 2:
                            // Toggles sound: the music restarts looping when sound is turned on
                            // and stops when it is turned off.
                            game.titleScreen.soundOn = !game.titleScreen.soundOn;
                            if (game.titleScreen.soundOn) {
                                game.musicPlayer.setLooping(true);
                                game.musicPlayer.play();
                                break;
                            }
                            game.musicPlayer.stop();
                            break;

                        case 3:
                            if (!(showNotices = !showNotices)) {
                                notices.removeAllElements();
                            }
                            break;

                        case 4:
                            game.titleScreen.loadHelp();
                            helpOpen = true;
                            break;

                        case 5:
                            // Item 5 ends the battle through endBattle, except in campaigns
                            // 1 and 2, where nothing happens.
                            if (instance.game.campaignScreen.dialogRow != 1
                                    && instance.game.campaignScreen.dialogRow != 2) {
                                state = 1;
                                endBattle();
                            }
                            break;

                        default:
                            break;
                    }
                    GameScreen.clearKeys();
                } else if (GameConstants.isLeftSoftKey() && helpOpen) {
                    helpOpen = false;
                    GameScreen.clearKeys();
                }

                // Slot 1 shows the highlighted item. Slot 2 picks one of four frames, 6 to 9, from
                // the notice and sound flags.
                menuSprites[0].advance(0, -1);
                menuSprites[1].advance(menuIndex, -1);

                if (showNotices) {
                    menuSprites[2].advance(game.titleScreen.soundOn ? 7 : 6, -1);
                    break;
                }
                menuSprites[2].advance(game.titleScreen.soundOn ? 9 : 8, -1);
                return;
            }

            case 3:
                // State 3 only updates the HUD, so the battle stays paused.
                hud.update();
                return;

            case 4:
                // Either soft key closes the stats panel.
                if (GameConstants.isLeftSoftKey() || GameConstants.isRightSoftKey()) {
                    GameScreen.clearKeys();
                    state = 1;
                }
                return;

            case 5: {
                // The opening animation (action 0) plays until it finishes. Then the per-line
                // action and text are taken from campaignScreen's tables, indexed by campaignIndex
                // and dialogIndex.
                dialogBox.sprite.advance(dialogBox.posX, dialogBox.posY);

                if (dialogBox.posX == 0 && dialogBox.sprite.isFinished()) {
                    dialogBox.setPosition(game.campaignScreen.dialogFrames[game.campaignScreen.dialogRow][game.campaignScreen.dialogEntry], -1);
                    TextScroller.getInstance().setWrappedText(CampaignScreen.getMessageText(game.campaignScreen.dialogTexts[game.campaignScreen.dialogRow][game.campaignScreen.dialogEntry]), GameConstants.largeFont, 148, 53, 4, false);
                    break;
                }

                if (dialogBox.posX != 0) {
                    if (GameConstants.isFireKey() || GameConstants.isDownKey()) {
                        GameScreen.clearKeys();

                        // Fire or down scrolls one line while more lines remain, only when the
                        // banner is in mode 1. At the last page it switches to mode 4 and starts
                        // the 4-frame advance delay.
                        if (TextScroller.getInstance().scrollLine < TextScroller.getInstance().lineCount - TextScroller.getInstance().linesPerScreen) {
                            if (TextScroller.getInstance().mode == 1) {
                                TextScroller.getInstance().scrollBy(1);
                                TextScroller.getInstance().setMode(3);
                            }
                        } else {
                            if (!TextScroller.getInstance().finished && TextScroller.getInstance().mode == 1) {
                                TextScroller.getInstance().setMode(4);
                                advanceDelay = 4;
                            }
                        }
                    }

                    // Once the banner reports done, the delay counts down, and at zero the next
                    // line plays its opening animation again. Past the last line, the dialog hides
                    // and resets, storyProgress advances and combat resumes.
                    if (TextScroller.getInstance().finished && --advanceDelay == 0) {
                        game.campaignScreen.dialogEntry++;

                        if (game.campaignScreen.dialogEntry >= game.campaignScreen.dialogFrames[game.campaignScreen.dialogRow].length) {
                            state = 1;
                            game.campaignScreen.scriptStep++;

                            dialogBox.visible = false;
                            dialogBox.setPosition(0, 1);
                            dialogBox.sprite.resetAnimation();
                            break;
                        }
                        dialogBox.setPosition(0, 1);
                    }
                }
                return;
            }

            case 6:
                updateBreakAnim();
                return;

            case 7:
                // Fire, the same input that opened the minimap, or right soft closes it.
                if (!GameConstants.isFireKey() && !GameConstants.isKey(51) && !GameConstants.isRightSoftKey()) {
                    break;
                }
                GameScreen.clearKeys();
                state = 1;
                return;

            case 9:
                // Acts once the prompt closes. Result 1 without a retry, and result 2 without a
                // revive, clear the hero's effects and leave for screen 1 with nextState 0 or 4.
                // Result 4 opens the system menu. Any other result resumes combat with autoFight
                // set from the confirmation.
                if (game.handleAction()) {
                    GameScreen.clearKeys();
                    if (game.chapter == 1) {
                        if (!CampaignScreen.cityTipsEnabled) {
                            game.battleScreen.currentUnit().attachments.removeAllElements();
                            game.campaignScreen.phase = 0;
                            game.setScreen(1, 0);
                            game.campaignScreen.resetSearchState();
                            return;
                        }
                        state = 1;
                    } else if (game.chapter == 2) {
                        if (!CampaignScreen.debugMode) {
                            game.battleScreen.currentUnit().attachments.removeAllElements();
                            game.campaignScreen.phase = 4;
                            game.setScreen(1, 0);
                            return;
                        }
                        state = 1;
                    } else if (game.chapter == 4) {
                        state = 2;
                    } else {
                        state = 1;
                        if (game.needsRedraw) {
                            autoFight = true;
                        } else {
                            autoFight = false;
                        }
                    }
                    game.needsRedraw = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Update the break animation
     */
    private void updateBreakAnim() {
        // Plays the break animation once. Frames 1, 5, 9, 13 and 17 turn the map flash on,
        // alternating between two colours by position in the list. The flash stays on until frame
        // 20, which clears it, starts a transition and hands over to the intro in state 1.
        if (breakSprite != null) {
            breakSprite.advance(0, 1);

            int[] frames = {1, 5, 9, 13, 17};
            for (int i = 0; i < frames.length; i++) {
                if (breakSprite.frameIndex == frames[i]) {
                    map.fastDraw = true;
                    if (i % 2 == 0) {
                        map.bgColor = 16777215;
                    } else {
                        map.bgColor = 16711680;
                    }
                    break;
                }
            }

            if (breakSprite.frameIndex == 20) {
                map.bgColor = 0;
                map.fastDraw = false;
                finished = true;
                UiHelper.startBackgroundEffect(4, -1, true);
                introPlaying = true;
                state = 1;
            }
        }
    }

    private void updateChests() {
        // Phase 1 plays action 11 once and then moves to phase 2, which loops action 0. Phase 3
        // plays action 7 once, drops loot and moves to phase 4, which loops action 10. Nothing
        // here moves a unit from phase 2 to phase 3.
        for (int i = 0; i < chests.size(); i++) {
            Enemy s = (Enemy) chests.elementAt(i);
            if (s.getHealth() == 1) {
                s.sprite.advance(11, 1);
                if (s.sprite.isFinished()) {
                    s.setHp(s.getHealth() + 1);
                }
            } else if (s.getHealth() == 2) {
                s.sprite.advance(0, -1);
            } else if (s.getHealth() == 3) {
                s.sprite.advance(7, 1);
                if (s.sprite.isFinished()) {
                    s.dropLoot(s);
                    s.setHp(s.getHealth() + 1);
                }
            } else if (s.getHealth() == 4) {
                s.sprite.advance(10, -1);
            }
        }
    }

    private void updateCityMarkers() {
        // While the exits are open, each marker loops the animation named by its exit's direction.
        if (TileMap.linkEnabled) {
            for (int i = 0; i < cityMarkers.length; i++) {
                if (cityMarkers[i] != null) {
                    cityMarkers[i].advance(cityLayouts[cityIds[cityIndex]].getExitDirection(i), -1);
                }
            }
        }
    }

    private void addReward(int id, int amount) {
        // Ids 0 and 1 use the restore wording and the others use the gain wording. A full-width
        // space separates the label from the amount, and an amount of -1 leaves the number out.
        String[] arr = new String[]{"生命", "无双", "经验", "元宝", "宝石", "秘宝剑", "秘宝铠"};
        String text = (id < 2 ? "恢复" : "获得") + arr[id] + "\u3000" + (amount > -1 ? amount + "" : "");
        Army line = new Army(text);

        // At most three lines are kept, with the oldest dropped first. For example, adding a
        // fourth reward removes element 0.
        while (rewardTexts.size() >= 3) {
            rewardTexts.removeElementAt(0);
        }

        rewardTexts.addElement(line);
    }

    public final void render(Graphics g) {
        // The map is painted first and the overlays on top. Only the first active, non-kind-0
        // actor that the hero is targeting gets a health bar.
        map.render(g, 0, 0, true);

        for (MoveableBlock actor = map.actors.head; actor != null; actor = actor.next) {
            if (actor.level != 0) {
                if (actor.active && currentUnit().isBlockedBy(actor)) {
                    actor.drawLabel(g);
                    break;
                }
            }
        }

        // Exit markers are hidden during catapult action 30 and in the boss city. Each marker sits
        // at the centre of its exit rectangle, shifted by the camera.
        if (heroes[heroIndex].state != 30 && TileMap.linkEnabled && cityIndex != bossCities[mapIndex]) {
            for (int i = 0; i < cityMarkers.length; i++) {
                int markerX = cityLayouts[cityIds[cityIndex]].getExitX(i) + cityLayouts[cityIds[cityIndex]].getExitWidth(i) / 2;
                int markerY = cityLayouts[cityIds[cityIndex]].getExitY(i) + cityLayouts[cityIds[cityIndex]].getExitHeight(i) / 2;
                cityMarkers[i].draw(g, markerX - map.viewX, markerY - map.viewY);
            }
        }

        // The hero is painted again over the map layer, so it stays on top of the exit markers.
        heroes[heroIndex].drawSiegeEffect(g);

        // Reward lines stack upward from Layout.x, each lineHeight + 2 above the previous. They
        // are right-aligned to the width of the widest expected text, so every line starts at the
        // same x.
        int baseY = Layout.infoTop;
        for (int i = 0; i < rewardTexts.size(); i++) {
            String text = ((Army) rewardTexts.elementAt(i)).text;
            int textWidth = GameConstants.defaultFont.stringWidth("获得元宝\u30009999");
            int lineHeight = GameConstants.defaultFont.getHeight();
            TextScroller.getInstance().drawBlockText(g, text, GameConstants.screenWidth - textWidth, baseY - (lineHeight + 2) * i, 0, 16777215, 0, GameConstants.defaultFont);
        }

        hud.paint(g);

        switch (state) {
            case 1:
                if (introPlaying) {
                    breakSprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                }

                // Draw the tooltip popup ontop of everything if it's visible
                if (dialogOpen) {
                    // Phase 0 plays the opening animation and moves to phase 1 once it finishes.
                    // Phase 2 plays the closing animation, then clears dialogOpen and drops the
                    // tip objects so the next setupTooltip creates fresh ones.
                    if (tipPhase == 0) {
                        tipSprite.advance(1, 1);
                        tipSprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                        if (tipSprite.isFinished()) {
                            tipPhase = 1;
                        }
                        return;
                    }

                    if (tipPhase == 1) {
                        tipSprite.advance(0, -1);
                    } else if (tipPhase == 2) {
                        tipSprite.advance(2, 1);
                        tipSprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                        if (tipSprite.isFinished()) {
                            dialogOpen = false;
                            if (tipSprite != null) {
                                tipSprite.dispose();
                                tipSprite = null;
                            }
                            if (textBox != null) {
                                textBox = null;
                            }
                        }
                        return;
                    }

                    if (tipPhase == 1) {
                        tipSprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                        textBox.drawOutlinedText(g, tipTitle, GameConstants.screenWidth >> 1, 14, 17, GameConstants.largeFont);
                        textBox.render(g, 12, 56, 16777215, 20);

                        // Up and down page the text by visibleLines - 1, keeping one line of
                        // overlap. For example, with 5 visible lines each step moves 4. Paging up
                        // stops at the top line.
                        if (GameConstants.isUpKey()) {
                            GameScreen.clearKeys();

                            if (textBox.scrollLine - textBox.linesPerScreen > 0) {
                                textBox.scrollBy(-(textBox.linesPerScreen - 1));
                                return;
                            }
                            textBox.resetScroll(0);
                            return;
                        }

                        if (GameConstants.isDownKey()) {
                            GameScreen.clearKeys();

                            if (textBox.scrollLine + textBox.linesPerScreen < textBox.lineCount) {
                                textBox.scrollBy(textBox.linesPerScreen - 1);
                            }
                        }
                    }
                    return;
                }
                break;

            case 2:
                if (helpOpen) {
                    game.titleScreen.paintHelp(g);
                    return;
                }

                // When the help page is not open, all three menu layers are drawn at the screen
                // centre.
                for (int i = 0; i < menuSprites.length; i++) {
                    menuSprites[i].draw(g, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
                }

                if (instance.game.campaignScreen.dialogRow != 1 && instance.game.campaignScreen.dialogRow != 2) {
                    break;
                }
                g.drawImage(bgImage, 50, 170, 0);
                return;

            case 3:
                return;

            case 4:
                if (statsSprite != null) {
                    g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                    statsSprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);

                    // hp attack defense exp
                    Player2 hero = currentUnit();

                    String text1 = new StringBuffer().append(hero.hp).append("/").append(hero.getMaxHealth()).toString();
                    NumberSprite.drawText(g, NumberSprite.images[6], text1, 160, 50, GameConstants.anchorTopRight);

                    // Shown attack is 100 + 2 * attackLevel + level + 5 * swordCount. For example,
                    // attack level 3, level 8 and one sword give 100 + 6 + 8 + 5 = 119.
                    int attack = 100 + (hero.weaponLevel << 1);
                    String text2 = new StringBuffer().append("").append(attack + hero.level + swordCount * 5).toString();
                    NumberSprite.drawText(g, NumberSprite.images[6], text2, 160, 69, GameConstants.anchorTopRight);

                    // Any type-10 effect raises the shown defense by 20 percent. For example,
                    // level 8 with defense level 2 gives 112, and 112 * 120 / 100 = 134.
                    int defenseBonus = 0;
                    for (int i = 0; i < hero.attachments.size(); i++) {
                        if (((Artifact) hero.attachments.elementAt(i)).getItemId() == 10) {
                            defenseBonus = 1;
                            break;
                        }
                    }

                    int baseDefense = 100 + hero.level;
                    String text3 = new StringBuffer().append("").append((baseDefense + (hero.armorLevel << 1)) * (defenseBonus > 0 ? 120 : 100) / 100).toString();
                    NumberSprite.drawText(g, NumberSprite.images[6], text3, 160, 88, GameConstants.anchorTopRight);

                    String text4 = new StringBuffer().append(hero.exp).append("/").append(hero.computeExpNeeded()).toString();
                    NumberSprite.drawText(g, NumberSprite.images[6], text4, 160, 107, GameConstants.anchorTopRight);

                    // Effect icons are laid out three per row on a 28-pixel grid. A 14-by-14 clip
                    // and an x offset of type * 14 select one icon from the strip.
                    for (int i = 0; i < hero.attachments.size(); i++) {
                        int type = ((Artifact) hero.attachments.elementAt(i)).getItemId();
                        g.setClip(86 + 28 * (i % 3), 134 + 28 * (i / 3), 14, 14);
                        g.drawImage(BattleHud.frameImage, 86 + 28 * (i % 3) - type * 14, 134 + 28 * (i / 3), 0);
                    }
                    return;
                }
                break;

            case 5:
                if (dialogBox.visible) {
                    dialogBox.sprite.draw(g, Layout.dialogCenterX, Layout.dialogCenterY);
                    if (dialogBox.posX != 0) {
                        TextScroller.getInstance().render(g, 14, Layout.textY, 0, 20);
                        // The more-text cursor is drawn only while unread lines remain below.
                        if (TextScroller.getInstance().scrollLine < TextScroller.getInstance().lineCount - TextScroller.getInstance().linesPerScreen) {
                            dialogCursor.sprite.advance(dialogCursor.posX, dialogCursor.posY);
                            dialogCursor.sprite.draw(g, Layout.popupX, Layout.popupY);
                            return;
                        }
                    }
                }
                break;

            case 6:
                breakSprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                break;

            case 7: {
                // Centres a grid of three 48-pixel icons and two 8-pixel gaps (152 wide) by five
                // 38-pixel icons and four gaps (206 high). Multiplication binds tighter than the
                // shift, so 2 * iconGap << 1 is (2 * 2) << 1 = 8.
                int drawX = (GameConstants.screenWidth - (3 * iconWidth + (2 * iconGap << 1))) / 2;
                int drawY = (GameConstants.screenHeight - (5 * iconHeight + (4 * iconGap << 1))) / 2;
                smapSprite.draw(g, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
                // gridMap cells alternate in size: even columns are iconWidth wide and odd ones 2
                // * iconGap, and rows alternate the same way with iconHeight. Values 0 to 11 are
                // chain cities, 20 and 30 are links drawn as two dots, and 40 is empty.
                for (int row = 0; row < gridMap[mapIndex].length; row++) {
                    for (int col = 0; col < gridMap[mapIndex][row].length; col++) {
                        if (col == 0) {
                            drawX = (GameConstants.screenWidth - (3 * iconWidth + (2 * iconGap << 1))) / 2;
                        }
                        byte cell;
                        if ((cell = gridMap[mapIndex][row][col]) >= 0 && cell <= 11) {
                            int icon;
                            // A city that has not been visited is drawn with the unknown icon 7,
                            // except the boss city. Other cities show the icon for their layout
                            // type.
                            if (!cityInit[cell] && bossCities[mapIndex] != cell) {
                                icon = 7;
                            } else {
                                icon = cityLayouts[cityIds[cell]].type;
                            }
                            g.setClip(drawX + (iconWidth - iconRects[icon][2]) / 2, drawY + (iconHeight - iconRects[icon][3]) / 2,
                                    iconRects[icon][2], iconRects[icon][3]);
                            g.drawImage(mapImage, drawX + (iconWidth - iconRects[icon][2]) / 2 - iconRects[icon][0],
                                    drawY + (iconHeight - iconRects[icon][3]) / 2 - iconRects[icon][1], 20);
                        } else if (cell == 20) {
                            g.setClip(drawX + (iconWidth - iconRects[8][2]) / 2 + (iconGap - iconRects[8][2]) / 2,
                                    drawY + (iconGap - iconRects[8][3]) / 2, iconRects[8][2], iconRects[8][3]);
                            g.drawImage(mapImage,
                                    drawX + (iconWidth - iconRects[8][2]) / 2 + (iconGap - iconRects[8][2]) / 2 - iconRects[8][0],
                                    drawY + (iconGap - iconRects[8][3]) / 2 - iconRects[8][1], 20);
                            g.setClip(drawX + (iconWidth - iconRects[8][2]) / 2 + (iconGap - iconRects[8][2]) / 2,
                                    drawY + iconGap + (iconGap - iconRects[8][3]) / 2, iconRects[8][2], iconRects[8][3]);
                            g.drawImage(mapImage,
                                    drawX + (iconWidth - iconRects[8][2]) / 2 + (iconGap - iconRects[8][2]) / 2 - iconRects[8][0],
                                    drawY + iconGap + (iconGap - iconRects[8][3]) / 2 - iconRects[8][1], 20);
                        } else if (cell == 30) {
                            g.setClip(drawX + (iconGap - iconRects[8][2]) / 2,
                                    drawY + (iconHeight - iconRects[8][3]) / 2 + (iconGap - iconRects[8][3]) / 2, iconRects[8][2],
                                    iconRects[8][3]);
                            g.drawImage(mapImage, drawX + (iconGap - iconRects[8][2]) / 2 - iconRects[8][0],
                                    drawY + (iconHeight - iconRects[8][3]) / 2 + (iconGap - iconRects[8][3]) / 2 - iconRects[8][1], 20);
                            g.setClip(drawX + iconGap + (iconGap - iconRects[8][2]) / 2,
                                    drawY + (iconHeight - iconRects[8][3]) / 2 + (iconGap - iconRects[8][3]) / 2, iconRects[8][2],
                                    iconRects[8][3]);
                            g.drawImage(mapImage, drawX + iconGap + (iconGap - iconRects[8][2]) / 2 - iconRects[8][0],
                                    drawY + (iconHeight - iconRects[8][3]) / 2 + (iconGap - iconRects[8][3]) / 2 - iconRects[8][1], 20);
                        }
                        // The selector is drawn around the grid cell whose value equals cityIndex.
                        if (cell == cityIndex) {
                            g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                            selectorSprite.advance(1, -1);
                            selectorSprite.draw(g, drawX + iconWidth / 2, drawY + iconHeight / 2);
                        }
                        if (col % 2 == 0) {
                            drawX += iconWidth;
                        } else {
                            drawX += iconGap << 1;
                        }
                    }
                    if (row % 2 == 0) {
                        drawY += iconHeight;
                    } else {
                        drawY += iconGap << 1;
                    }
                }
                g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                return;
            }

            default:
                break;
        }
    }

    public final void initStage(int stage) {
        // Heroes are created only on the first call and then reused, so their levels and stats
        // carry over between stages. Both are deactivated until registered again.
        GameConstants.cache.clear();

        if (heroes == null) {
            heroes = new Player2[2];
            for (int i = 0; i < heroes.length; i++) {
                heroes[i] = new Player2(i, null, pathFinder, true);
                heroes[i].active = false;
                heroes[i].setHeroLevel(heroLevels[i]);
            }
        }

        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i] != null) {
                heroes[i].active = false;
            }
        }

        if (chests != null) {
            chests.removeAllElements();
        }

        //* 创建地图的相关数据对象
        map = new TileMap(this);

        // 每个城市的出口：{方向, x, y, 宽, 高}
        int[][][] exits = {{{0, 288, 0, 64, 32}}, {{1, 240, 336, 64, 32}}, {{2, 0, 224, 32, 64}}, {{3, 448, 256, 32, 64}},
                {{0, 144, 0, 64, 32}, {1, 224, 336, 64, 32}}, {{0, 304, 0, 64, 32}, {2, 0, 240, 32, 64}},
                {{0, 288, 0, 64, 32}, {2, 0, 244, 32, 64}}, {{0, 336, 0, 64, 32}, {2, 0, 240, 32, 64}},
                {{2, 0, 144, 32, 64}, {3, 384, 160, 32, 64}}, {{1, 64, 336, 64, 32}, {3, 400, 96, 32, 64}},
                {{1, 64, 336, 64, 32}, {3, 400, 96, 32, 64}}, {{1, 64, 336, 64, 32}, {3, 400, 96, 32, 64}},
                {{1, 304, 336, 64, 32}, {2, 0, 80, 32, 64}}, {{1, 304, 336, 64, 32}, {2, 0, 96, 32, 64}},
                {{1, 304, 336, 64, 32}, {2, 0, 112, 32, 64}},
                {{0, 48, 0, 80, 32}, {1, 48, 352, 64, 32}, {3, 384, 256, 32, 64}},
                {{0, 64, 0, 64, 32}, {3, 400, 240, 32, 64}}, {{0, 32, 0, 64, 32}, {3, 400, 240, 32, 64}},
                {{2, 0, 320, 32, 64}, {3, 368, 96, 32, 64}}, {{0, 176, 0, 64, 32}, {1, 176, 352, 64, 32}},
                {{0, 288, 0, 64, 32}, {2, 0, 176, 32, 80}}, {{0, 288, 0, 64, 32}, {2, 0, 192, 32, 80}},
                {{0, 64, 0, 64, 32}, {3, 384, 256, 32, 64}}, {{0, 64, 0, 64, 32}, {3, 384, 256, 32, 64}},
                {{1, 160, 352, 96, 32}, {2, 0, 96, 32, 80}}, {{1, 176, 352, 64, 32}, {2, 0, 96, 32, 64}},
                {{1, 176, 352, 64, 32}, {3, 384, 176, 32, 64}}, {{1, 176, 352, 64, 32}, {3, 384, 176, 32, 96}},
                {{2, 0, 176, 32, 96}, {3, 384, 176, 32, 80}}, {{0, 96, 0, 64, 32}, {1, 192, 352, 64, 32}},
                {{1, 176, 352, 64, 32}, {2, 0, 96, 32, 80}, {3, 384, 80, 32, 64}},
                {{0, 176, 0, 64, 32}, {1, 176, 352, 64, 32}}, {{0, 208, 0, 160, 32}, {2, 0, 176, 32, 64}},
                {{0, 288, 0, 64, 32}, {2, 0, 176, 32, 112}}, {{0, 64, 0, 64, 32}, {3, 384, 256, 32, 64}},
                {{0, 64, 0, 64, 32}, {3, 384, 256, 32, 64}}, {{1, 160, 352, 80, 32}, {2, 0, 96, 32, 96}},
                {{1, 176, 352, 64, 32}, {2, 0, 96, 32, 64}}, {{1, 176, 352, 64, 32}, {3, 384, 176, 32, 96}},
                {{1, 176, 352, 64, 32}, {3, 384, 176, 32, 96}}, {{2, 0, 176, 32, 86}, {3, 384, 176, 32, 86}},
                {{2, 0, 320, 32, 64}, {3, 368, 96, 32, 64}}, {{0, 96, 0, 64, 32}, {1, 176, 352, 64, 32}},
                {{1, 176, 352, 64, 32}, {2, 0, 96, 32, 80}, {3, 384, 80, 32, 64}},
                {{0, 176, 0, 64, 32}, {1, 176, 352, 64, 32}}, {{0, 288, 0, 64, 32}, {2, 0, 176, 32, 80}},
                {{0, 288, 0, 64, 32}, {2, 0, 192, 32, 80}}, {{0, 64, 0, 64, 32}, {3, 384, 256, 32, 64}},
                {{0, 64, 0, 64, 32}, {3, 384, 256, 32, 64}}, {{1, 160, 352, 96, 32}, {2, 0, 96, 32, 80}},
                {{1, 176, 352, 64, 32}, {2, 0, 96, 32, 64}}, {{1, 176, 352, 64, 32}, {3, 384, 176, 32, 64}},
                {{1, 176, 352, 64, 32}, {3, 384, 176, 32, 96}}, {{2, 0, 176, 32, 96}, {3, 384, 176, 32, 80}},
                {{2, 0, 320, 32, 64}, {3, 368, 96, 32, 64}}, {{0, 96, 0, 64, 32}, {1, 192, 352, 64, 32}},
                {{1, 176, 352, 64, 32}, {2, 0, 96, 32, 80}, {3, 384, 80, 32, 64}}, {{0, 176, 0, 64, 32}},
                {{2, 0, 176, 32, 80}}, {{3, 384, 256, 32, 64}}, {{1, 176, 352, 80, 32}}, {{1, 176, 352, 64, 32}},
                {{0, 176, 0, 64, 32}}, {{2, 0, 176, 32, 80}}, {{3, 384, 256, 32, 64}}, {{1, 176, 325, 80, 32}},
                {{1, 176, 325, 64, 32}}, {{0, 176, 0, 64, 32}}, {{2, 0, 176, 32, 80}}, {{3, 384, 256, 32, 64}},
                {{1, 176, 325, 80, 32}}, {{1, 176, 325, 64, 32}}, {{0, 128, 0, 160, 32}, {1, 160, 352, 96, 32}},
                {{2, 0, 122, 32, 96}, {3, 448, 176, 32, 96}}, {{2, 0, 96, 32, 96}, {3, 448, 192, 32, 96}},
                {{1, 224, 400, 176, 64}, {2, 0, 256, 32, 64}}, {{0, 128, 0, 160, 32}, {1, 160, 352, 96, 32}},
                {{2, 0, 122, 32, 96}, {3, 448, 176, 32, 96}}, {{2, 0, 96, 32, 96}, {3, 448, 192, 32, 96}},
                {{1, 224, 400, 176, 64}, {2, 0, 256, 32, 64}}, {{0, 128, 0, 160, 32}, {1, 160, 352, 96, 32}},
                {{2, 0, 122, 32, 96}, {3, 448, 176, 32, 96}}, {{2, 0, 96, 32, 96}, {3, 448, 192, 32, 96}},
                {{1, 224, 400, 176, 64}, {2, 0, 256, 32, 64}},
                {{0, 112, 0, 192, 32}, {1, 176, 352, 64, 32}, {2, 0, 96, 32, 64}},
                {{2, 0, 320, 32, 64}, {3, 368, 96, 32, 64}}, {{2, 0, 144, 32, 96}, {3, 384, 160, 32, 96}},
                {{0, 112, 0, 192, 32}, {1, 176, 352, 64, 32}, {2, 0, 96, 32, 64}},
                {{2, 0, 320, 32, 64}, {3, 368, 96, 32, 64}}, {{2, 0, 144, 32, 96}, {3, 384, 160, 32, 96}},
                {{0, 112, 0, 192, 32}, {1, 176, 352, 64, 32}, {2, 0, 96, 32, 64}},
                {{2, 0, 320, 32, 64}, {3, 368, 96, 32, 64}}, {{2, 0, 144, 32, 96}, {3, 384, 160, 32, 96}},
                {{1, 224, 400, 176, 64}}, {{1, 240, 608, 64, 32}}, {{1, 224, 400, 176, 64}}, {{3, 592, 256, 32, 64}},
                {{1, 224, 400, 176, 64}}, {{3, 592, 256, 32, 64}}, {{1, 224, 400, 176, 64}}, {{3, 592, 256, 32, 64}}};
        // 城市：{id, 类型, 参数, 起点x, 起点y}
        int[][] layouts = {{0, 0, 0, 176, 176}, {1, 0, 0, 176, 176}, {2, 0, 0, 240, 176}, {3, 0, 0, 176, 176},
                {4, 1, 0, 176, 176}, {5, 1, 0, 192, 192}, {6, 1, 0, 240, 176}, {7, 1, 0, 192, 192}, {8, 1, 0, 192, 192},
                {9, 1, 0, 224, 192}, {10, 1, 0, 224, 192}, {11, 1, 0, 208, 192}, {12, 1, 0, 208, 192},
                {13, 1, 0, 208, 192}, {14, 1, 0, 208, 192}, {15, 1, 0, 208, 192}, {16, 1, 0, 208, 192},
                {17, 1, 0, 208, 192}, {18, 2, 1, 208, 240}, {19, 2, 1, 208, 192}, {20, 2, 1, 208, 192},
                {21, 2, 1, 208, 192}, {22, 2, 1, 208, 192}, {23, 2, 1, 208, 192}, {24, 2, 1, 208, 192},
                {25, 2, 1, 208, 192}, {26, 2, 1, 208, 192}, {27, 2, 1, 208, 192}, {28, 2, 1, 208, 192},
                {29, 2, 1, 208, 192}, {30, 2, 1, 208, 192}, {31, 2, 2, 208, 192}, {32, 2, 2, 208, 192},
                {33, 2, 2, 208, 192}, {34, 2, 2, 208, 192}, {35, 2, 2, 208, 192}, {36, 2, 2, 208, 192},
                {37, 2, 2, 208, 192}, {38, 2, 2, 208, 192}, {39, 2, 2, 208, 192}, {40, 2, 2, 208, 192},
                {41, 2, 2, 208, 240}, {42, 2, 2, 208, 192}, {43, 2, 2, 208, 192}, {44, 2, 3, 208, 192},
                {45, 2, 3, 208, 192}, {46, 2, 3, 208, 192}, {47, 2, 3, 208, 192}, {48, 2, 3, 208, 192},
                {49, 2, 3, 208, 192}, {50, 2, 3, 208, 192}, {51, 2, 3, 208, 192}, {52, 2, 3, 208, 192},
                {53, 2, 3, 208, 192}, {54, 2, 3, 208, 240}, {55, 2, 3, 208, 192}, {56, 2, 3, 208, 192},
                {57, 3, 1, 192, 224}, {58, 3, 1, 288, 128}, {59, 3, 1, 256, 160}, {60, 3, 1, 112, 160},
                {61, 3, 1, 192, 96}, {62, 3, 2, 192, 224}, {63, 3, 2, 288, 128}, {64, 3, 2, 256, 160},
                {65, 3, 2, 112, 160}, {66, 3, 2, 192, 96}, {67, 3, 3, 192, 224}, {68, 3, 3, 288, 128},
                {69, 3, 3, 256, 160}, {70, 3, 3, 112, 160}, {71, 3, 3, 192, 96}, {72, 4, 1, 192, 192},
                {73, 4, 1, 224, 192}, {74, 4, 1, 224, 192}, {75, 6, 1, 304, 240}, {76, 4, 2, 192, 192},
                {77, 4, 2, 224, 192}, {78, 4, 2, 224, 192}, {79, 6, 2, 304, 240}, {80, 4, 2, 192, 192},
                {81, 4, 3, 224, 192}, {82, 4, 3, 224, 192}, {83, 6, 3, 304, 240}, {84, 5, 1, 208, 192},
                {85, 5, 1, 192, 240}, {86, 5, 1, 208, 192}, {87, 5, 2, 208, 192}, {88, 5, 2, 192, 240},
                {89, 5, 2, 208, 192}, {90, 5, 3, 208, 192}, {91, 5, 3, 192, 240}, {92, 5, 3, 208, 192},
                {93, 6, 1, 304, 240}, {94, 3, 5, 228, 272}, {95, 6, 4, 304, 240}, {96, 6, 1, 304, 240},
                {97, 6, 2, 304, 240}, {98, 6, 2, 304, 240}, {99, 6, 3, 304, 240}, {100, 6, 3, 304, 240}};
        // Row i of the layouts table has id i, so the array index equals the layout id that
        // cityPools and cityIds refer to. Each layout takes the exit list at the same index.
        cityLayouts = new FrameTable[layouts.length];
        for (int i = 0; i < cityLayouts.length; i++) {
            cityLayouts[i] = new FrameTable(layouts[i], exits[i]);
        }

        stageId = stage;

        int mapType = game.campaignScreen.getBattleCity(stageId).getOwner();
        byte size = game.campaignScreen.getBattleCity(stageId).getType();
        // The same random layoutSet selects both the cityPools branch and, for ordinary stages,
        // mapIndex = layoutSet + 1, keeping the chain length and the link table in step.
        layoutSet = Math.abs(random.nextInt()) % 3;

        // Stages 2 and 3 use fixed maps (0 and 5) with defense 1000. Other stages read defense
        // from the stage table, and map type 4 uses the single-city map 4.
        if (stageId == 2) {
            mapType = 0;
            mapIndex = 0;
            defense = 1000;
        } else if (stageId == 3) {
            mapType = 5;
            mapIndex = 5;
            defense = 1000;
        } else {
            defense = game.campaignScreen.getBattleCity(stageId).getCapacity();

            //* 如果为战略地图的关卡
            if (mapType == 4) {
                mapIndex = 4;
            } else {
                mapIndex = layoutSet + 1;
            }
        }

        catapultStrikes = 0;
        swordCount = armorCount = strongholdsTaken = depotsTaken = 0;
        finished = false;

        cityIds = new int[cityPools[layoutSet][mapType].length];
        cityInit = new boolean[cityIds.length];
        captured = new boolean[cityIds.length];

        // One layout id is drawn at random from each slot's pool, and every city starts not
        // visited and not captured.
        for (int i = 0; i < cityIds.length; i++) {
            cityIds[i] = cityPools[layoutSet][mapType][i][Math.abs(random.nextInt()) % cityPools[layoutSet][mapType][i].length];
            cityInit[i] = false;
            captured[i] = false;
        }

        // The first city gets no reinforcements, except on single-city maps, map type 4 and stage
        // 3. Others get 12, 24 or 30 by size, and the last city 16, 30 or 36. For example, size 1
        // with 12 cities gives 0, then ten 24s, then 30.
        reinforcements = new int[cityIds.length];
        int first = 1;
        if (mapType == 4 || stageId == 3) {
            first = 0;
        }
        for (int i = first; i < reinforcements.length; i++) {
            int count = 0;
            if (reinforcements.length - 1 == i) {
                if (size == 0) {
                    reinforcements[i] = 16;
                } else if (size == 1) {
                    reinforcements[i] = 30;
                } else if (size == 2) {
                    reinforcements[i] = 36;
                }
            } else {
                if (size == 0) {
                    count = 12;
                } else if (size == 1) {
                    count = 24;
                } else if (size == 2) {
                    count = 30;
                }
                reinforcements[i] = count;
            }
        }

        //* 当前进攻关卡城市的索引置0
        cityIndex = 0;
        previousCityIndex = 0;
    }

    /**
     * Show the current city name info.
     */
    public final void showCityNumber() {
        // Stage 1 starts directly in the boss city. Setting both indexes equal makes getSpawnPoint
        // use its stage-1 branch.
        if (stageId == 1) {
            cityIndex = bossCities[mapIndex];
            previousCityIndex = bossCities[mapIndex];
        }

        int[] spawnPoint = getSpawnPoint();
        layoutEnemies(spawnPoint[2]);

        // Ids below 10 are zero-padded to two digits. For example, 7 becomes "07".
        int id = cityIds[cityIndex];
        String text = id < 10 ? ("0" + Integer.toString(id)) : Integer.toString(id);
        UiHelper.loadBattleMap(game, text, spawnPoint[0], spawnPoint[1]);
    }

    public final void setActors(NodeList list) {
        // Clears each hero's next link before adding it back, so the list's chain is rebuilt
        // rather than extended through old links.
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].next = null;
        }

        for (int i = 0; i < heroes.length; i++) {
            heroes[i].reloadLevel();
            list.add(heroes[i]);
        }
        heroes[heroIndex].active = true;
    }

    public final void setHeroPositions(int x, int y) {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].setPosition(x, y);
        }
    }

    public final void exit() {
        // Releases everything loadResources created. Heroes and city data survive for the next
        // stage.
        hud.releaseResources();
        map.clear();

        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }

        NumberSprite.releaseImages();

        while (0 < effects.size()) {
            ((Effect) effects.elementAt(0)).unload();
            effects.removeElementAt(0);
        }

        while (0 < drops.size()) {
            ((Particle) drops.elementAt(0)).releaseResources();
            drops.removeElementAt(0);
        }

        drops.removeAllElements();

        for (int i = 0; i < menuSprites.length; i++) {
            if (menuSprites[i] != null) {
                menuSprites[i].dispose();
                menuSprites[i] = null;
            }
        }

        if (bgImage != null) {
            bgImage = null;
        }

        for (int i = 0; i < cityMarkers.length; i++) {
            if (cityMarkers[i] != null) {
                cityMarkers[i].dispose();
                cityMarkers[i] = null;
            }
        }

        if (cityMarkers != null) {
            cityMarkers = null;
        }

        if (statsSprite != null) {
            statsSprite.dispose();
            statsSprite = null;
        }

        if (dialogBox != null) {
            dialogBox.sprite.dispose();
            dialogBox = null;
        }

        if (breakSprite != null) {
            breakSprite.dispose();
            breakSprite = null;
        }

        if (dialogCursor != null) {
            dialogCursor.sprite.dispose();
            dialogCursor = null;
        }

        if (mapImage != null) {
            mapImage = null;
        }

        if (smapSprite != null) {
            smapSprite.dispose();
            smapSprite = null;
        }

        if (selectorSprite != null) {
            selectorSprite.dispose();
            selectorSprite = null;
        }

        if (iconRects != null) {
            iconRects = null;
        }
    }

    public final void loadResources() {
        // Exits start open in the first city and in captured cities of a multi-city chain, the
        // same condition under which startBattle creates no enemies.
        if (cityIds.length != 1 && (cityIndex == 0 || captured[cityIndex])) {
            TileMap.linkEnabled = true;
        } else {
            TileMap.linkEnabled = false;
        }

        hud.onShow();
        map.rebuild();
        // The map receives the whole city network so it can build the current city with its exits
        // and links.
        map.loadLinks(cityLayouts, cityLinks, cityIds, mapIndex, cityIndex);

        images[0] = ResourceLoader.loadImage("/c05");
        images[1] = ResourceLoader.loadImage("/c09");

        for (int i = 0; i < menuSprites.length; i++) {
            if (menuSprites[i] == null) {
                menuSprites[i] = new Animation("/UI_system", false);
            }
        }

        if (bgImage == null) {
            bgImage = ResourceLoader.loadImage("/chazi");
        }

        // Markers are always recreated because the new city may have a different number of exits.
        if (cityMarkers != null) {
            cityMarkers = null;
        }

        if (cityMarkers == null) {
            cityMarkers = new Animation[cityLayouts[cityIds[cityIndex]].exits.length];
        }

        for (int i = 0; i < cityMarkers.length; i++) {
            if (cityMarkers[i] == null) {
                cityMarkers[i] = new Animation("/c19", false);
            }
        }

        if (statsSprite == null) {
            statsSprite = new Animation("/UI_att", false);
        }

        if (dialogBox == null) {
            dialogBox = new Actor("/UI_dialog", 0, false);
        }

        if (breakSprite == null) {
            breakSprite = new Animation("/break", false);
        }

        if (dialogCursor == null) {
            dialogCursor = new Actor("/UI_dialog", 8, false);
            dialogCursor.setPosition(8, -1);
        }

        if (mapImage == null) {
            mapImage = ResourceLoader.loadImage("/littleMap");
        }

        if (smapSprite == null) {
            smapSprite = new Animation("/UI_smap", false);
        }

        if (selectorSprite == null) {
            selectorSprite = new Animation("/c19", false);
        }

        if (iconRects == null) {
            // 小地图图标在图片中的区域：{x, y, 宽, 高}
            iconRects = new int[][]{{0, 0, 38, 28}, {38, 0, 38, 34}, {77, 0, 38, 29}, {116, 0, 38, 30}, {0, 29, 37, 27},
                    {38, 35, 38, 30}, {77, 30, 38, 28}, {116, 31, 38, 33}, {0, 59, 9, 8}};
        }

        // After loading, previousCityIndex equals cityIndex, so getSpawnPoint stops treating this
        // city as newly entered until cityIndex changes again.
        previousCityIndex = cityIndex;
    }

    public final void enter() {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].resetOffsets();
            heroes[i].setAction(0);
        }
    }

    public final String toString() {
        return new StringBuffer().append(super.toString()).append(" ").append(map.mapName).toString();
    }

    public final void endBattle() {
        // Marks the battle as over and plays the victory track once, and only if sound is on.
        battleOver = true;
        game.musicPlayer.load("/3_Won.mid");
        game.musicPlayer.setLooping(false);

        if (game.titleScreen.soundOn) {
            game.musicPlayer.play();
        }
    }

    public static boolean allCaptured() {
        // Also returns true for an empty array.
        for (int i = 0; i < captured.length; i++) {
            if (!captured[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSpecialCity() {
        // Compares the current city's layout id against specialCities.
        for (int i = 0; i < specialCities.length; i++) {
            if (cityIds[cityIndex] == specialCities[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按进入方向生成本城的武将与士兵位置
     */
    public final void layoutEnemies(int direction) {
        // Finds the current city's layout by id and stores it in currentCity. The formation is
        // then built around that city's start point.
        for (int i = 0; i < cityLayouts.length; i++) {
            if (cityLayouts[i].id == cityIds[cityIndex]) {
                currentCity = cityLayouts[i];
                break;
            }
        }

        int[] general = new int[4];
        // In the boss city the general kind depends on the stage's city id: one list of ids gets
        // 6, another gets 7, and all others get 4 or 5 at random. Other cities get 9 or 10.
        if (cityIndex == bossCities[mapIndex]) {
            if (game.campaignScreen.getBattleCity(stageId).getNameIndex() != 0 && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 3
                    && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 10
                    && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 12
                    && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 20) {
                if (game.campaignScreen.getBattleCity(stageId).getNameIndex() != 1 && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 4
                        && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 6
                        && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 14
                        && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 19
                        && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 22
                        && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 25
                        && game.campaignScreen.getBattleCity(stageId).getNameIndex() != 26) {
                    general[0] = Math.abs(random.nextInt()) % 2 + 4;
                } else {
                    general[0] = 7;
                }
            } else {
                general[0] = 6;
            }
        } else {
            general[0] = Math.abs(random.nextInt()) % 2 + 9;
        }

        // The general faces the direction opposite the entry value, swapping 0 with 1 and 2 with
        // 3. Every soldier copies this facing.
        general[1] = direction;
        if (general[1] == 0) {
            general[1] = 1;
        } else if (general[1] == 1) {
            general[1] = 0;
        } else if (general[1] == 2) {
            general[1] = 3;
        } else if (general[1] == 3) {
            general[1] = 2;
        }
        general[2] = currentCity.startX;
        general[3] = currentCity.startY;

        // Sizes 0, 1 and 2 give 6, 8 or 10 soldiers, plus 2 in the boss city. A special city has
        // just one soldier.
        int count = game.campaignScreen.getBattleCity(stageId).getType() == 0 ? 6
                : game.campaignScreen.getBattleCity(stageId).getType() == 1 ? 8 : 10;
        if (cityIndex == bossCities[mapIndex]) {
            count += 2;
        }

        boolean special = isSpecialCity();
        if (special) {
            count = 1;
        }

        // Produces an even number from 4 up to count. For example, with count 8, a remainder of 0
        // to 3 becomes 1 to 4, then 0 to 2 after halving, then 0, 2 or 4 after doubling, so
        // soldiers is 4, 6 or 8.
        int soldiers = ((Math.abs(random.nextInt()) % (count - 4) + 1) / 2 << 1) + 4;
        int[] groups = new int[4];
        // Splits the troops into up to four groups, where the group index becomes the soldier
        // kind. Size 1 uses all four groups with halves, and both halves divide evenly because
        // soldiers and count are both even.
        switch (game.campaignScreen.getBattleCity(stageId).getType()) {
            case 0:
                groups[0] = soldiers;
                groups[2] = count - soldiers;
                break;

            case 1:
                groups[0] = groups[1] = soldiers / 2;
                groups[2] = groups[3] = (count - soldiers) / 2;
                break;

            case 2:
                groups[1] = soldiers;
                groups[3] = count - soldiers;
                break;

            default:
                break;
        }

        if (special) {
            groups[0] = 1;
            groups[3] = 0;
            groups[2] = 0;
            groups[1] = 0;
        }

        int[][] layout = new int[count + 1][4];
        int[] columnOrder = {1, 2, 0, 3};
        int[] rowOrder = {1, 3, 0, 4};
        int startX = 0;
        int startY = 0;
        int stepX = 0;
        int stepY = 0;

        // Each entry direction sets the formation's corner and spacing relative to the city's
        // start point, so the soldiers face the side the hero enters from.
        if (direction == 0) {
            startX = currentCity.startX - 48;
            startY = currentCity.startY + 16;
            stepX = 32;
            stepY = 16;
        } else if (direction == 1) {
            startX = currentCity.startX - 48;
            startY = currentCity.startY - 16;
            stepX = 32;
            stepY = -16;
        } else if (direction == 2) {
            startX = currentCity.startX + 32;
            startY = currentCity.startY - 32;
            stepX = 32;
            stepY = 16;
        } else if (direction == 3) {
            startX = currentCity.startX - 32;
            startY = currentCity.startY - 32;
            stepX = -32;
            stepY = 16;
        }

        System.arraycopy(general, 0, layout[0], 0, general.length);

        // Soldiers take groups in the order 1, 0, 3, 2. The pairwise swap below then maps each
        // slot back to its original group number, so soldiers from groups[k] get kind k, and
        // groups[1] fills first.
        int[] remaining = {groups[1], groups[0], groups[3], groups[2]};
        for (int i = 0; i < count; i++) {
            int group = 0;
            while (group < remaining.length) {
                if (remaining[group] == 0) {
                    group++;
                    continue;
                }
                if (special) {
                    layout[i + 1][0] = Math.abs(random.nextInt()) % 2 + 9;
                } else {
                    layout[i + 1][0] = group % 2 == 0 ? group + 1 : group - 1;
                }
                remaining[group]--;
                break;
            }

            // For directions 0 and 1, four soldiers go in each row in column order 1, 2, 0, 3. For
            // example, with start point (208, 192), soldier 5 lands at (160 + 2 * 32, 208 + 16) =
            // (224, 224). Directions 2 and 3 stack four per column in row order 1, 3, 0, 4.
            layout[i + 1][1] = general[1];
            if (direction != 0 && direction != 1) {
                layout[i + 1][2] = startX + i / 4 * stepX;
                layout[i + 1][3] = startY + rowOrder[i % 4] * stepY;
            } else {
                layout[i + 1][2] = startX + columnOrder[i % 4] * stepX;
                layout[i + 1][3] = startY + i / 4 * stepY;
            }
        }

        enemyLayout = null;
        enemyLayout = layout;
        cityInit[cityIndex] = true;
    }

    /**
     * 返回主角进入城市时的位置与朝向：{x, y, 方向}
     */
    public final int[] getSpawnPoint() {
        // Returns {x, y, facing}. When the hero arrives from another city, the link from the
        // previous city gives the side it left by. The opposite side of the current city is the
        // one it enters through, and the spawn point is the centre of that exit.
        int[] spawn = new int[3];

        if (previousCityIndex != cityIndex) {
            int[] links = cityLinks[mapIndex][previousCityIndex];
            int side = 0;
            for (int i = 0; i < links.length; i += 2) {
                if (links[i + 1] == cityIndex) {
                    side = links[i];
                    break;
                }
            }

            switch (side) {
                case 0:
                    side = 1;
                    break;
                case 1:
                    side = 0;
                    break;
                case 2:
                    side = 3;
                    break;
                case 3:
                    side = 2;
                    break;
                default:
                    break;
            }

            for (int i = 0; i < cityLayouts[cityIds[cityIndex]].exits.length; i++) {
                if (cityLayouts[cityIds[cityIndex]].getExitDirection(i) == side) {
                    spawn[0] = cityLayouts[cityIds[cityIndex]].getExitX(i) + cityLayouts[cityIds[cityIndex]].getExitWidth(i) / 2;
                    spawn[1] = cityLayouts[cityIds[cityIndex]].getExitY(i) + cityLayouts[cityIds[cityIndex]].getExitHeight(i) / 2;
                    break;
                }
            }

            // Flips the side back so the returned facing is the direction of travel. For example,
            // leaving through side 0 enters through side 1 but faces 0.
            switch (side) {
                case 0:
                    side = 1;
                    break;
                case 1:
                    side = 0;
                    break;
                case 2:
                    side = 3;
                    break;
                case 3:
                    side = 2;
                    break;
                default:
                    break;
            }

            spawn[2] = side;
            return spawn;
        }

        // Without a change of city, stage 1 picks a random exit, and stage 3 and map type 4 use
        // exit 0, each facing away from that exit. Other stages start at the layout's start point
        // facing 0.
        if (stageId == 1) {
            int i = Math.abs(random.nextInt()) % cityLayouts[cityIds[cityIndex]].exits.length;
            spawn[0] = cityLayouts[cityIds[cityIndex]].getExitX(i) + cityLayouts[cityIds[cityIndex]].getExitWidth(i) / 2;
            spawn[1] = cityLayouts[cityIds[cityIndex]].getExitY(i) + cityLayouts[cityIds[cityIndex]].getExitHeight(i) / 2;
            spawn[2] = cityLayouts[cityIds[cityIndex]].getExitDirection(i);
            switch (spawn[2]) {
                case 0:
                    spawn[2] = 1;
                    break;
                case 1:
                    spawn[2] = 0;
                    break;
                case 2:
                    spawn[2] = 3;
                    break;
                case 3:
                    spawn[2] = 2;
                    break;
                default:
                    break;
            }
        } else if (stageId == 3) {
            spawn[0] = cityLayouts[cityIds[cityIndex]].getExitX(0) + cityLayouts[cityIds[cityIndex]].getExitWidth(0) / 2;
            spawn[1] = cityLayouts[cityIds[cityIndex]].getExitY(0) + cityLayouts[cityIds[cityIndex]].getExitHeight(0) / 2;
            spawn[2] = cityLayouts[cityIds[cityIndex]].getExitDirection(0);
            switch (spawn[2]) {
                case 0:
                    spawn[2] = 1;
                    break;
                case 1:
                    spawn[2] = 0;
                    break;
                case 2:
                    spawn[2] = 3;
                    break;
                case 3:
                    spawn[2] = 2;
                    break;
                default:
                    break;
            }
        } else if (game.campaignScreen.getBattleCity(stageId).getOwner() == 4) {
            spawn[0] = cityLayouts[cityIds[cityIndex]].getExitX(0) + cityLayouts[cityIds[cityIndex]].getExitWidth(0) / 2;
            spawn[1] = cityLayouts[cityIds[cityIndex]].getExitY(0) + cityLayouts[cityIds[cityIndex]].getExitHeight(0) / 2;
            spawn[2] = cityLayouts[cityIds[cityIndex]].getExitDirection(0);
            switch (spawn[2]) {
                case 0:
                    spawn[2] = 1;
                    break;
                case 1:
                    spawn[2] = 0;
                    break;
                case 2:
                    spawn[2] = 3;
                    break;
                case 3:
                    spawn[2] = 2;
                    break;
                default:
                    break;
            }
        } else {
            spawn[0] = cityLayouts[cityIds[cityIndex]].startX;
            spawn[1] = cityLayouts[cityIds[cityIndex]].startY;
            spawn[2] = 0;
        }
        return spawn;
    }

    public static String cityCode(int index) {
        // Returns null past the end of the chain, otherwise the city's layout id zero-padded to
        // two digits.
        if (index >= cityIds.length) {
            return null;
        }
        int id = cityIds[index];
        String text;
        if (id < 10) {
            text = new StringBuffer().append("0").append(Integer.toString(id)).toString();
        } else {
            text = Integer.toString(id);
        }
        return text;
    }

    public final int[][] getExits(int index) {
        // Returns the exit array the layout holds, so changes to the result alter the layout
        // itself.
        return cityLayouts[cityIds[index]].exits;
    }

    /**
     * The GameScene hooks need no work here, because update and paint are driven directly each
     * frame.
     */
    public final void onMilestone0() {}

    public final void onMilestone1() {}

    public final void onMilestone2() {}

    public final void onMilestone3() {}

    public final void onMilestone4() {}
}
