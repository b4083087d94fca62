/*
 * Drives the item shop, screen 12, in one game started once for the class. Buying is done with key
 * presses, and the screen's cursor and state fields are read. Row 0 adds a gem, while rows 1 and 5
 * add an item to the cart. That cart travels, as the same object, onto the unit of a started
 * battle. The tests share the game and run in no fixed order, so each one sets its own gold and
 * counts the cart relative to its start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The item shop (screen 12) as the campaign's city menu opens it. */
public class ShopTest {
    static Game game;
    static CampaignScreen campaign;
    static ShopScreen shop;

    @BeforeClass
    public static void toCampaign() throws Exception {
        game = Game.start();
        game.toTitleMenu();
        game.newGame();
        campaign = game.manager.campaignScreen;
        shop = game.manager.shopScreen;
    }

    /** Opens the shop as the city menu does, passes the greeting and puts the cursor on row `row`. */
    static void openShopAt(int row) {
        game.manager.setScreen(12, 0);
        game.stepUntil("shop loaded", 200, new Game.Condition() {
            public boolean holds() { return game.screen() == shop && game.loaded(); }
        });
        game.press(Game.FIRE);
        // Six UP presses come first, meant to bring the cursor to row 0 wherever the last visit
        // left it, then row DOWN presses: row 5 takes 6 UPs and 5 DOWNs, and the assert checks
        // where it ended.
        for (int i = 0; i < 6 + row; i++) { // the cursor stays where the last visit left it
            game.press(i < 6 ? Game.UP : Game.DOWN);
            game.step();
        }
        assertEquals(row, Game.getInt(shop, "selected"));
    }

    /** Buys what the cursor is on: the cursor's buy animation, then the item's flight. */
    static void buy() {
        game.press(Game.FIRE);
        game.stepUntil("the purchase ends", 200, new Game.Condition() {
            // The purchase counts as over once the state is neither 4 nor 5; a refused purchase
            // that never enters them ends the wait at once.
            public boolean holds() { return Game.getInt(shop, "state") != 4 && Game.getInt(shop, "state") != 5; }
        });
    }

    @Test
    public void buysGemsAndItemsCarriesThemIntoBattleAndSavesOnBack() throws Exception {
        campaign.setCoins(5000);
        shop.setGems(0);
        shop.cart.removeAllElements();
        int gold = campaign.getGold();
        int gems = shop.gems;
        openShopAt(0);
        buy(); // 强化宝石 3000: the gem count
        assertEquals(gems + 1, shop.gems);
        assertEquals(gold - 3000, campaign.getGold());
        game.press(Game.DOWN);
        game.step();
        buy(); // 仙桃 100: into the cart
        buy(); // once only
        assertEquals(1, shop.cart.size());
        assertEquals(7, ((Artifact) shop.cart.elementAt(0)).getItemId());
        // 3000 for the gem and 100 for the item make 3100; the repeated buy charged nothing and
        // added nothing.
        assertEquals(gold - 3100, campaign.getGold());

        game.press(Game.RIGHT_SOFT);
        game.stepUntil("back on the campaign", 200, new Game.Condition() {
            public boolean holds() { return game.screen() == campaign && game.loaded(); }
        });
        SaveData saved = (SaveData) new RmsStorage("RMS_STR", new SaveData()).loadRecord(1);
        assertEquals(gold - 3100, saved.gold);
        assertEquals(gems + 1, saved.gems);
        assertEquals(7, saved.cartItems[0]);

        // The campaign's attack on an enemy city (CampaignScreen action 4), then its startBattle(0).
        City[] cities = (City[]) Game.get(campaign, "cities");
        int own = -1, enemy = -1;
        for (int i = 0; i < cities.length; i++) {
            // Leaves own as the last city of faction 0 and enemy as the last city of any other
            // owner, the pair the campaign's attack would set.
            if (cities[i].getOwner() == 0) own = i; else enemy = i;
        }
        Game.set(campaign, "targetCity", enemy);
        Game.set(campaign, "attackerCity", own);
        game.manager.startBattle(0);
        // assertSame checks identity: the battle unit's attachments is the shop's cart object
        // itself.
        assertSame(shop.cart, game.manager.battleScreen.currentUnit().attachments);
    }

    @Test
    public void tooLittleGoldOpensTheFundsPrompt() throws Exception {
        campaign.setCoins(-campaign.getGold());
        int cart = shop.cart.size();
        openShopAt(5); // 时间机器 500
        game.fireAnswered();
        assertEquals(Constants.promoTexts[3], RequestHelper.lastOffer);
        assertEquals(0, campaign.getGold());
        assertEquals(cart, shop.cart.size());

        game.firePaid();
        // Paid, the prompt brings the empty purse to 20000; the item at 500 then leaves 19500 and
        // one more cart entry.
        assertEquals(20000, campaign.getGold());
        buy();
        assertEquals(19500, campaign.getGold());
        assertEquals(cart + 1, shop.cart.size());
    }

    @Test
    public void gemCountStopsAt99() {
        campaign.setCoins(9000);
        shop.setGems(98);
        openShopAt(0);
        buy();
        // The first buy takes the count from 98 to 99; at 99 a further buy adds no gem and takes
        // no gold.
        assertEquals(99, shop.gems);
        int gold = campaign.getGold();
        buy();
        assertEquals(99, shop.gems);
        assertEquals(gold, campaign.getGold());
    }
}
