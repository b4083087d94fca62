/*
 * Runs one enemy unit in battle, and through static counters runs wave spawning for the whole
 * battle. type comes from unitId minus 2, and level (set by setLevelFromHp) scales health and
 * attack. updateAi revives inactive regular units while spawning is on, attacks when the current
 * unit is in range, and otherwise walks. takeHit turns a player's hit into damage and a floating
 * number. finishDeath updates the kill counters and remaining, and once a leader is down and no
 * enemy is active it opens map links. setDifficulty and setSpawnLimit feed the limits that both
 * methods compare against.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends BattleUnit implements EnemyTable
{
  private byte type;
  private int level;
  private int hp;
  private int[] currentStats;
  private int attackPower;
  private int defensePower;
  public static int difficulty;
  private static int spawnLimit;
  private static int remaining;
  public static int spawned;
  public static boolean leaderDown;
  public static byte commandersKilled;
  public static byte generalsKilled;
  public static int soldiersKilled;
  private Random random;
  public static boolean spawning;

  public Enemy(int unitId, MoveableBlock mapRef, PathFinder path)
  {
    super(unitId, null, path);
    type = 0;
    level = 0;
    hp = 0;
    currentStats = null;
    attackPower = 0;
    defensePower = 0; 
    random = new Random();
        
    updateSize();
    setPosition(100, 100);
    setMode(1);
    setStep(4); //设置步进
    initialStep = 3;
    // The byte cast keeps only unitIds 2..12, giving types 0..10. Any other id prints a stack
    // trace and leaves type at 0.
    if ((byte)(unitId - 2) >= 0 && (byte)(unitId - 2) <= 10)
      this.type = ((byte)(unitId - 2));
    else
      (new Exception("敌人类型设置错误~~")).printStackTrace();
    // level is still 0 here, so a new enemy starts with the level-0 maximum: 1500 scaled by its
    // type's health percentage.
    setHp(getMaxHealth());
  }

  /**
   * Sets remaining and spawned to n. updateAi stops reviving once remaining reaches difficulty
   * again or spawned reaches spawnLimit.
   */
  public static void setDifficulty(int n) {
    difficulty = n;
    remaining = n;
    spawned = difficulty;
  }

  public static void setSpawnLimit(int max) {
    spawnLimit = max;
  }

  /**
   * level is value divided by ten, capped at 100. For example 735 gives 73, and 5000 gives 100.
   */
  public final void setLevelFromHp(int value) {
    level = (value / 10);
    level = level > 100 ? 100 : level;
  }

  /**
   * Values outside 0..500000 print a stack trace and leave both hp and the inherited health
   * unchanged; otherwise the two are kept equal.
   */
  public final void setHp(int hp) {
    if (hp > 500000 || hp < 0) {
      (new Exception("敌人的HP超出范围！")).printStackTrace();
      return;
    }
    this.hp = hp;
    health = this.hp;
  }

  public final byte getEnemyType() {
    return type;
  }

  public final int getEnemyLevel() {
    return level;
  }

  public final int getHealth() {
    return hp;
  }

  /**
   * Example for level 25: 1250 + 5*250 + 2*1000 = 4500, plus 1500 gives 6000, then multiplied by
   * enemyParams[type][2] percent.
   */
  public final int getMaxHealth() {
    return (1500 + (level * 50 + level / 5 * 250 + level / 10 * 1000))
        * enemyParams[type][2] / 100;
  }

  public final int[] getStats()
  {
    currentStats = enemyStats[type];

    return currentStats;
  }

  /**
   * Example: level 0 gives 5 + 0 + 1000/100 = 15, and level 10 gives 5 + 10 + 1000/200 = 20.
   */
  public final int computeAttack() {
    return 5 + level + 1000 / (level * level + 100);
  }
  public final byte getDropWaves() {
    return (byte)enemyParams[type][3];
  }

  public final int getAttackRange() {
    return enemyParams[type][5];
  }

  public final byte getAttackType() {
    // nextInt() % length can be negative, so Math.abs is needed to give a valid index into this
    // type's attack patterns.
    byte type = (byte)Math.abs(random.nextInt() % attackPatterns[this.type].length);
    return attackPatterns[this.type][type];
  }

  public final void drawLabel(Graphics g)
  {
    // The name comes from the inherited super.level minus 2, while the number shown is this
    // class's own level field. Anchor 17 centres the text horizontally at its top edge.
    String nameLabel = enemyNames[(super.level - 2)];
    String name = nameLabel + level + "级";
    g.setColor(0xf5e29f);
    GraphicsUtil.drawText(g, name, GameConstants.screenWidth >> 1, 5, 17);
  }

  public final void update()
  {
    super.update();
  }
  public final void finishDeath()
  {
    state = 0; // 恢复空闲状态
    active = false;
    // Types above 5 are special units; types 11 and 12 count as generals killed, while the others
    // kill every active enemy.
    if (super.level > 5)
    {
      leaderDown = true;
      // Each special kill sets leaderDown, which also blocks any further spawning in the else
      // branch below.
      if ((super.level == 11) || (super.level == 12)) {
        ++generalsKilled;
      } else {
        ++commandersKilled;
        for (int i = 0; i < BattleScreen.instance.enemies.length; i++) {
          Enemy selUnit = BattleScreen.instance.enemies[i];
          if (selUnit.active) {
            selUnit.setHp(0);
            selUnit.setAction(47);
            queueEffect(selUnit, Effect.TYPE_ALT);
          }
        }
        // Tooltip 9 is shown at most once per campaign, and only when no other dialog is open.
        if ((!BattleScreen.instance.game.campaignScreen.tipsShown[9]) && (!BattleScreen.dialogOpen)) {
          BattleScreen.dialogOpen = true;
          BattleScreen.instance.game.campaignScreen.tipsShown[9] = true;
          BattleScreen.instance.setupTooltip(9);
        }
      }
    }
    else {
      soldiersKilled = (soldiersKilled + 1);
      // remaining is lowered but never below 0. Spawning turns on when it reaches 0, spawns are
      // left and no leader has fallen.
      remaining = (--remaining < 0 ? 0 : remaining);
      if ((remaining <= 0) && (spawned < spawnLimit) && (!leaderDown)) {
        spawning = true;
      }
    }
    // In a special city each death lowers remaining once more, so a regular soldier's death counts
    // twice there.
    if (BattleScreen.isSpecialCity()) {
      remaining = (--remaining < 0 ? 0 : remaining);
    }

    // After a leader falls, remaining is reset to the count of active enemies. Only when that
    // count is 0 does the map link open and the stage timer restart.
    if ((leaderDown) && (remaining == 0)) {
      int aliveCount = 0;
      for (int i = 0; i < BattleScreen.instance.enemies.length; i++) {
        Enemy enemy = BattleScreen.instance.enemies[i];
        if (enemy.active)
          aliveCount++;
      }
      remaining = aliveCount;
      if (aliveCount == 0) {
        TileMap.linkEnabled = true;
        BattleScreen.instance.stageStartTime = System.currentTimeMillis();
      }
    }
  }

  public final boolean isReadyToAct() {
    if (state == 0)
      return true;
    return false;
  }

  public final void updateAi(TileMap map)
  {
    // Units with super.level 10 never act.
    if (super.level == 10) return;
    if (spawning) {
      // Each call revives only this unit, and only if it is inactive and a regular type
      // (super.level at most 5).
      if ((!active) && (super.level <= 5)) {
        active = true;
        path = null;
        int[][] cm = BattleScreen.instance.getExits(BattleScreen.cityIndex);
        // 按当前剩余数轮流选择出生区域
        int area = remaining % cm.length;

        setPosition(ResourceLoader.randomRange(cm[area][1], cm[area][1] + cm[area][3]),
            ResourceLoader.randomRange(cm[area][2], cm[area][2] + cm[area][4]));
        isDisabled = false;
        setHp(getMaxHealth());
        setAction(0);
        // Example: with difficulty 5, once remaining has dropped to 0, five revivals bring it back
        // to 5 and switch spawning off.
        remaining += 1;
        spawned = (spawned + 1);
        if ((remaining >= difficulty) || (spawned >= spawnLimit)) {
          spawning = false;
        }

      }

    }

    // Range is measured to the current unit. The unit turns only once its current animation has
    // finished, and attacks only when idle.
    if (super.distanceTo(BattleScreen.instance.currentUnit()) <= getAttackRange()) {
      if (sprite.isFinished()) {
        turnTo(pickDirection(target));
      }
      if (isReadyToAct()) nextAttack();
    }
    else if (isCommandable()) {
      // An enemy that walks outside the map is killed with action 47, then the base AI still runs.
      if ((posX < 0) || (posX > map.widthPx) || (posY < 0) || (posY > map.heightPx)) 
      { setHp(0); setAction(47); } super.updateAi(map);
    }
  }

  public final boolean isCommandable() {
    // Movement needs the idle state and at least 12 action points.
    if ((state == 0) && (actionPoints >= 12))
      return true;
    return false;
  }

  public final void takeHit(BattleUnit attacker)
  {
    //得到玩家
    Player2 player = (Player2)attacker;
    int value = 0;
    value += ((player).level / 2 + (player).weaponLevel);
    // Example: player level 20, weapon 3, enemy level 30 gives 10 + 3 - 30, so hitRate 83. It is
    // clamped to 50..150.
    int hitRate = 100 + (value - level);
    hitRate = hitRate > 150 ? 150 : hitRate;
    hitRate = hitRate < 50 ? 50 : hitRate;
    //玩家等级除以2+玩家技能
    int bonus = 0;
    // Item id 9 among the attachments adds 50 to the hit rate; the break stops at the first match.
    for (int i = 0; i < player.attachments.size(); i++) {
      int itemId;
      if ((itemId = ((Artifact)player.attachments.elementAt(i)).getItemId()) == 9) {
        bonus = 50;
        break;
      }
    }

    // resist is the type's column 0 when the player's Actor2 level is 0, and column 1 otherwise.
    if (((Actor2) player).level == 0) {
      attackPower = enemyParams[type][0];
      value = attackPower;
    } else {
      defensePower = enemyParams[type][1];
      value = defensePower;
    }
  //等于原素类型攻和防的其中一个
    int resist = value;
    value = 0;

    // States 1 to 28 take upgradeCosts[state-1]. State 29 takes the last entry and 30 takes 99999;
    // << binds looser than +, so those two double the whole sum. Each sword adds 5 percent. Any
    // other state leaves value 0.
    if (((player).state >= 1) && ((player).state < 29)) {
    	//技能强化1-28级
      (player).setAttackPower(player.upgradeCosts[((player).state - 1)]);
      value = (player).attackPower + 5 * BattleScreen.swordCount * (player).attackPower / 100;
    } else if ((player).state == 29) {
      (player).setAttackPower(player.upgradeCosts[(player).upgradeCosts.length - 1]);
      value = ((player).attackPower + 5 * BattleScreen.swordCount * (player).attackPower / 100 << 1);
    } else if ((player).state == 30) {
      (player).setAttackPower(99999);
      value = ((player).attackPower + 5 * BattleScreen.swordCount * (player).attackPower / 100 << 1);
    }

    //造成多少伤害
    value = (int) ((long) value * (100 + (player).weaponLevel) / 10 * (hitRate + bonus - resist) * ResourceLoader.randomRange(90, 110) / 100000);
    
    //伤害小于10时取10加随机数
    value = value < 10 ? 10 + ResourceLoader.random(3) : value;
    // HP never drops below 0, and every hit awards 20 musou.
    setHp(hp - value < 0 ? 0 : hp - value);
    player.addMusou(20);
    
    //决定数字出现位置
    int offset = (value + "").length() * NumberSprite.digitWidth / 2;

    NumberSprite effect = new NumberSprite(getCenterX() 
        + offset - cameraX, getY() 
        - height - cameraY, (byte)0, value);
    BattleScreen.instance.damageTexts.addElement(effect);
  }

  static
  {
    // Battle counters start at zero with spawning off, until setDifficulty and setSpawnLimit run.
    difficulty = 0;

    spawnLimit = 0;
    remaining = difficulty;
    spawned = difficulty;
    leaderDown = false;
    commandersKilled = 0;
    generalsKilled = 0;
    soldiersKilled = 0; 

    spawning = false;
  }
}
