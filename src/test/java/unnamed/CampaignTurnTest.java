/*
 * Three ordered tests on one game cover the end of the month and what follows it. The end-of-month
 * prompt is action 16 with 否 preselected, so endTurn moves left to 是 before confirming. rivals()
 * snapshots the owner, income and capacity of every city outside the player's side, which shows
 * that the computer acted. The tests then check the new month's income, moves and autosave, and
 * the step from December to January.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The end of the player's month (right soft, 是否结束本月战略?), the computer sides' turns, the
 * new month's income, moves and autosave, and the calendar.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTurnTest extends CampaignTest {

    static void endTurn() {
        game.press(Game.RIGHT_SOFT);
        untilPrompt();
        assertEquals(16, action());
        game.press(Game.LEFT);
        game.press(Game.FIRE);
    }

    static String rivals() {
        StringBuffer s = new StringBuffer();
        // Each city outside the player's side adds "owner/income/capacity " to the snapshot, so
        // any capture or change alters the string.
        for (int i = 0; i < 30; i++) {
            if (city(i).getOwner() != 0) {
                s.append(city(i).getOwner()).append('/').append(city(i).getIncome()).append('/')
                        .append(city(i).getCapacity()).append(' ');
            }
        }
        return s.toString();
    }

    @Test
    public void a_theEndOfMonthPromptStartsAtNo() {
        freePlay();
        game.press(Game.RIGHT_SOFT);
        untilPrompt();
        assertEquals(16, action());
        // FIRE on the preselected 否 keeps month 1 and leaves the 4 moves untouched.
        game.press(Game.FIRE);
        untilFree();
        assertEquals(1, map.getMonth());
        assertEquals(4, faction(0).getMoves());
    }

    @Test
    public void b_theComputerPlaysThenTheNewMonthPaysTheIncomeAndSaves() {
        String before = rivals();
        endTurn();
        game.stepUntil("the computer's turn", 100, () -> Game.getInt(map, "activeFaction") != 0);
        playUntil("the new month", 8000, () -> map.getMonth() == 2);
        assertTrue("the computer sides acted", !before.equals(rivals()));
        int income = 0;
        for (int i = 0; i < faction(0).getMemberCount(); i++) {
            income += faction(0).getMember(i).getIncome();
        }
        // The new month adds the sum of the player's city incomes to the 3000.
        assertEquals(3000 + income, map.getGold());
        assertEquals("moves for two cities", 4, faction(0).getMoves());
        // Message 201 reports the autosave, and the stored record matches the month and gold.
        assertEquals(201, Game.getInt(map, "messageId"));
        SaveData saved = (SaveData) new RmsStorage("RMS_STR", new SaveData()).loadRecord(1);
        assertEquals(2, saved.calendarMonth);
        assertEquals(map.getGold(), saved.gold);
    }

    @Test
    public void c_decemberIsFollowedByJanuaryOfTheNextYear() throws Exception {
        // The new month's task is closed first, up to 20 FIRE presses, so the end-of-month prompt
        // can open.
        for (int i = 0; i < 20 && !(map.phase == 0 && !eventShown()); i++) {
            game.press(Game.FIRE);
        }
        untilFree();
        // Month 12 is forced, so one end of turn rolls the calendar to month 1 and year 210.
        Game.set(map, "month", 12);
        endTurn();
        playUntil("the new year", 8000, () -> map.getMonth() == 1);
        assertEquals(210, map.getYear());
    }
}
