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
        final CampaignScreen campaign = game.manager.campaignScreen;
        game.toTitleMenu();
        game.newGame();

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
        game.toTitleMenu();
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertTrue(CampaignScreen.cityTipsEnabled);
        assertFalse(CampaignScreen.debugMode);
    }
}
