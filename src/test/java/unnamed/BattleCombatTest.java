package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Attacking (5) with combos through the first held city of the tutorial battle: soldiers and the
 * general fall, their drops are picked up, reinforcements come until the city is cleared and its
 * exits open. Then a chest is opened.
 */
public class BattleCombatTest extends BattleTest {
    @Test
    public void attacksClearTheCityAndItsDropsArePickedUp() {
        reachFirstBattle();
        intoCombat();
        walkOut();
        final int city = BattleScreen.cityIndex;
        intoCombat();
        fight(100, new Game.Condition() {
            public boolean holds() {
                return BattleUnit.comboCount >= 3;
            }
        });
        assertTrue("hits within 3 s of each other chain into a combo", BattleUnit.maxCombo >= 3);
        int level = hero().level;
        int exp = hero().exp;
        fight(3000, new Game.Condition() {
            public boolean holds() {
                return TileMap.linkEnabled;
            }
        });
        assertTrue("the city is cleared: its exits open", TileMap.linkEnabled && BattleScreen.cityIndex == city);
        assertTrue("the general fell", Enemy.generalsKilled >= 1);
        assertTrue("soldiers fell", Enemy.soldiersKilled > 0);
        intoCombat();
        // the loot lying around flies to the hero once he comes near (120 px)
        for (int i = 0; i < 600; i++) {
            Particle drop = null;
            for (int d = 0; d < battle.drops.size(); d++) {
                Particle p = (Particle) battle.drops.elementAt(d);
                if (!inExit(p.posX, p.posY)) {
                    drop = p;
                }
            }
            if (drop == null) {
                break;
            } else if (!drop.landed || ResourceLoader.distance(drop.posX, drop.posY, hero().posX, hero().posY) <= 100) {
                game.step();
            } else if (Math.abs(drop.posX - hero().posX) > Math.abs(drop.posY - hero().posY)) {
                game.press(drop.posX > hero().posX ? '6' : '4');
            } else {
                game.press(drop.posY > hero().posY ? '8' : '2');
            }
        }
        assertTrue("gold drops were picked up", BattleScreen.gold > 0);
        assertTrue("experience drops were picked up", hero().level > level || hero().exp > exp);
        assertTrue("the city counts as captured", BattleScreen.captured[city]);

        // A chest, as a fallen enemy leaves one now and then: hit it and it opens on a sword or armour.
        final int loot = BattleScreen.swordCount + BattleScreen.armorCount;
        final Enemy chest = new Enemy(10, null, battle.pathFinder);
        chest.sprite.advance(11, 1);
        chest.setPosition(hero().posX, hero().posY - 16);
        chest.setHp(1);
        battle.map.actors.add(chest);
        battle.chests.addElement(chest);
        fight(100, new Game.Condition() {
            public boolean holds() {
                return chest.getHealth() == 4;
            }
        });
        assertEquals("the chest opened", 4, chest.getHealth());
        game.stepUntil("its treasure is picked up", 100, new Game.Condition() {
            public boolean holds() {
                return BattleScreen.swordCount + BattleScreen.armorCount > loot;
            }
        });
    }
}
