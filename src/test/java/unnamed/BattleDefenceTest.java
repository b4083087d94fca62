package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The city's defence (城防): with it worn down to nothing, the next city captured takes the city: the
 * exits shut, and ten seconds later the battle ends through the end panel back to the campaign map.
 * A depot (军粮库) taken while its tip shows is counted once.
 */
public class BattleDefenceTest extends BattleTest {
    @Test
    public void aCaptureWithTheDefenceDownTakesTheCity() {
        reachFirstBattle();
        intoCombat();
        assertTrue("the first city counts as captured", BattleScreen.captured[0]);
        BattleScreen.defense = 40; // worn down by catapults and earlier captures
        walkOut();
        final int city = BattleScreen.cityIndex;
        ((FrameTable[]) game.get(battle, "cityLayouts"))[BattleScreen.cityIds[city]].type = 3;
        campaign.tipsShown[7] = false;
        int depots = BattleScreen.depotsTaken;
        fight(3000, new Game.Condition() {
            public boolean holds() {
                return BattleScreen.captured[city];
            }
        });
        assertTrue("the city is cleared and captured", BattleScreen.captured[city]);
        assertEquals("the depot counts once", depots + 1, BattleScreen.depotsTaken);
        assertTrue("the city is taken", battle.timeOut);
        assertFalse("the exits shut", TileMap.linkEnabled);
        assertEquals(0, BattleScreen.defense);
        assertTrue(((ActorInfo) battle.notices.elementAt(0)).text.indexOf("\u8be5\u57ce\u5df2\u88ab\u653b\u4e0b") >= 0);
        for (int i = 0; i < 100 && BattleScreen.dialogOpen; i++) { // the depot's tip
            game.press(Game.FIRE);
        }
        battle.stageStartTime -= 10001; // ten seconds pass
        endPanel();
        untilCampaign();
    }
}
