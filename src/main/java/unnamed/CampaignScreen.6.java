/*
 * Builds and runs the campaign map: loads map tiles and UI actors, creates four factions and
 * thirty cities from fixed tables, and records which cities border each other. setupCities fills
 * this shared state once, optionally replacing it from saved slots, and then moves title mode to 2
 * so later calls skip the rebuild. Cities are attached to factions by their owner value.
 * enterCityMode then points the camera cursor at a chosen city and starts the map music. Run
 * loadSlgButtons and loadSystemButtons before enterCityMode, because it uses pauseButton and
 * notePanel.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * 征服模式界面
 * 显示战役地图，管理城池和势力编制
 */
public final class CampaignScreen implements Lifecycle {
    private GameManager app; // 主游戏管理器
    public static int globalCounter;
    public static int globalState;
    private Random random; // 随机数生成器
    private BitmapTextRenderer bitmapText; // 位图文字渲染器
    private City[] cities; // 城市数组
    private int[][] unitsList; // 每座城池的相邻城池列表
    private boolean[] flags2 = {false, false, false, false};
    private int[] factionCounts = {2, 2, 2, 2};
    private Faction[] factions; // 势力编制数组
    private int stepIndex;
    private int activeCityIdx = -1; // 玩家势力的首座城池索引
    private int menuRow = 0;
    private int menuColumn = 0;
    private int scrollOffset = 0;
    private int pageNumber = 1;
    private int menuIndex = 0;
    private Image[] boardTexture1; // 地图图块 /map_1_1 ~ /map_1_12
    private Image boardBorder; // u17
    private Image boardTexture2; // c08
    private Image boardTexture3; // u01
    private Image flagIcon; // b21
    private Image scanHighlight; // b20
    private Actor boardObject; // b19
    private Actor strategyPanel; // UI_slg 2
    private Actor pauseButton; // UI_slg 1
    private Actor factionDecoration; // UI_dialog 0
    private Actor notePanel; // UI_message
    private Actor hideButton; // UI_dialog 8
    private Actor backButton; // UI_help
    /**
     * Starts at (-1100, -1000) in setupCities; enterCityMode moves it to a city and hands it to
     * the camera as its target.
     */
    private Point cursor; // 给Camera的目标位置
    private boolean slgMode;
    private int width;
    private int height;
    private Actor resultBanner; // UI_system 0
    private Actor systemButton; // UI_system 1
    private Actor systemIcon; // UI_system 10
    public static boolean cityTipsEnabled = false;
    public static boolean optionFlag = false;
    public int phase; // 当前阶段
    private int lastTick;
    private int activeSlot = -1; // 另一个目标城池索引
    public boolean[] featureFlags = {false, false, false, false, false, false, false, false, false, false, false, false, false}; // 功能开关标志
    public int searchCount;
    public int searchProgress;
    public int searchResult;
    private boolean[] searchFlags = {false, false, false, false, false, false, false, false, false, false, false, false, false};
    private Animation teachingAnimation; // UI_teaching
    private TextScroller textScroller; // 文字滚动器
    private Animation mapBackground; // 地图背景动画
    /**
     * Set to 8 only on the fresh-campaign reset path in setupCities.
     */
    private int gold = 0;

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

    public final void loadResources() {
        this.random = new Random();
        this.bitmapText = new BitmapTextRenderer();
        this.textScroller = new TextScroller(0);
        this.mapBackground = new Animation("/c19", false);
        // Twelve map tiles are loaded, named /map_1_1 through /map_1_12 from the 1-based index i +
        // 1.
        this.boardTexture1 = new Image[12];

        for (int i = 0; i < this.boardTexture1.length; ++i) {
            this.boardTexture1[i] = ResourceLoader.loadImage("/map_1_" + (i + 1));
        }

        // Created only when absent, so repeated calls keep the existing teaching animation.
        if (this.teachingAnimation == null) {
            this.teachingAnimation = new Animation("/UI_teaching");
        }
        this.boardBorder = ResourceLoader.loadImage("/u17");
    }

    public final void loadSlgButtons() {
        this.boardTexture3 = ResourceLoader.loadImage("/u01");
        this.boardTexture2 = ResourceLoader.loadImage("/c08");
        this.flagIcon = ResourceLoader.loadImage("/b21");
        this.scanHighlight = ResourceLoader.loadImage("/b20");
        this.boardObject = new Actor("/b19", 0, false);
        this.strategyPanel = new Actor("/UI_slg", 2, false);
        this.pauseButton = new Actor("/UI_slg", 1, false);
        
        // Board flags are set before boardObject is positioned. Both SLG panels stay hidden until
        // enterCityMode shows the pause button.
        this.setBoardFlags(true, false);
        this.boardObject.setPosition(0, -1);
        this.strategyPanel.visible = false;
        this.pauseButton.visible = false;
    }

    /**
     * Every system and dialog actor starts hidden except backButton and hideButton. notePanel is
     * later hidden again by enterCityMode.
     */
    public final void loadSystemButtons() {
        this.resultBanner = new Actor("/UI_system", 0, false);
        this.systemButton = new Actor("/UI_system", 1, false);
        this.systemIcon = new Actor("/UI_system", 10, false);
        this.factionDecoration = new Actor("/UI_dialog", 0, false);
        this.backButton = new Actor("/UI_help", 0, false);
        this.hideButton = new Actor("/UI_dialog", 8, false);
        this.hideButton.setPosition(8, -1);
        this.notePanel = new Actor("/UI_message", 0, false);
        this.notePanel.visible = false;
        this.factionDecoration.visible = false;
        this.resultBanner.setPosition(0, -1);
        this.resultBanner.visible = false;
        this.systemButton.setPosition(1, -1);
        this.systemButton.visible = false;
        this.systemIcon.setPosition(10, -1);
        this.systemIcon.visible = false;
    }

