/*
 * Runs the campaign map screen: cities held in units, a link table between them, per-group
 * formations, HUD actors and a cursor. Cursor hit-tests lock onto a city (activeIndex).
 * resolveShot subtracts damage from the target city (activeSlot) and moves phase to 2.
 * rebuildPaths then turns the links into sprite paths built by computePath and splitSegments. A
 * counter-based timer paces these steps, and saveState/loadState persist five kinds of record
 * through one RmsStorage, keyed by record id.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class CampaignScreen implements Lifecycle {

  private GameManager app;

  public static int screenWidth;

  public static int mapHeight;

  private Random random;

  private Board board;

  /**
   * Cities are addressed by array index everywhere: activeIndex, activeSlot, defenderIndex and the
   * entries of cityLinks all refer to positions in this array.
   */
  private City[] units;

  /**
   * cityLinks[i] lists the indices of cities linked to city i.
   */
  private int[][] cityLinks;

  private boolean[] sideFlags = {false, false, false, false};

  private int[] groupValues = {2, 2, 2, 2};

  /**
   * Indexed by group number (activeGroup, getKind values); formation 0 also carries the player's
   * coins.
   */
  private Faction[] formations;

  private int activeGroup;

  /**
   * -1 means no city is locked under the cursor.
   */
  private int activeIndex = -1;

  private int frameCounter = 0;

  /**
   * Timer target in hundredths; setTimerTarget multiplies by 100 and each tick adds 100.
   */
  private int pendingIndex = 0;

  private int[] armyTypes;

  private int armyIndex = 0;

  private int level = 1;

  private int frame = 0;

  private int bonus = 0;

  private int combo = 0;

  private Image[] mapTiles;

  private Image coinIcon;

  private Image backImage;

  private Image cursorImage;

  private Image pathImage;

  private Actor buttonA;

  private Actor actionPanel;

  private Actor buttonC;

  private Actor bannerPanel;

  private Actor buttonE;

  private Point cursor;

  private int lastTick;

  private boolean dragging;

  /**
   * One sprite path per source city, rebuilt by rebuildPaths; messageCount holds the longest path
   * length.
   */
  private Vector[] messageQueues;

  private boolean messagesActive;

  private int messageTick = 0;

  private int messageCount = 0;

  private PingPongSprite dialog;

  private int barWidth;

  private int barHeight;

  public int phase;

  private int selectedItem;

  private int activeSlot = -1;

  private int defenderIndex = -1;

  private int bonusA = 0;

  private boolean autoAttack = false;

  private boolean inputLocked;

  private int resultDelay = -1;

  private int action = 0;

  private RmsStorage saveStore;

  private SaveData messageBox;

  private SaveData3 saveBoard;

  private FlagsRecord saveShooters;

  private SaveData2 menu;

  private BooleanFlags saveFlags;

  public boolean[] featureFlags = {false, false, false, false, false, false, false, false, false, false, false, false, false};

  public int counterAllowed;

  public int bribeCount;

  public int bestLevel;

  private int delayFrames;

  private boolean delayActive;

  private boolean[] achievements = {false, false, false, false, false, false, false, false, false, false, false, false, false};

  private int filterMode;

  private boolean[] colorsOwned = {false, false, false, false, false, false};

  /**
   * All five record types share this store name and are told apart only by record id 1 to 5.
   */
  private String storeKey = "RMS_STR";

  private void setBoardFlags(boolean arg0, boolean arg1) {
    buttonA.visible = arg0;
    buttonA.flipped = arg1;
  }

  /**
   * Box test with touching edges counted as overlap: the city spans 28x28 around its
   * population/area point and the cursor spans 10x8 from (x-5, y-8). With a city at (100,100) the
   * city box ends at 114, so a cursor at x=120 (left edge 115) misses.
   */
  private boolean overlapsCursor(int arg0) {
    int i = units[arg0].getPopulation() - 14;
    int j = units[arg0].getArea() - 14;
    int left = cursor.x - 5;
    int top = cursor.y - 8;
    if(i + 28 >= left && j + 28 >= top && left + 10 >= i && top + 8 >= j)
      return true;
    else
      return false;
  }

  /**
   * With a target of n, tickTimer reports completion on the n-th call; setTimerTarget(5) finishes
   * on the fifth tick.
   */
  private void setTimerTarget(int arg0) {
    frameCounter = 0;
    pendingIndex = arg0 * 100;
  }

  /**
   * Returns true only on the call that reaches the target; later calls return false until the
   * timer is reset, and a target of 0 never fires.
   */
  private boolean tickTimer() {
    if(frameCounter < pendingIndex) {
      frameCounter += 100;
      if(frameCounter >= pendingIndex)
        return true;
    }
    return false;
  }

  /**
   * Also completes early while GameConstants.isStateE() holds, but only if the target is not yet
   * reached, and clears held keys on the completing tick.
   */
  private boolean tickTimerOrEnd() {
    if(frameCounter < pendingIndex) {
      frameCounter += 100;
      if(frameCounter >= pendingIndex || GameConstants.isStateE()) {
        GameScreen.clearKeys();
        return true;
      }
    }
    return false;
  }

  /**
   * With nothing locked, snaps to the lowest-index city under the cursor and returns at once, so
   * at most one city is locked; once locked, the cursor stays glued to that city.
   */
  private void updateAim() {
    if(activeIndex == -1) {
      for(int i = 0; i < units.length; i++)
        if(overlapsCursor(i)) {
          activeIndex = i;
          cursor.setPosition(units[activeIndex].getPopulation(), units[activeIndex].getArea());
          buttonC.visible = true;
          buttonC.setPosition(0, 1);
          setBoardFlags(true, true);
          Camera.getInstance().updateCamera();
          return;
        }

    } else {
      cursor.setPosition(units[activeIndex].getPopulation(), units[activeIndex].getArea());
    }
  }

  /**
   * Arms a five-tick timer and drops the lock only if the cursor has moved off the locked city.
   */
  private void releaseAim() {
    setTimerTarget(5);
    buttonA.setPosition(1, 1);
    if(activeIndex != -1 && !overlapsCursor(activeIndex)) {
      activeIndex = -1;
      buttonC.visible = false;
    }
    Camera.getInstance().updateCamera();
  }

  /**
   * Only group 0 gets an army list; for kind 0 it depends on size index, and any size index other
   * than 0 or 1 keeps the previous armyTypes. For other kinds the default pick is index 1, or
   * index 2 when the locked city has name index 11 and filterMode is 0.
   */
  private void updateShotType(int arg0) {
    armyIndex = 0;
    cursor.setPosition(44 + armyIndex * 30, Layout.hudY);
    if(activeGroup != 0)
      return;
    if(units[arg0].getKind() == 0) {
      if(units[arg0].getSizeIndex() == 0)
        armyTypes = (new int[] {
          0, 2, 3, 5
        });
      else
      if(units[arg0].getSizeIndex() == 1)
        armyTypes = (new int[] {
          1, 2, 4, 6
        });
    } else {
      armyTypes = (new int[] {
        7, 8, 9
      });
      if(units[activeIndex].getNameIndex() == 11 && filterMode == 0)
        armyIndex = 2;
      else
        armyIndex = 1;
      cursor.setPosition(29 + Layout.levelYOffsets[armyIndex], Layout.hudY);
    }
  }

  private void setPointerMode(boolean arg0) {
    dragging = arg0;
    if(dragging)
      cursor.setPosition(20, Layout.hintY);
    else
      cursor.setPosition(160, Layout.hintY);
  }

  public final int getWidth2() {
    return barWidth;
  }

  /**
   * Clamps to 204..303: 150 becomes 204 and 400 becomes 303.
   */
  private void setWidth(int arg0) {
    if(arg0 < 204)
      arg0 = 204;
    else
    if(arg0 > 303)
      arg0 = 303;
    barWidth = arg0;
  }

  public final int getHeight() {
    return barHeight;
  }

  private void setHeight(int arg0) {
    // Values above 12 wrap to 1; everything else, including 0 and negatives, is kept.
    if(arg0 > 12)
      arg0 = 1;
    barHeight = arg0;
  }

  public final int getCoins() {
    return formations[0].getPoints();
  }

  public final void setCoins(int arg0) {
    formations[0].setBalance(arg0);
  }

  public final void resetCoins() {
    setCoins(20000);
  }

  /**
   * Indices 12, 14, 4 and 2 are refused unless colorsOwned entries 0, 1, 2 and 4 are set; for
   * example, 12 with colorsOwned[0] false is false whatever the links. Otherwise the city must be
   * linked from some member of the active formation and not already of the active group's kind.
   */
  private boolean isColorAvailable(int arg0) {
    if(arg0 == 12 && !colorsOwned[0])
      return false;
    if(arg0 == 14 && !colorsOwned[1])
      return false;
    if(arg0 == 4 && !colorsOwned[2])
      return false;
    if(arg0 == 2 && !colorsOwned[4])
      return false;
    int i = formations[activeGroup].getMemberCount();
    for(int j = 0; j < i; j++) {
      City city = formations[activeGroup].getMember(j);
      for(int k = 0; k < cityLinks[city.getNameIndex()].length; k++)
        if(cityLinks[city.getNameIndex()][k] == arg0 && units[cityLinks[city.getNameIndex()][k]].getKind() != activeGroup)
          return true;

    }

    return false;
  }

  public final void setFrozen(boolean arg0) {
    autoAttack = arg0;
  }

  public final void setCurrentCost(int arg0) {
    bonusA = arg0;
  }

  private void resolveShot() {
    // Stage 3 skips damage entirely: panels are swapped for the banner, a 10002-frame delay is
    // armed and phase jumps to 10.
    if(BattleScreen.stageId == 3) {
      actionPanel.visible = false;
      buttonC.visible = false;
      setBoardFlags(false, false);
      bannerPanel.visible = true;
      bannerPanel.setPosition(0, 1);
      delayActive = true;
      delayFrames = 10002;
      phase = 10;
      return;
    }
    // For a kind 0 target the first matching case wins: turns passed gives 0, a dead current hero
    // gives 500, a zero countdown gives 100, otherwise 300. Other targets take the cost set
    // through setCurrentCost.
    if(units[activeSlot].getKind() == 0) {
      if(Enemy.turnsPassed > 0)
        action = 0;
      else
      if(BattleScreen.instance.heroes[BattleScreen.instance.heroIndex].hp <= 0)
        action = 500;
      else
      if(BattleScreen.countdown == 0)
        action = 100;
      else
        action = 300;
    } else {
      action = bonusA;
    }
    // In this case 10000 extra is subtracted, so an action of 300 lowers capacity by 10300.
    if(counterAllowed == 3 && bribeCount == 1)
      units[activeSlot].addCapacity(-action - 10000);
    else
      units[activeSlot].addCapacity(-action);
    if(filterMode == 2 && !colorsOwned[filterMode] && units[activeSlot].getNameIndex() == 14 && units[activeSlot].getKind() == 2 && units[activeSlot].getCapacity() <= 0 && units[defenderIndex].getKind() == 0) {
      // hand every other city of group 2 over and restart the scan
      for(int j = 0; j < formations[2].getMemberCount(); j++)
        if(formations[2].getMember(j).getNameIndex() != 14) {
          City city = formations[2].getMember(j);
          city.setKind((byte)4);
          formations[2].removeMember(city);
          // Setting j to -1 makes the loop step restart at index 0 after each removal, because
          // removing a member shifts the ones after it.
          j = -1;
        }

    }
    // Every non-stage-3 shot ends in phase 2, with the result shown after a 10-step delay.
    resultDelay = 10;
    phase = 2;
    buttonC.visible = false;
    actionPanel.visible = true;
    actionPanel.setPosition(13, 1);
    setBoardFlags(true, true);
  }

  /**
   * Walks formations cyclically from arg0+1 and stops before wrapping back to activeGroup,
   * returning the first one whose isActive is false, or -1. With four formations, activeGroup 0
   * and arg0 0, it checks 1, 2 and 3.
   */
  private int nextActiveSlot(int arg0) {
    int i = -1;
    for(int j = (arg0 + 1) % formations.length; activeGroup != j; j = (j + 1) % formations.length)
      if(!formations[j].isActive()) {
        i = j;
        break;
      }

    return i;
  }

  /**
   * Gives 2+2n capped at 8: 0 gives 2, 1 gives 4, and 3 or more gives 8.
   */
  private static int getSpeedFor(int arg0) {
    int i;
    if((i = 2 + arg0 * 2) > 8)
      i = 8;
    return i;
  }

  private void rebuildPaths() {
    messagesActive = true;
    if(messageQueues != null) {
      for(int i = 0; i < messageQueues.length; i++)
        messageQueues[i] = null;

      messageQueues = null;
    }
    messageTick = 0;
    messageCount = 0;
    // When input is locked and group 0 acts, every linked city of group 0 gets its own path to the
    // target. The defender is drawn at random from them, so at least one such neighbour must
    // exist, because the pick takes a modulo by their count.
    if(inputLocked) {
      if(activeGroup == 0) {
        Vector vector = new Vector();
        for(int j = 0; j < cityLinks[activeSlot].length; j++) {
          int k = cityLinks[activeSlot][j];
          if(units[k].getKind() == activeGroup)
            vector.addElement(new Integer(k));
        }

        messageQueues = new Vector[vector.size()];
        for(int l = 0; l < messageQueues.length; l++) {
          messageQueues[l] = new Vector(3, 2);
          computePath(((Integer)vector.elementAt(l)).intValue(), activeSlot, messageQueues[l]);
          if(messageQueues[l].size() > messageCount)
            messageCount = messageQueues[l].size();
        }

        defenderIndex = ((Integer)vector.elementAt(Math.abs(random.nextInt()) % vector.size())).intValue();
      } else {
        // Other groups draw a single path from the already chosen defenderIndex.
        messageQueues = new Vector[1];
        messageQueues[0] = new Vector(3, 2);
        computePath(defenderIndex, activeSlot, messageQueues[0]);
        messageCount = messageQueues[0].size();
      }
    } else {
      // Without locked input the queue is a single cursor sprite on the target, and the dialog
      // sprite is created only once.
      PingPongSprite pingpongsprite = new PingPongSprite(cursorImage, units[activeSlot].getPopulation(), units[activeSlot].getArea());
      messageQueues = new Vector[1];
      messageQueues[0] = new Vector(3, 2);
      messageQueues[0].addElement(pingpongsprite);
      messageCount = messageQueues[0].size();
      if(dialog == null)
        dialog = new PingPongSprite(cursorImage, 88, Layout.footerBottomY);
    }
  }

  private void computePath(int arg0, int arg1, Vector arg2) {
    int i = units[arg0].getPopulation();
    int j = units[arg0].getArea();
    int k = units[arg1].getPopulation();
    int l = units[arg1].getArea();
    // Squared distance with each axis scaled by 100, so the square root below is 100 times the
    // pixel distance.
    long l1 = 100 * (i - k) * 100 * (i - k) + 100 * (j - l) * (100 * (j - l));
    // integer square root of the squared, scaled distance
    long l2 = 0L;
    // Bit-by-bit integer square root. For dx=30 and dy=40, l1 is 25,000,000, l2 ends at 5000, and
    // i1 rounds to (5000+50)/100 = 50.
    for(long l3 = 0x4000000000000000L; l3 > 0L; l3 >>= 2) {
      if(l1 >= l2 + l3) {
        l1 -= l2 + l3;
        l2 = (l2 >> 1) + l3;
      } else {
        l2 >>= 1;
      }
    }

    int i1;
    // Short hops of 22 or less use exactly three sprites: start, midpoint and end.
    if((i1 = (int)(l2 + 50L) / 100) <= 22) {
      arg2.addElement(new PingPongSprite(pathImage, i, j));
      arg2.addElement(new PingPongSprite(pathImage, i + (k - i) / 2, j + (l - j) / 2));
      arg2.addElement(new PingPongSprite(pathImage, k, l));
      return;
    }
    // Vertical line: the first remainder steps are one pixel longer, so the steps cover the
    // distance exactly. For dy=-47, splitSegments gives {9,5,2}, so there are two steps of 10 and
    // three of 9 upward, six sprites in all.
    if(i == k) {
      int k1;
      int ai[] = splitSegments(k1 = l - j);
      int i2 = ai[0];
      int i3 = ai[1];
      int l3 = ai[2];
      for(int k3 = 0; k3 <= i3; k3++) {
        arg2.addElement(new PingPongSprite(pathImage, i, j));
        if(k3 < l3)
          j += (i2 + 1) * ((k1 <= 0) ? -1 : 1);
        else
          j += i2 * ((k1 <= 0) ? -1 : 1);
      }

    } else
    if(j == l) {
      int j1;
      int ai1[] = splitSegments(j1 = k - i);
      int j2 = ai1[0];
      int j3 = ai1[1];
      int i4 = ai1[2];
      for(int l4 = 0; l4 <= j3; l4++) {
        arg2.addElement(new PingPongSprite(pathImage, i, j));
        if(l4 < i4)
          i += (j2 + 1) * ((j1 <= 0) ? -1 : 1);
        else
          i += j2 * ((j1 <= 0) ? -1 : 1);
      }

    } else {
      // Diagonal: the sprite count comes from splitting the straight-line length, while step sizes
      // come from the longer axis. The other coordinate is recomputed from the line through both
      // endpoints; the divisor is never zero because this branch has i != k and j != l.
      int ai2[] = splitSegments(i1);
      int k4 = ai2[1];
      int dy = absValue(l - j);
      int dx = absValue(k - i);
      // step along the longer axis and derive the other coordinate from the line
      boolean flag = dy < dx;
      int k2;
      int j4;
      if(flag) {
        k2 = dx / k4;
        j4 = dx % k4;
      } else {
        k2 = dy / k4;
        j4 = dy % k4;
      }
      int i5 = i;
      int j5 = j;
      for(int k5 = 0; k5 <= k4; k5++) {
        arg2.addElement(new PingPongSprite(pathImage, i5, j5));
        if(flag) {
          if(k5 < j4)
            i5 += (k2 + 1) * ((k - i <= 0) ? -1 : 1);
          else
            i5 += k2 * ((k - i <= 0) ? -1 : 1);
          j5 = ((i5 - i) * (l - j) + j * (k - i)) / (k - i);
        } else {
          if(k5 < j4)
            j5 += (k2 + 1) * ((l - j <= 0) ? -1 : 1);
          else
            j5 += k2 * ((l - j <= 0) ? -1 : 1);
          i5 = ((j5 - j) * (k - i) + i * (l - j)) / (l - j);
        }
      }

    }
  }

  private static int absValue(int arg0) {
    if(arg0 < 0)
      arg0 = -arg0;
    return arg0;
  }

  /**
   * Tries step lengths 9 to 12 and keeps the first whose quotient exceeds the remainder, falling
   * back to 12; it returns {step length, step count, remainder}. For 47 that is {9,5,2}, for 50 it
   * is {10,5,0}, and for 5 it is {12,0,5}.
   */
  private int[] splitSegments(int arg0) {
    int i = absValue(arg0);
    int j = 0;
    int k = 0;
    int l = 0;
    for(int i1 = 9; i1 <= 12; i1++) {
      l = i1;
      j = i / l;
      k = i % l;
      if(j > k)
        break;
    }

    return (new int[] {
      l, j, k
    });
  }

  /**
   * Each id writes a fresh snapshot under the record number equal to that id; ids other than 1 to
   * 5 do nothing. The store is created on first use with whichever record type comes first.
   */
  public final void saveState(int arg0) {
    if(arg0 == 1) {
      messageBox = new SaveData();
      messageBox.year = formations[0].getPoints();
      messageBox.month = formations[0].getRank();
      messageBox.lives = barHeight;
      messageBox.bestScore = barWidth;
      messageBox.health = app.mapScreen.day;
      ShopScreen shopscreen = app.mapScreen;
      // Four cart slots, with -1 for positions past the cart's end; a two-item cart saves as [id,
      // id, -1, -1].
      int ai[] = new int[4];
      for(int j = 0; j < ai.length; j++)
        if(j + 1 > shopscreen.cart.size())
          ai[j] = -1;
        else
          ai[j] = ((Artifact)shopscreen.cart.elementAt(j)).getItemId();

      int ai1[] = ai;
      messageBox.slots = ai1;
      messageBox.hour = app.playerData.weaponLevel;
      messageBox.day = app.playerData.armorLevel;
      messageBox.score = level;
      messageBox.coins = frame;
      messageBox.stage = bonus;
      messageBox.level = combo;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, messageBox);
      saveStore.saveRecord(messageBox, 1);
    } else
    if(arg0 == 2) {
      saveBoard = new SaveData3();
      // Three values per city: kind, capacity and getCapacityOrIncome, restored by loadState
      // through setKind, setCapacity and setIncome.
      int ai2[][] = new int[units.length][3];
      for(int k = 0; k < ai2.length; k++) {
        ai2[k][0] = units[k].getKind();
        ai2[k][1] = units[k].getCapacity();
        ai2[k][2] = units[k].getCapacityOrIncome();
      }

      saveBoard.cityStates = ai2;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, saveBoard);
      saveStore.saveRecord(saveBoard, 2);
    } else
    if(arg0 == 3) {
      saveShooters = new FlagsRecord();
      boolean aflag[] = new boolean[formations.length];
      for(int l = 0; l < aflag.length; l++)
        aflag[l] = formations[l].isActive();

      saveShooters.flags = aflag;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, saveShooters);
      saveStore.saveRecord(saveShooters, 3);
    } else
    if(arg0 == 4) {
      menu = new SaveData2();
      menu.progress = counterAllowed;
      menu.day = bribeCount;
      menu.money = bestLevel;
      menu.army = delayFrames;
      // The arrays are stored by reference, so the record shares the live achievements and
      // colorsOwned arrays.
      menu.flags = achievements;
      menu.turnCount = filterMode;
      menu.options = colorsOwned;
      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, menu);
      saveStore.saveRecord(menu, 4);
    } else
    if(arg0 == 5) {
      saveFlags = new BooleanFlags();
      for(int i1 = 0; i1 < featureFlags.length; i1++)
        saveFlags.flags[i1] = featureFlags[i1];

      if(saveStore == null)
        saveStore = new RmsStorage(storeKey, saveFlags);
      saveStore.saveRecord(saveFlags, 5);
    }
  }

  private boolean loadState(int arg0) {
    // Returns true only when the record exists and was applied; a missing record or unknown id
    // gives false. The store is rebuilt on each call with the record type being read.
    saveStore = null;
    if(arg0 == 1) {
      messageBox = new SaveData();
      saveStore = new RmsStorage(storeKey, messageBox);
      messageBox = (SaveData)saveStore.loadRecord(1);
      if(messageBox != null) {
        formations[0].setPoints(messageBox.year);
        formations[0].setRank(messageBox.month);
        // Restored through setHeight and setWidth, so stored values pass the same wrap and clamp
        // again.
        setHeight(messageBox.lives);
        setWidth(messageBox.bestScore);
        app.mapScreen.setDay(messageBox.health);
        app.mapScreen.loadCart(messageBox.slots);
        app.playerData.armorLevel = messageBox.day;
        app.playerData.weaponLevel = messageBox.hour;
        level = messageBox.score;
        frame = messageBox.coins;
        bonus = messageBox.stage;
        combo = messageBox.level;
        return true;
      }
    } else
    if(arg0 == 2) {
      saveBoard = new SaveData3();
      saveStore = new RmsStorage(storeKey, saveBoard);
      saveBoard = (SaveData3)saveStore.loadRecord(2);
      if(saveBoard != null) {
        int ai[][] = saveBoard.cityStates;
        // Walks the saved array, so it must not hold more entries than units.
        for(int j = 0; j < ai.length; j++) {
          units[j].setKind((byte)ai[j][0]);
          units[j].setCapacity(ai[j][1]);
          units[j].setIncome(ai[j][2]);
        }

        return true;
      }
    } else
    if(arg0 == 3) {
      saveShooters = new FlagsRecord();
      saveStore = new RmsStorage(storeKey, saveShooters);
      saveShooters = (FlagsRecord)saveStore.loadRecord(3);
      if(saveShooters != null) {
        for(int k = 0; k < formations.length; k++)
          formations[k].setActive(saveShooters.flags[k]);

        return true;
      }
    } else
    if(arg0 == 4) {
      menu = new SaveData2();
      saveStore = new RmsStorage(storeKey, menu);
      menu = (SaveData2)saveStore.loadRecord(4);
      if(menu != null) {
        counterAllowed = menu.progress;
        bestLevel = menu.money;
        delayFrames = menu.army;
        bribeCount = menu.day;
        // These arrays replace the fields outright, unlike featureFlags, which is copied element
        // by element into its existing 13-slot array.
        achievements = menu.flags;
        filterMode = menu.turnCount;
        colorsOwned = menu.options;
        return true;
      }
    } else
    if(arg0 == 5) {
      saveFlags = new BooleanFlags();
      saveStore = new RmsStorage(storeKey, saveFlags);
      saveFlags = (BooleanFlags)saveStore.loadRecord(5);
      if(saveFlags != null) {
        for(int l = 0; l < featureFlags.length; l++)
          featureFlags[l] = saveFlags.flags[l];

        return true;
      }
    }
    return false;
  }
}
