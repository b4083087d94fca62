package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;

/**
 * Reaching a battle as a player does: the title, a new game, the prologue skipped, then fire through
 * the campaign's tutorial rows until the campaign starts the first battle (kind 0, the tutorial, whose
 * hero cannot fall and carries the tutorial's items). Later battles are started as the campaign starts
 * them, from its phase 6: startBattle(kind), then setScreen(2, 0).
 */
public abstract class BattleTest {
    static Game game;
    static BattleScreen battle;
    static CampaignScreen campaign;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Game.start();
        battle = game.manager.battleScreen;
        campaign = game.manager.campaignScreen;
    }

    /** Ends on the first frame of the tutorial battle, which opens on the story dialog (state 5). */
    static void reachFirstBattle() {
        game.toTitleMenu();
        game.newGame();
        for (int i = 0; i < 300 && !(game.screen() instanceof BattleScreen); i++) {
            game.press(Game.FIRE);
            game.step(5);
        }
        assertTrue("the campaign starts the tutorial battle", game.screen() instanceof BattleScreen);
    }

    /** Pages the story dialog and closes the tips until the battle runs (state 1, no tip open). */
    static void intoCombat() {
        game.step(2);
        for (int i = 0; i < 200 && (battle.state != 1 || BattleScreen.dialogOpen); i++) {
            game.press(Game.FIRE);
            game.step(2);
        }
        assertTrue("the battle runs", battle.state == 1 && !BattleScreen.dialogOpen);
    }

    /**
     * A battle after the tutorial: the story rows done (dialogRow 3, so the hero can fall) and no
     * items bought, started by the campaign (still in phase 6 from the tutorial) with the given kind.
     */
    static void startBattle(int kind) {
        reachFirstBattle();
        campaign.dialogRow = 3;
        campaign.scriptStep = 0;
        game.manager.shopScreen.cart.removeAllElements();
        game.manager.startBattle(kind);
        game.manager.setScreen(2, 0);
        intoCombat();
    }

    static Player2 hero() {
        return battle.currentUnit();
    }

    /** Holds the key down until the condition holds (at most the given frames). */
    static void hold(int key, int frames, Game.Condition until) {
        game.manager.keyPressed(key);
        for (int i = 0; i < frames && !until.holds(); i++) {
            game.step();
        }
        game.manager.keyReleased(key);
    }

    /**
     * Plays the fight: attacks (5) whenever the hero can and an enemy stands within reach, otherwise
     * walks toward the nearest one (chests and the falling are left alone: the exits open when the
     * last one has fallen, and a hero walking into one then would leave the city); closes any tip
     * that opens. Runs until the condition holds.
     */
    static void fight(int frames, Game.Condition until) {
        for (int i = 0; i < frames && !until.holds(); i++) {
            Player2 hero = hero();
            MoveableBlock near = null;
            for (MoveableBlock a = battle.map.actors.head; a != null; a = a.next) {
                boolean enemy = a.initialStep == 3 && a.level != 10 && a.isActive();
                enemy &= a instanceof BattleUnit && ((BattleUnit) a).getHealth() > 0;
                if (enemy && (near == null || a.distanceTo(hero) < near.distanceTo(hero))) {
                    near = a;
                }
            }
            if (BattleScreen.dialogOpen) {
                game.press(Game.FIRE);
            } else if (!hero.isReadyToAct()) {
                game.step();
            } else if (near == null || near.distanceTo(hero) <= 32) {
                game.press('5');
            } else if (Math.abs(near.posX - hero.posX) > Math.abs(near.posY - hero.posY)) {
                game.press(near.posX > hero.posX ? '6' : '4');
            } else {
                game.press(near.posY > hero.posY ? '8' : '2');
            }
        }
    }

    /** Near one of the current city's exits (which the hero must not walk into unasked). */
    static boolean inExit(int x, int y) {
        int[][] exits = battle.getExits(BattleScreen.cityIndex);
        for (int i = 0; i < exits.length; i++) {
            if (x > exits[i][1] - 32 && x < exits[i][1] + exits[i][3] + 32 && y > exits[i][2] - 32
                    && y < exits[i][2] + exits[i][4] + 32) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks to the current city's first exit and out through it, facing the way out as the exit
     * needs; ends when another city has been loaded.
     */
    static void walkOut() {
        final int city = BattleScreen.cityIndex;
        int[] exit = battle.getExits(city)[0];
        final int x = exit[1] + exit[3] / 2;
        final int y = exit[2] + exit[4] / 2;
        Game.Condition left = new Game.Condition() {
            public boolean holds() {
                return BattleScreen.cityIndex != city;
            }
        };
        if (exit[0] < 2) {
            hold(hero().posX < x ? Game.RIGHT : Game.LEFT, 300, new Game.Condition() {
                public boolean holds() {
                    return Math.abs(hero().posX - x) < 8;
                }
            });
            hold(exit[0] == 0 ? Game.UP : Game.DOWN, 300, left);
        } else {
            hold(hero().posY < y ? Game.DOWN : Game.UP, 300, new Game.Condition() {
                public boolean holds() {
                    return Math.abs(hero().posY - y) < 8;
                }
            });
            hold(exit[0] == 2 ? Game.LEFT : Game.RIGHT, 300, left);
        }
        assertTrue("the exit leads to another city", left.holds());
    }

    /** Steps frames for at least the given real time (the battle's clock runs on real seconds). */
    static void stepFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            game.step();
            Thread.sleep(20L);
        }
    }

    /** The battle has ended: the end panel shows (within a frame or two). */
    static void endPanel() {
        game.stepUntil("the end panel", 5, new Game.Condition() {
            public boolean holds() {
                return battle.state == 3;
            }
        });
    }

    /** Steps through the end panel until the campaign map is back. */
    static void untilCampaign() {
        game.stepUntil("the campaign map after the end panel", 600, new Game.Condition() {
            public boolean holds() {
                return game.screen() instanceof CampaignScreen;
            }
        });
    }
}