    public final void setupCities() {
        this.cursor = new Point(-1100, -1000);
        if (app.titleScreen.mode == 0 || app.titleScreen.mode == 1) {
            this.factions = null;
            this.factions = new Faction[4];

            for (int i = 0; i < this.factions.length; ++i) {
                this.factions[i] = new Faction(i);
            }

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

            this.unitsList = null;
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
            this.unitsList = new int[unitsData.length][];

            for (int i = 0; i < unitsList.length; ++i) {
                this.unitsList[i] = new int[unitsData[i].length];
                // Each row is copied into its own new array, so unitsList shares no row objects
                // with the local table.
                System.arraycopy(unitsData[i], 0, this.unitsList[i], 0, unitsData[i].length);
            }

            for (int i = 0; i < this.cities.length; ++i) {
                // The owner value doubles as an index into factions, and 4 means unowned and is
                // skipped. Cities are offered in index order, so cities 18 and 28 are the
                // faction-0 cities in the table.
                if (this.cities[i].getKind() != 4) {
                    this.factions[this.cities[i].getKind()].addMember(this.cities[i]);
                }
            }

            this.setWidth(209);
            this.setHeight(1);

            for (int i = 0; i < this.factions.length; ++i) {
                // Every faction gets 1000 points, or 3000 when its faction kind is 0. updateRank
                // runs only after that faction's points are final.
                this.factions[i].setPoints(1000);
                if (this.factions[i].getFactionKind() == 0) {
                    this.factions[i].setPoints(3000);
                }

                this.factions[i].updateRank();
            }

            this.app.playerData.armorLevel = 10;
            this.app.playerData.weaponLevel = 10;
            if (this.app.titleScreen.mode == 1) {
                // Slot 5 is read first. The condition for slots 1 to 4 is checked only after that
                // read.
                this.loadState(5);
                if (cityTipsEnabled && this.featureFlags[9]) {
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
                    if (this.cities[i].getKind() != 4) {
                        this.factions[this.cities[i].getKind()].addMember(this.cities[i]);
                    }
                }
            }

            for (int i = 0; i < this.factions.length; ++i) {
                if (this.factions[i].getMemberCount() == 0) {
                    // Any faction left with no cities is marked active here.
                    this.factions[i].setActive(true);
                }
            }

            // Faction 0 must own at least one city. Its first member's name index becomes the
            // player's home city.
            this.activeCityIdx = this.factions[0].getMember(0).getNameIndex();
            this.app.titleScreen.mode = 2;
            // The search state, gold, map day and cart are reset only when width is 209, height is
            // 1 and faction 0 has 1000 points and rank 4.
            if (this.width == 209 && this.height == 1 && this.factions[0].getPoints() == 1000 && this.factions[0].getRank() == 4) {
                this.resetSearchState();
                this.gold = 8;
                this.app.mapScreen.setDay(0);
                if (this.app.mapScreen.cart != null) {
                    this.app.mapScreen.cart.removeAllElements();
                }
            }
        }

    }

    /**
     * Zeroes the three search counters and all thirteen search flags.
     */
    public final void resetSearchState() {
        this.searchCount = 0;
        this.searchResult = 0;
        this.searchProgress = 0;

        for (int i = 0; i < this.searchFlags.length; ++i) {
            this.searchFlags[i] = false;
        }

    }

    public final void enterCityMode() {
        // In phase 6 only the cursor moves. Stage 3 centres on the home city, and other stages use
        // activeSlot, which must then hold a valid city index rather than its initial -1.
        if (this.phase == 6) {
            if (BattleScreen.stageId == 3) {
                // The two city values passed here become the cursor's x and y on the map.
                this.cursor.setPosition(this.cities[this.activeCityIdx].getPopulation(), this.cities[this.activeCityIdx].getArea());
            } else {
                this.cursor.setPosition(this.cities[this.activeSlot].getPopulation(), this.cities[this.activeSlot].getArea());
            }
        } else {
            this.cursor.setPosition(this.cities[this.activeCityIdx].getPopulation(), this.cities[this.activeCityIdx].getArea());
            // Outside phase 6 the map UI is armed: timer target 5, pause button shown, and both
            // board flags set. Phase becomes 5 when faction 0 has rank 0, otherwise 0.
            this.setTimerTarget(5);
            this.pauseButton.visible = true;
            this.pauseButton.setPosition(0, 1);
            this.setBoardFlags(true, true);
            if (this.factions[0].getRank() == 0) {
                this.phase = 5;
            } else {
                this.phase = 0;
            }
        }

        Camera camera = Camera.getInstance();
        // The view is reset to the full screen before targeting, so centring uses the whole screen
        // area.
        camera.viewX = 0;
        camera.viewY = 0;
        camera.viewWidth = GameConstants.screenWidth;
        camera.viewHeight = GameConstants.screenHeight;
        Camera targetCamera = Camera.getInstance();
        if (this.cursor == null) {
            // The cursor is created by setupCities, so calling this first fails here with a
            // NullPointerException.
            throw new NullPointerException("Frame is null");
        }
        targetCamera.target = this.cursor;
        // The camera centres on the cursor, switches to mode 5 and is updated once so the first
        // frame already shows the city.
        targetCamera.centerOnTarget();
        targetCamera.mode = 5;
        Camera.getInstance().updateCamera();
        this.app.musicEngine.play("/0_slgmode.mid");
        // The map theme is played and set to loop. It is stopped again when titleScreen.soundOn is
        // true.
        this.app.musicEngine.setLooping(true);
        if (this.app.titleScreen.soundOn) {
            this.app.musicEngine.stop();
        }

        this.notePanel.visible = false;
    }

}
