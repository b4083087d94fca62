/*
 * Drives the forge screen, screen 13, in one game started once for the whole class. Levels, gold
 * and gems are set directly, and then keys are pressed frame by frame. Each helper waits on a
 * screen field rather than a fixed frame count. The tests check costs, the save on leaving, the
 * billing prompts on a shortage and the cap of 99. The tests share the game and run in no fixed
 * order, so each one sets the levels and money it relies on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The weapon shop (screen 13) as the campaign's city menu opens it. */
public class EnhanceTest {
    /**
     * Shared by every test and filled once in toCampaign, so a level or purse left by one test is
     * what the next finds unless it sets its own.
     */
    static Game game;
    static CampaignScreen campaign;
    static EnhanceScreen forge;

    @BeforeClass
    public static void toCampaign() throws Exception {
        game = Game.start();
        game.toTitleMenu();
        game.newGame();
        campaign = game.manager.campaignScreen;
        forge = game.manager.enhanceScreen;
    }

    /** Sets the money and gems, opens the shop as the city menu does and picks the weapon. */
    static void open(int gold, int gems) {
        // setCoins is given the difference, so the gold ends at exactly gold: with 300 held,
        // open(1000, 10) adds 700.
        campaign.setCoins(gold - campaign.getGold());
        game.manager.shopScreen.setGems(gems);
        game.manager.setScreen(13, 0);
        game.stepUntil("weapon shop loaded", 200, new Game.Condition() {
            public boolean holds() { return game.screen() == forge && game.loaded(); }
        });
        game.press(Game.FIRE);
    }

    /** Forges what is chosen: the arm's forge action, then the upgraded one. */
    static void forgeIt() {
        game.press(Game.FIRE);
        // The wait ends once the screen's state drops below 7, taken here as the end of the forge
        // animation; otherwise it fails after 200 frames.
        game.stepUntil("the forging ends", 200, new Game.Condition() {
            public boolean holds() { return Game.getInt(forge, "state") < 7; }
        });
    }

    /** Up or down switches between weapon and armour; the arm's switch action plays out. */
    static void switchSlot() {
        game.press(Game.DOWN);
        game.stepUntil("the arm switches", 200, new Game.Condition() {
            public boolean holds() { return ((Actor) Game.get(forge, "armSprite")).posX != 3; }
        });
    }

    static int gems() {
        return game.manager.shopScreen.gems;
    }

    @Test
    public void forgesWeaponAndArmourThenSavesOnBack() {
        forge.weaponLevel = 10;
        forge.armorLevel = 25;
        open(1000, 10);
        forgeIt(); // weapon 10 -> 11: 110 gold, 2 gems
        assertEquals(11, forge.weaponLevel);
        // The gold cost is ten times the new level: 11 × 10 = 110 leaves 890, then 26 × 10 = 260
        // leaves 630; the gems go 10 − 2 = 8, then 8 − 3 = 5.
        assertEquals(890, campaign.getGold());
        assertEquals(8, gems());
        switchSlot();
        forgeIt(); // armour 25 -> 26: 260 gold, 3 gems
        assertEquals(26, forge.armorLevel);
        assertEquals(11, forge.weaponLevel);
        assertEquals(630, campaign.getGold());
        assertEquals(5, gems());

        game.press(Game.RIGHT_SOFT);
        game.stepUntil("back on the campaign", 200, new Game.Condition() {
            public boolean holds() { return game.screen() == campaign && game.loaded(); }
        });
        // A fresh RmsStorage reads record 1 back from the store, so these values come from what
        // leaving wrote, not from the screens' fields.
        SaveData saved = (SaveData) new RmsStorage("RMS_STR", new SaveData()).loadRecord(1);
        assertEquals(11, saved.weaponLevel);
        assertEquals(26, saved.armorLevel);
        assertEquals(630, saved.gold);
        assertEquals(5, saved.gems);
    }

    @Test
    public void shortagesOpenPrompts4And5() throws Exception {
        forge.weaponLevel = 10;
        forge.armorLevel = 10;
        open(1000, 1); // 2 gems needed: the first pick already shows the shortage
        game.fireAnswered();
        assertEquals(Constants.promoTexts[4], RequestHelper.lastOffer);
        assertEquals(10, forge.weaponLevel);
        assertEquals(1000, campaign.getGold());
        assertEquals(1, gems());
        // A paid gem prompt raises both weapon and armour by one and takes no gold.
        game.firePaid();
        assertEquals(11, forge.weaponLevel);
        assertEquals(11, forge.armorLevel);
        assertEquals(1000, campaign.getGold());

        // No gold but ten gems leaves gold as the only shortage, so the armour pick opens prompt 3
        // rather than 4.
        campaign.setCoins(-campaign.getGold());
        game.manager.shopScreen.setGems(10);
        switchSlot(); // the costs are checked again on the armour
        game.fireAnswered();
        assertEquals(Constants.promoTexts[3], RequestHelper.lastOffer);
        assertEquals(0, campaign.getGold());
        assertEquals(11, forge.armorLevel);
        game.firePaid();
        assertEquals(20000, campaign.getGold());
        forgeIt();
        assertEquals(12, forge.armorLevel);
    }

    @Test
    public void levelStopsAt99() {
        forge.weaponLevel = 98;
        open(5000, 20);
        forgeIt();
        assertEquals(99, forge.weaponLevel);
        int gold = campaign.getGold();
        // At 99 a further forge changes neither the level nor the gold; 98 → 99 took 990.
        forgeIt();
        assertEquals(99, forge.weaponLevel);
        assertEquals(gold, campaign.getGold());
    }

    /** UpgradeScreen, the same shop from another version: its first fire shows cap or shortage. */
    @Test
    public void upgradeScreensFirstFireKeepsTheCapAndTheShortage() {
        UpgradeScreen shop = new UpgradeScreen(game.manager);
        // The loaders run by hand in the order 0, 4, 3, and onMilestone3 runs again before the
        // second fire; update() then handles the key set in GameConstants.currentKey.
        shop.onMilestone0();
        shop.onMilestone4();
        shop.weaponLevel = 99;
        shop.onMilestone3();
        GameConstants.currentKey = Game.FIRE;
        shop.update();
        assertEquals("weapon at the cap", 6, Game.getInt(shop, "state"));

        shop.weaponLevel = 10;
        campaign.setCoins(-campaign.getGold());
        game.manager.shopScreen.setGems(10);
        shop.onMilestone3();
        GameConstants.currentKey = Game.FIRE;
        shop.update();
        assertEquals("short of gold", 2, Game.getInt(shop, "state"));
    }
}
