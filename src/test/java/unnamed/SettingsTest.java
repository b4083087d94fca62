package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The record store "SMS": the paid genuine-version flags, written when a check is paid and read
 * back when the campaign is entered from the title.
 */
public class SettingsTest {
    @Test
    public void aPaidCheckIsRememberedAcrossAContinue() throws Exception {
        final Game game = Game.start();
        final SoundSettings title = game.manager.titleScreen;
        final CampaignScreen campaign = game.manager.campaignScreen;
        Game.Condition menu = new Game.Condition() {
            public boolean holds() {
                if (Game.getInt(title, "state") == 1) {
                    game.press(Game.RIGHT_SOFT);
                }
                return game.screen() == title && game.loaded() && Game.getInt(title, "state") == 3;
            }
        };
        game.stepUntil("the menu", 300, menu);
        game.press(Game.FIRE);
        game.stepUntil("the campaign after the story", 200, new Game.Condition() {
            public boolean holds() {
                if (game.screen() != campaign && game.loaded()) {
                    game.press(Game.RIGHT_SOFT);
                }
                return game.screen() == campaign && game.loaded();
            }
        });

        // unpaid: nothing is granted and nothing is written
        int gold = campaign.getGold();
        game.manager.startChapter(2, 2);
        game.awaitAnswer();
        assertTrue(game.manager.handleAction());
        assertFalse(CampaignScreen.debugMode);
        assertEquals(gold, campaign.getGold());
        assertEquals(0, RecordStore.openRecordStore("SMS", true).getNumRecords());

        // paid: the flag is set, 10000 funds are added, and the record holds the flag
        RequestHelper.paid = true;
        game.manager.startChapter(1, 4);
        game.awaitAnswer();
        assertTrue(game.manager.handleAction());
        assertTrue(CampaignScreen.cityTipsEnabled);
        assertEquals(gold + 10000, campaign.getGold());
        assertEquals(1, RecordStore.openRecordStore("SMS", true).getNumRecords());

        // as after a restart: the flag is gone until the title's continue reads the record
        CampaignScreen.cityTipsEnabled = false;
        game.manager.setScreen(1, 0);
        game.stepUntil("the title", 100, menu);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertTrue(CampaignScreen.cityTipsEnabled);
        assertFalse(CampaignScreen.debugMode);
    }
}
