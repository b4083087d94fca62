/*
 * Player battle unit with its own level, health, musou gauge, experience and gear levels. Its
 * setters check ranges and print a stack trace instead of throwing. Max health and the experience
 * needed are recomputed on every call, so setExperience can pass through several level-ups, each
 * one refilling health. The constructor seeds health from a stats record in a player .bin file.
 * checkCollision turns the unit toward an enemy and starts an attack. takeHit turns an enemy's
 * stats and levels into damage, shows the damage as a floating number and adds musou.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Player2 extends BattleUnit {
    private int storedLevel;
    /**
     * Record read by loadStats; its value at index 1 sets the starting health.
     */
    private IntArrayRecord stats;
    public int level = 1;
    public int hp = 0;
    /**
     * Capped at 10000 by setMusou; no lower bound is applied.
     */
    public int musou = 0;
    public int attackPower = 0;
    public int exp = 0;
    private int cachedExpNeeded = 0;
    public byte weaponLevel = 0;
    public byte armorLevel = 0;

    public final int[] upgradeCosts = {200, 200, 200, 200, 200, 200, 300, 300, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 400, 400, 400, 400};
    /**
     * Overwritten by every getMaxHealth call; setHp uses the last stored value while the dialog
     * row is 1 or 2.
     */
    private int maxHp = 6000;
    public Vector attachments = new Vector();

    public final void setHeroLevel(int value) {
        if (value > 99 || value <= 0) {
            new Exception("\u7b49\u7ea7\u8bbe\u7f6e\u9519\u8bef\uff0c\u8d85\u51fa99\u6216\u4f4e\u4e8e1").printStackTrace();
            return;
        }
        this.level = value;
    }

    /**
     * While the campaign dialog row is 1 or 2, value is ignored and hp takes the stored maxHp. The
     * result is then clamped to 0..getMaxHealth() and copied into the base health field. For
     * example, with a max of 1000, an input of 1200 gives 1000.
     */
    public final void setHp(int value) {
        if (BattleScreen.instance.game.campaignScreen.dialogRow == 1 || BattleScreen.instance.game.campaignScreen.dialogRow == 2) {
            this.hp = this.maxHp;
        } else {
            this.hp = value;
        }
        this.hp = this.hp > 0 ? this.hp : 0;
        this.hp = this.hp > (getMaxHealth()) ? getMaxHealth() : this.hp;
        this.health = this.hp;
    }

    public final void addMusou(int val) {
        setMusou(this.musou + val);
    }

    public final void setMusou(int val) {
        this.musou = val;
        if (this.musou > 10000) {
            this.musou = 10000;
        }
    }

    public final void setAttackPower(int power) {
        if (power > 99999 || power < 10) {
            new Exception("\u653b\u51fb\u529b\u8bbe\u7f6e\u8d85\u51fa\u8303\u56f4").printStackTrace();
            return;
        }
        this.attackPower = power;
    }

    /**
     * Each level-up subtracts the current requirement and recurses. For example, at level 1 a
     * value of 250 meets the need of 102, so the level becomes 2 and the recursion runs with 148.
     * Level 2 needs 108, so the level becomes 3 with 40 left. The final clamps keep exp within
     * 0..9999.
     */
    public final void setExperience(int value) {
        this.exp = value;
        while (this.exp >= computeExpNeeded()) {
            int levelUpPrice = computeExpNeeded();
            setHeroLevel(this.level + 1);
            this.levelUpPending = true;
            setHp(getMaxHealth());
            setExperience(this.exp - levelUpPrice);
            if (this.level <= 10) {
                BattleScreen.instance.notices.addElement(new ActorInfo("\u5347\u7ea7\u4e86\uff01\u6700\u5927\u751f\u547d\u503c+10\uff0c\u653b\u51fb\u529b+1\uff0c\u6309\u53f3\u8f6f\u952e\u53ef\u67e5\u770b\u4eba\u7269\u5c5e\u6027", 7));
            }
        }
        this.exp = this.exp > 9999 ? 9999 : this.exp;
        this.exp = this.exp < 0 ? 0 : this.exp;
    }

    public final void setWeaponLevel(byte val) {
        System.out.println(new StringBuffer().append("weaponLv = ").append(val).toString());
        if (val > 99 || val < 1) {
            new Exception("\u6b66\u5668\u7b49\u7ea7\u8bbe\u7f6e\u8d85\u51fa\u8303\u56f4").printStackTrace();
            return;
        }
        this.weaponLevel = val;
    }

    public final void setArmorLevel(byte level) {
        System.out.println(new StringBuffer().append("armorLv = ").append(level).toString());
        if (level > 99 || level < 1) {
            new Exception("\u9632\u5177\u7b49\u7ea7\u8bbe\u7f6e\u8d85\u51fa\u8303\u56f4").printStackTrace();
            return;
        }
        this.armorLevel = level;
    }

    public final int getHealth() {
        return this.hp;
    }

    /**
     * Stores its result in maxHp as a side effect. For example, level 5 with armorLevel 3 and
     * armorCount 2 gives 970 + 60 + 50 + 20 = 1100.
     */
    public final int getMaxHealth() {
        this.maxHp = 970 + (this.armorLevel * 20) + (this.level * 10) + (BattleScreen.armorCount * 10);
        return this.maxHp;
    }

    /**
     * Level 10 needs 100 + 200 = 300. Level 70 needs 9900; from level 71 (10182) the value is
     * capped at 9999.
     */
    public final int computeExpNeeded() {
        this.cachedExpNeeded = 100 + ((this.level * this.level) << 1);
        this.cachedExpNeeded = this.cachedExpNeeded > 9999 ? 9999 : this.cachedExpNeeded;
        return this.cachedExpNeeded;
    }

    public final byte getEnemyType() {
        return  0;
    }

    public final int getEnemyLevel() {
        return  0;
    }

    public final byte getAttackType() {
        return  0;
    }

    public final int getAttackRange() {
        return 0;
    }

    public final void setStep(int step) {
        super.setStep(step);
        this.moveDistance = step;
    }

    public final void reloadLevel() {
        super.reloadLevel();
    }

    public final void releaseSprites() {
        super.releaseSprites();
    }

    /**
     * loadStats(0, …) reads the first record, because targetLevel becomes -1 and no record is
     * skipped. The unit then starts in mode 0 with step 1 and an empty gauge.
     */
    public Player2(int kind, MoveableBlock anchor, PathFinder pathFinder, boolean reflectH) {
        super(kind, null, pathFinder);
        loadStats(0, true);
        setMode(0);
        this.initialStep = 1;
        setMusou(0);
    }

    /**
     * Opens "/" plus playerFiles[level] plus ".bin", where level is the base-class field. It skips
     * three UTF strings and reads storedLevel. It then skips targetLevel-1 records before reading
     * one IntArrayRecord, and sets health from that record. An IOException is caught, and health
     * keeps its value.
     */
    private void loadStats(int targetLevel, boolean snapToLevel) {
        targetLevel--;
        try {
            DataInputStream in;
            (in = ResourceLoader.openStream(new StringBuffer().append("/").append(GameConfig.playerFiles[super.level]).append(".bin").toString())).readUTF();
            in.readUTF();
            in.readUTF();
            this.storedLevel = in.readShort();
            if (-1 > this.storedLevel) {
                targetLevel = this.storedLevel;
            }
            // Skip the stat records that precede the requested level.
            for (int i = 0; i < targetLevel; i++) {
                // Each record holds statNames.length ints of 4 bytes each, so the byte count is
                // the length shifted left by 2.
                in.skip((long) (StatLabels.statNames.length << 2));
            }
            this.stats = null;
            this.stats = new IntArrayRecord();
            this.stats.readFrom(in);
            in.close();
            int statIndex = 1;
            Player2 player1 = this;
            int value = player1.stats.values[statIndex];
            if (statIndex != 0) {
                if (statIndex == 3) {
                    int v = value + player1.attackBonus[0];
                    value = v + ((v * player1.attackBonus[1]) / 100);
                } else if (statIndex == 4) {
                    int v2 = value + player1.attackBonus[0];
                    value = v2 + ((v2 * player1.attackBonus[1]) / 100);
                } else if (statIndex == 11) {
                    int v3 = value + player1.defenseBonus[0];
                    value = v3 + ((v3 * player1.defenseBonus[1]) / 100);
                }
            }
            this.health = value;
        } catch (IOException e) {
        }
    }

    /**
     * When the base check returns false and the unit is ready, it faces an enemy and starts its
     * next attack; the method returns true in every case.
     */
    public final boolean checkCollision(TileMap map) {
        if (!super.checkCollision(map)) {
            if (isReadyToAct()) {
                faceNearestEnemy(map);
                nextAttack();
            }
            return true;
        }
        return true;
    }

    /**
     * Walks the actor list from its head and turns to the first active actor with initialStep 3
     * for which pickDirection does not return -1. List order decides which actor is chosen, not
     * distance.
     */
    public final void faceNearestEnemy(TileMap map) {
        MoveableBlock actor = map.actors.head;
        while (true) {
            MoveableBlock actor2 = actor;
            if (actor2 != null) {
                MoveableBlock act = actor2;
                if (actor2.active && act.initialStep == 3) {
                    int dir = pickDirection(act);
                    if (dir != -1) {
                        turnTo(dir);
                        return;
                    }
                }
                actor = actor2.next;
            } else {
                return;
            }
        }
    }

    public final void takeHit(BattleUnit enemy) {
        // The percentage drops as the player's level and armor rise, and climbs by twice the
        // enemy's level; it is clamped to 75..125. Carrying item 10 lowers it by 25 once.
        int reduction = 100 - (this.level + this.armorLevel - (enemy.getEnemyLevel() << 1));
        if (reduction > 125) {
            reduction = 125;
        }
        if (reduction < 75) {
            reduction = 75;
        }
        int i = 0;
        while (true) {
            if (i >= this.attachments.size()) {
                break;
            } else if (((Artifact) this.attachments.elementAt(i)).getItemId() == 10) {
                reduction -= 25;
                break;
            } else {
                i++;
            }
        }
        byte attackType = enemy.subType < 1 ? (byte) 1 : enemy.subType;
        // enemy must be an Enemy because of the cast. A subType below 1 reads stat index 0. For
        // example, stat 500, armorLevel 10, reduction 100 and a roll of 100 give 500 × 95 × 100 ×
        // 100 / 1000000 = 475.
        int damage = ((((Enemy) enemy).getStats()[attackType - 1] * (100 - (this.armorLevel / 2))) * reduction) * ResourceLoader.randomRange(90, 110) / 1000000;
        int hurt = damage < 10 ? 10 + ResourceLoader.random(3) : damage;
        // Half the printed width at 18 pixels per digit, so 475 gives 3 × 18 / 2 = 27.
        int halfWidth = new StringBuffer().append(hurt).append("").toString().length() * 18 / 2;
        BattleScreen.instance.damageTexts.addElement(new NumberSprite(getCenterX() + halfWidth - this.cameraX, getY() - this.height - this.cameraY, NumberSprite.DIR, hurt));
        Player2 player1 = this;
        int mhealth = player1.getHealth() - hurt;
        player1.setHp(mhealth < 0 ? 0 : mhealth);
        // Every hit taken adds 60 to the gauge, up to its cap.
        addMusou(60);
    }
}
