/*
 * Abstract battle actor built on MoveableBlock whose behaviour is a state machine on the int field
 * state, stepped once per tick by update. update plays the sprite action for the current state,
 * nudges the unit by a per-frame offset from the UnitTables movement tables, runs checkHits when
 * the sprite tick counter reads 100, and, when an animation finishes, moves to the follow-up
 * state: attack to hold, hit reaction to idle or death, death to drops. checkHits walks the map's
 * actor list, calls takeHit on opposing units whose boxes overlap this unit's, and picks each
 * victim's reaction state, guarded by isActionAllowed; queueEffect and the static combo counters
 * record the hits. Units with level below 2 use facing codes 0, 18, 36, 54 and states 1 to 31;
 * higher levels use 0, 11, 22, 33 and states 40 to 49. queueEffect places effects using the camera
 * offsets saved by the most recent draw call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for units that participate in battle.
 */
public abstract class BattleUnit extends MoveableBlock implements StatLabels, UnitTables {
    /**
     * Only initialised here; nothing in this class reads or writes it afterwards.
     */
    public boolean actionDone;
    /**
     * Step counter for the state 31 hand-over. In update, 0 plays action 72 and 1 activates the
     * current unit and plays action 73. When the animation ends the counter is incremented, and
     * once it passes 1 the unit returns to state 0 with the counter cleared.
     */
    private int subState;
    /**
     * While true and level is below 2, draw plays levelUpSprite over the unit; draw clears the
     * flag once that animation finishes.
     */
    public boolean levelUpPending;
    /**
     * Set by checkHits when this unit's hit reaches a target of level 2 to 12, other than level
     * 10. update clears it before it calls checkHits, so the flag stays true from that check until
     * the next update.
     */
    private boolean hitLanded;
    /**
     * Phase of the state 30 strike. Phase 0 plays sprite action 72 and phases 1 to 4 play badge
     * actions 0 to 3. Phase 5 plays sprite action 73, and the unit is reactivated on reaching it.
     * Each phase advances when its animation finishes.
     */
    public int siegePhase;
    /**
     * Static, so hits landed by every unit add to one shared chain.
     */
    public static int comboCount;
    /**
     * Highest comboCount seen; updateCombo raises it and nothing in this class lowers it.
     */
    public static int maxCombo;
    /**
     * System.currentTimeMillis() of the last hit counted into the chain; the window is measured
     * from here, not from the first hit.
     */
    private static long lastComboTime;
    private static long currentTime;
    /**
     * Gap in milliseconds allowed between counted hits before resetCombo may clear the chain.
     */
    private static long comboWindowMs = 3000L;

    /**
     * Starts at 12, exactly the minimum that isCommandable requires.
     */
    public int actionPoints;
    /**
     * Start of the three-hit window for targets with level below 2. checkHits stamps it only when
     * hitCount is 0.
     */
    public long firstHitTime;
    /**
     * Light hits taken inside the current window; the third hit within 3000 ms knocks the unit
     * down (state 26) and resets this to 0.
     */
    public byte hitCount;

    /** Set once the unit is found dead in a hit check; such units take no further melee hits. */
    public boolean isDisabled;
    /** Attack variant chosen when the attack starts; 0 means none. */
    public byte subType;
    /** Animation/state index. */
    public int state;
    private int wallHealth;
    /**
     * Incremented each time a finished animation in a hold state (2, 4, ..., 24) drops the unit
     * back to state 0.
     */
    private int idleTicks;

    /**
     * Value returned by getHealth here. checkHits and update compare it against 0 to decide
     * between a hit reaction and a death state.
     */
    public int health;

    /** Camera offsets from the last paint, used to place hit effects. */
    public int cameraX;
    public int cameraY;
    /**
     * Nine colours indexed by the 1 to 8 values stored in the pulse frame tables; drawRing uses
     * this table when effectPalette is 0.
     */
    private int[] palettePrimary;

    /**
     * Colour table drawRing uses when effectPalette is 1.
     */
    private int[] paletteSecondary;

    /**
     * Colour table drawRing uses for any other effectPalette. The ring started in update sets
     * effectPalette to the unit's level (8 or 9), so that ring always draws from this table.
     */
    private int[] paletteTertiary;

    /**
     * Static selector shared by all units: 1 makes drawRing read pulseFramesA and 2 makes it read
     * pulseFramesB. Only the value 1 is assigned after class initialisation.
     */
    private static int effectMode;
    /**
     * World coordinates of the ring centre; drawRing subtracts the caller's offsets from them.
     */
    private int effectX;
    private int effectY;
    private int effectPalette;
    /**
     * True while a ring is playing; drawRing clears it after the last frame row.
     */
    private boolean effectActive;
    /**
     * Row of the pulse table drawRing draws next. It starts and restarts at 1, so row 0 of either
     * table is never drawn.
     */
    private int effectFrame;

    /**
     * One row per ring frame; each entry is a palette index for one ring, innermost first.
     */
    private byte[][] pulseFramesA;

    private byte[][] pulseFramesB;

    /**
     * Two-slot arrays allocated by the constructor; this class does not read them.
     */
    public int[] attackBonus;
    public int[] defenseBonus;

    static {int[] ia = new int[]{10, 6, 6};
            // Static combo-effect selector starts at 0 until a ring effect sets it.
            effectMode = 0;
    }

    // Counts hits landed within comboWindowMs of each other.
    private static void updateCombo() {
        // An empty chain starts at 1 and stamps the time without checking the window.
        if (comboCount == 0) {
            ++comboCount;
            lastComboTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // A hit inside the window extends the chain. A later hit leaves the count unchanged
            // rather than restarting it; only resetCombo returns it to 0. Example: hits at 0, 2000
            // and 4500 ms count 1, 2, 3, because each gap (2000, 2500) is within 3000 ms.
            if (currentTime - lastComboTime <= comboWindowMs) {
                ++comboCount;
                lastComboTime = System.currentTimeMillis();
            }
        }

        if (maxCombo < comboCount) {
            maxCombo = comboCount;
        }
    }

    /**
     * Clears the chain only when more than comboWindowMs has passed since the last counted hit, so
     * it can be called every frame without ending a live combo.
     */
    public static void resetCombo() {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastComboTime > comboWindowMs) {
            comboCount = 0;
        }

    }

    /**
     * Passes kind, parent and pathFinder to MoveableBlock, then sets every per-unit field to its
     * starting value.
     */
    public BattleUnit(int kind, MoveableBlock parent, PathFinder pathFinder) {
        super(kind, parent, pathFinder);
        int[] frameSizes = new int[]{8, 8, 8, 8, 6, 6, 6, 6, 4, 4, 4, 4};
        this.actionDone = false;
        this.subState = 0;
        this.levelUpPending = false;
        this.hitLanded = false;
        this.siegePhase = 0;
        this.actionPoints = 12;
        this.firstHitTime = 0L;
        this.hitCount = 0;
        this.isDisabled = false;
        this.subType = 0;
        this.wallHealth = 100;
        this.cameraX = 0;
        this.cameraY = 0;
        // Colour tables are per-instance arrays with identical contents for every unit.
        this.palettePrimary = new int[]{0, 16383224, 16577480, 16291120, 16740376, 16262656, 13107202, 7405569, 3145740};
        this.paletteSecondary = new int[]{0, 16382910, 10877693, 2486452, 317629, 638463, 364253, 281774, 3145740};
        this.paletteTertiary = new int[]{0, 16448250, 14869218, 9737364, 9145227, 8158332, 6579300, 3684408, 1579032};
        this.effectX = 0;
        this.effectY = 0;
        this.effectPalette = 0;
        this.effectFrame = 1;
        // Row k of pulseFramesA lists palette indices k+1 to 8, so each frame draws one ring
        // fewer. Starting at row 1 gives 7 rings, then 6, and so on down to 1 ring in row 7. That
        // is 7 drawRing calls in all.
        this.pulseFramesA = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8}, {2, 3, 4, 5, 6, 7, 8}, {3, 4, 5, 6, 7, 8}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
        // pulseFramesB keeps up to five rings per row whose palette indices shift outward one step
        // per frame before thinning out.
        this.pulseFramesB = new byte[][]{{1, 2, 3, 4, 5}, {2, 3, 4, 5, 6}, {3, 4, 5, 6, 7}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
        this.attackBonus = new int[2];
        this.defenseBonus = new int[2];
        this.subState = 0;
    }

    /**
     * Sets this unit's facing from the attacker's facing code. Vertical codes map to each other: 0
     * gives 18 or 11 depending on this unit's level, and 11 or 18 gives 0. Horizontal codes map
     * across the two code sets: 22 to 54, 54 to 22, 33 to 36 and 36 to 33. Any other code leaves
     * the facing unchanged.
     */
    private void changeFacing(int direction) {
        switch (direction) {
            case 0:
                if (this.level < 2) {
                    this.setDirection(18);
                } else {
                    this.setDirection(11);
                }
                return;
            case 11:
                this.setDirection(0);
                return;
            case 18:
                this.setDirection(0);
                return;
            case 22:
                this.setDirection(54);
                return;
            case 33:
                this.setDirection(36);
                return;
            case 36:
                this.setDirection(33);
                return;
            case 54:
                this.setDirection(22);
            default:
        }
    }

    /**
     * Runs one hit pass from this unit against every other BattleUnit in tileMap.actors. A target
     * qualifies when it is active, has health of 0 or more, and has an initialStep different from
     * this unit's, with neither side using initialStep 2. Three overlap tests are tried in order:
     * type 3 (heavy), then type 2, then collidesAttack (light). Only the first one that matches
     * applies. Each hit calls takeHit, then sets a reaction state and queues an effect.
     */
    private void checkHits(TileMap tileMap) {
        NodeList nodes = tileMap.actors;
        MoveableBlock node = nodes.head;

        while (node != null) {
            if (node instanceof BattleUnit) {
                BattleUnit unit = (BattleUnit) node;
                // A target at exactly 0 health still passes this check, so a finishing blow can
                // still switch it into its death animation.
                if (!unit.equals(this) && unit.getHealth() >= 0 && unit.active && unit.initialStep != this.initialStep && unit.initialStep != 2 && this.initialStep != 2) {
                    if (this.sprite.getCurrentFrame() != null && unit.sprite.getCurrentFrame() != null) {
                        // Units with level below 2 in state 29 or 30 cannot be hit.
                        if (unit.level < 2 && unit.state == 29) {
                            node = node.next;
                            continue;
                        }

                        if (unit.level < 2 && unit.state == 30) {
                            node = node.next;
                            continue;
                        }

                        // Marks a unit that is out of health. The type 2 test and the light-hit
                        // test then skip the reaction for targets of level 2 and up.
                        if (unit.getHealth() <= 0) {
                            unit.isDisabled = true;
                        }

                        BattleUnit target = unit;
                        // Only a level 0 or 1 unit in state 30 uses the badge sprite as its hit
                        // origin. Screen centre plus the view offset turns that origin into map
                        // coordinates, matching where drawSiegeEffect draws the badge.
                        if (this.level < 2 && this.state == 30) {
                            // Catapult strike: hit test uses the badge sprite at the centre of the screen.
                            if (Animation.collidesOfType(this.badgeSprite.getCurrentFrame().getBoxes(), GameConstants.screenWidth / 2 + tileMap.viewX, GameConstants.screenHeight / 2 + tileMap.viewY, unit.sprite.getCurrentFrame().getBoxes(), unit.getCenterX(), unit.getY(), 3)) {
                                // takeHit runs before any reaction is chosen, so the getHealth
                                // checks below see whatever it changed.
                                target.takeHit(this);
                                if (target.level < 2) {
                                    // A level 0 or 1 target is knocked down (state 26) only if its
                                    // current animation may be interrupted. The effect is queued
                                    // either way.
                                    if (isActionAllowed(target)) {
                                        target.state = 26;
                                        target.changeFacing(this.getDirection());
                                    }

                                    this.queueEffect(target, Effect.TYPE_ALT);
                                } else if (target.level <= 12 && target.level != 10) {
                                    // A level 2 to 12 target other than level 10 enters state 47
                                    // if it is out of health, even when isActionAllowed would
                                    // refuse. A living target needs permission.
                                    if (target.getHealth() <= 0) {
                                        target.state = 47;
                                        target.changeFacing(this.getDirection());
                                    } else if (isActionAllowed(target)) {
                                        target.state = 47;
                                        target.changeFacing(this.getDirection());
                                    }

                                    this.queueEffect(target, Effect.TYPE_ALT);
                                    // Only hits on targets of level 2 and up mark hitLanded and
                                    // feed the combo chain.
                                    this.hitLanded = true;
                                    updateCombo();
                                } else if (target.level == 10) {
                                    // Level 10 targets get no reaction or effect, only setHp(3).
                                    target.setHp(3);
                                }
                            } else if (Animation.collidesOfType(this.badgeSprite.getCurrentFrame().getBoxes(), GameConstants.screenWidth / 2 + tileMap.viewX, GameConstants.screenHeight / 2 + tileMap.viewY, unit.sprite.getCurrentFrame().getBoxes(), unit.getCenterX(), unit.getY(), 2)) {
                                target.takeHit(this);
                                if (target.level >= 2) {
                                    if (target.level <= 12 && target.level != 10 && !target.isDisabled) {
                                        if (target.getHealth() <= 0) {
                                            target.state = 47;
                                            target.changeFacing(this.getDirection());
                                        } else if (isActionAllowed(target)) {
                                            target.state = 46;
                                            target.changeFacing(this.getDirection());
                                        }

                                        this.queueEffect(target, Effect.TYPE_ALT);
                                        this.hitLanded = true;
                                        updateCombo();
                                    } else if (target.level == 10) {
                                        target.setHp(3);
                                    }
                                }
                            } else if (Animation.collidesAttack(this.badgeSprite.getCurrentFrame().getBoxes(), GameConstants.screenWidth / 2 + tileMap.viewX, GameConstants.screenHeight / 2 + tileMap.viewY, unit.sprite.getCurrentFrame().getBoxes(), unit.getCenterX(), unit.getY())) {
                                target.takeHit(this);
                                if (target.level < 2) {
                                    // A level 0 or 1 target already out of health is knocked down
                                    // regardless of isActionAllowed.
                                    if (target.getHealth() <= 0) {
                                        target.state = 26;
                                        this.queueEffect(target, Effect.TYPE_ALT);
                                    } else {
                                        // Three light hits within 3000 ms of the first one knock
                                        // the target down. Example: hits at 0, 1000 and 2000 ms
                                        // give states 25, 25, then 26 with the count reset. If the
                                        // third hit comes at 3500 ms, the window has expired: the
                                        // target only flinches (state 25) and the count resets, so
                                        // the next hit opens a new window.
                                        if (target.hitCount == 0) {
                                            target.firstHitTime = System.currentTimeMillis();
                                        }

                                        ++target.hitCount;
                                        if (System.currentTimeMillis() - target.firstHitTime < 3000L) {
                                            if (target.hitCount >= 3) {
                                                target.state = 26;
                                                target.hitCount = 0;
                                                this.queueEffect(target, Effect.TYPE_ALT);
                                            } else {
                                                if (isActionAllowed(target)) {
                                                    target.state = 25;
                                                }

                                                this.queueEffect(target, (byte) 0);
                                            }
                                        } else {
                                            if (isActionAllowed(target)) {
                                                target.state = 25;
                                            }

                                            target.hitCount = 0;
                                            this.queueEffect(target, (byte) 0);
                                        }
                                    }

                                    // The target turns to the attacker after any light hit, even
                                    // when isActionAllowed kept its state.
                                    target.changeFacing(this.getDirection());
                                } else if (target.level <= 12 && target.level != 10 && !target.isDisabled) {
                                    if (target.getHealth() <= 0) {
                                        this.queueEffect(target, Effect.TYPE_ALT);
                                        target.state = 47;
                                        target.changeFacing(this.getDirection());
                                    } else {
                                        // This effect is queued through the target, so the
                                        // target's own stored camera offsets position it.
                                        target.queueEffect(target, (byte) 0);
                                        if (isActionAllowed(target)) {
                                            target.state = 45;
                                            target.changeFacing(this.getDirection());
                                        }
                                    }

                                    // Marks hitLanded and feeds the combo even when the target's
                                    // state was left unchanged.
                                    this.hitLanded = true;
                                    updateCombo();
                                } else if (target.level == 10) {
                                    target.setHp(3);
                                }
                            }
                        } else if (Animation.collidesOfType(this.sprite.getCurrentFrame().getBoxes(), this.getCenterX(), this.getY(), unit.sprite.getCurrentFrame().getBoxes(), unit.getCenterX(), unit.getY(), 3)) {
                            target.takeHit(this);
                            if (target.level < 2) {
                                if (isActionAllowed(target)) {
                                    target.state = 26;
                                    target.changeFacing(this.getDirection());
                                }

                                this.queueEffect(target, Effect.TYPE_ALT);
                            } else if (target.level <= 12 && target.level != 10) {
                                if (isActionAllowed(target)) {
                                    target.state = 47;
                                    target.changeFacing(this.getDirection());
                                }

                                this.queueEffect(target, Effect.TYPE_ALT);
                                this.hitLanded = true;
                                updateCombo();
                            } else if (target.level == 10) {
                                target.setHp(3);
                            }
                        } else if (Animation.collidesOfType(this.sprite.getCurrentFrame().getBoxes(), this.getCenterX(), this.getY(), unit.sprite.getCurrentFrame().getBoxes(), unit.getCenterX(), unit.getY(), 2)) {
                            // Type 2 overlap from the unit's own sprite; it affects only targets
                            // of level 2 and up.
                            target.takeHit(this);
                            if (target.level >= 2) {
                                if (target.level <= 12 && target.level != 10 && !target.isDisabled) {
                                    if (target.getHealth() <= 0) {
                                        target.state = 47;
                                        target.changeFacing(this.getDirection());
                                    } else if (isActionAllowed(target)) {
                                        target.state = 46;
                                        target.changeFacing(this.getDirection());
                                    }

                                    this.queueEffect(target, Effect.TYPE_ALT);
                                    this.hitLanded = true;
                                    updateCombo();
                                } else if (target.level == 10) {
                                    target.setHp(3);
                                }
                            }
                        } else if (Animation.collidesAttack(this.sprite.getCurrentFrame().getBoxes(), this.getCenterX(), this.getY(), unit.sprite.getCurrentFrame().getBoxes(), unit.getCenterX(), unit.getY())) {
                            // Light hit from the unit's own sprite, with the same
                            // three-hits-in-3000-ms knockdown rule for level 0 and 1 targets.
                            target.takeHit(this);
                            if (target.level < 2) {
                                if (target.getHealth() <= 0) {
                                    target.state = 26;
                                    this.queueEffect(target, Effect.TYPE_ALT);
                                } else {
                                    if (target.hitCount == 0) {
                                        target.firstHitTime = System.currentTimeMillis();
                                    }

                                    ++target.hitCount;
                                    if (System.currentTimeMillis() - target.firstHitTime < 3000L) {
                                        if (target.hitCount >= 3) {
                                            target.state = 26;
                                            target.hitCount = 0;
                                            this.queueEffect(target, Effect.TYPE_ALT);
                                        } else {
                                            if (isActionAllowed(target)) {
                                                target.state = 25;
                                            }

                                            this.queueEffect(target, (byte) 0);
                                        }
                                    } else {
                                        if (isActionAllowed(target)) {
                                            target.state = 25;
                                        }

                                        target.hitCount = 0;
                                        this.queueEffect(target, (byte) 0);
                                    }
                                }

                                target.changeFacing(this.getDirection());
                            } else if (target.level <= 12 && target.level != 10 && !target.isDisabled) {
                                if (target.getHealth() <= 0) {
                                    this.queueEffect(target, Effect.TYPE_ALT);
                                    target.state = 47;
                                    target.changeFacing(this.getDirection());
                                } else {
                                    target.queueEffect(target, (byte) 0);
                                    if (isActionAllowed(target)) {
                                        target.state = 45;
                                        target.changeFacing(this.getDirection());
                                    }
                                }

                                this.hitLanded = true;
                                updateCombo();
                            } else if (target.level == 10) {
                                target.setHp(3);
                            }
                        }

                        // Every path through the loop body moves to node.next, so the walk always
                        // reaches the end of the list.
                        node = node.next;
                        continue;
                    }

                    node = node.next;
                    continue;
                }

                node = node.next;
                continue;
            }

            node = node.next;
        }

    }

    /**
     * Decides whether a hit may replace the unit's current state. Levels 0 and 1 are protected in
     * knockdown, death and strong-attack states, and in states 25, 1, 3 and 7 until a minimum
     * frame. Levels 2 to 12 are protected in states 45 and 46, and for some levels in state 40.
     * Any level not listed, including 10, always returns true.
     */
    private static boolean isActionAllowed(BattleUnit unit) {
        switch (unit.level) {
            case 0:
            case 1:
                if (unit.state == 28 || unit.state == 26 || unit.state == 29 || unit.state == 21 || unit.state == 23 || unit.state == 17 || unit.state == 19 || unit.state == 13 || unit.state == 15 || unit.state == 9 || unit.state == 11) {
                    return false;
                }

                // The flinch (state 25) becomes interruptible from frame 4.
                if (unit.state == 25 && unit.sprite.frameIndex < 4) {
                    return false;
                }

                // Rows are levels 0 and 1. Columns give the first interruptible frame for state 1,
                // state 3 and state 7. Example: level 1 in state 3 at frame 2 checks
                // minFrames[1][1] = 3, and 2 < 3 returns false.
                int[][] minFrames = new int[][]{{3, 5, 1}, {4, 3, 13}};
                if (unit.state == 3 && unit.sprite.frameIndex < minFrames[unit.level][1]) {
                    return false;
                }

                if (unit.state == 1 && unit.sprite.frameIndex < minFrames[unit.level][0]) {
                    return false;
                }

                if (unit.state == 7 && unit.sprite.frameIndex < minFrames[unit.level][2]) {
                    return false;
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
                if (unit.state == 45) {
                    return false;
                }

                if (unit.state == 46) {
                    return false;
                }
                break;
            case 6:
            case 7:
                // Levels 6 and 7 protect attack variant 1 until frame 10 and variants 2 and 3
                // until frame 15. Other variants in state 40 stay interruptible.
                if (unit.state == 40) {
                    if (unit.subType == 1) {
                        if (unit.sprite.frameIndex < 10) {
                            return false;
                        }
                    } else if ((unit.subType == 2 || unit.subType == 3) && unit.sprite.frameIndex < 15) {
                        return false;
                    }
                }

                if (unit.state == 45) {
                    return false;
                }

                if (unit.state == 46) {
                    return false;
                }
                break;
            case 8:
            case 9:
                // Levels 8 and 9 cannot be interrupted at any frame of state 40.
                if (unit.state == 40) {
                    return false;
                }

                if (unit.state == 45) {
                    return false;
                }

                if (unit.state == 46) {
                    return false;
                }
            default:
                break;
        }

        return true;
    }

    /**
     * Builds an Effect at the unit's centre X and Y minus this unit's cameraX and cameraY from its
     * last draw, which puts it in screen coordinates. It loads the effect and appends it to
     * BattleScreen.instance.effects, so BattleScreen.instance must exist.
     */
    public final void queueEffect(BattleUnit unit, byte type) {
        Effect effect;
        (effect = new Effect(type, unit.getCenterX() - this.cameraX, unit.getY() - this.cameraY)).load();
        BattleScreen.instance.effects.addElement(effect);
    }

    /** Attack range. */
    public abstract int getAttackRange();

    /** Maximum hit points; 0 hides the health bar. */
    public abstract int getMaxHealth();

    /**
     * Returns -1 when the target is farther than getAttackRange() by distanceTo. Otherwise it
     * returns a facing code toward the target along its larger axis, using the level 0 and 1 codes
     * or the higher-level codes. Example: me at (0,0) and target at (10,30) gives 18 or 11 because
     * |dy| is larger and the target's Y is greater; a target at (30,10) gives 54 or 33.
     */
    public final int pickDirection(MoveableBlock target) {
        if (target.distanceTo(this) > this.getAttackRange()) {
            return -1;
        } else {
            MoveableBlock other = target;
            BattleUnit me = this;
            int direction = 0;
            if (me.posX < other.posX) {
                // When |dx| equals |dy| the horizontal code is chosen. With both differences 0 the
                // left branch returns 36 or 22.
                if (Math.abs(other.posX - me.posX) < Math.abs(other.posY - me.posY)) {
                    if (me.posY < other.posY) {
                        direction = me.level < 2 ? 18 : 11;
                    } else {
                        direction = 0;
                    }
                } else {
                    direction = me.level < 2 ? 54 : 33;
                }
            } else if (Math.abs(other.posX - me.posX) < Math.abs(other.posY - me.posY)) {
                if (me.posY < other.posY) {
                    direction = me.level < 2 ? 18 : 11;
                } else {
                    direction = 0;
                }
            } else {
                direction = me.level < 2 ? 36 : 22;
            }

            return direction;
        }
    }

    /**
     * True in state 0 and in every even hold state from 2 to 24. Odd attack states count only at
     * one set frame each: states 1, 3, 9, 11, 13 and 15 at frame 6, state 5 at frame 9, state 7 at
     * frame 11, states 17 and 19 at frame 14, and states 21 and 23 at frame 12.
     */
    public boolean isReadyToAct() {
        return this.state == 0 || this.state == 2 || this.state == 4 || this.state == 6 || this.state == 8 || this.state == 10 || this.state == 12 || this.state == 14 || this.state == 16 || this.state == 18 || this.state == 20 || this.state == 22 || this.state == 24 || this.state == 1 && this.sprite.frameIndex == 6 || this.state == 3 && this.sprite.frameIndex == 6 || this.state == 5 && this.sprite.frameIndex == 9 || this.state == 7 && this.sprite.frameIndex == 11 || this.state == 9 && this.sprite.frameIndex == 6 || this.state == 11 && this.sprite.frameIndex == 6 || this.state == 13 && this.sprite.frameIndex == 6 || this.state == 15 && this.sprite.frameIndex == 6 || this.state == 17 && this.sprite.frameIndex == 14 || this.state == 19 && this.sprite.frameIndex == 14 || this.state == 21 && this.sprite.frameIndex == 12 || this.state == 23 && this.sprite.frameIndex == 12;
    }

    /**
     * Final entry point that still routes through the overridable isReadyToAct.
     */
    public final boolean canAct() {
        return this.isReadyToAct();
    }

    /**
     * After the base movement step, a moving unit marks every element of map.interactives whose
     * hurt boxes overlap its own frame as touched. Every element is cast to AnimatedEffect.
     */
    public final void advance(TileMap tileMap) {
        super.advance(tileMap);
        TileMap map = tileMap;
        BattleUnit me = this;
        if (this.moving) {
            for (int i = 0; i < map.interactives.size(); ++i) {
                AnimatedEffect image = (AnimatedEffect) map.interactives.elementAt(i);
                if (Animation.collidesHurt(image.sprite.getCurrentFrame().getBoxes(), image.getCenterX(), image.getY(), me.sprite.getCurrentFrame().getBoxes(), me.getCenterX(), me.getY())) {
                    image.touched = true;
                }
            }
        }
    }

    /** Attack variant to use when an attack starts. */
    public abstract byte getAttackType();

    /** Row of the movement offset table used by this unit. */
    public abstract byte getEnemyType();

    public abstract int getEnemyLevel();

    /**
     * Level 0 and 1 chain: idle starts light attack 1 (state 1). Attack 1, its hold, or either
     * strong attack branching from it (9 to 12) leads to attack 2 (state 3). Likewise attack 2 and
     * states 13 to 16 lead to state 5, and attack 3 and states 17 to 20 lead to state 7. State 7
     * and 8 have no next step. Higher levels only start state 40 from idle, with the variant fixed
     * by getAttackType at that moment.
     */
    public final void nextAttack() {
        if (this.level < 2) {
            if (this.state == 0) {
                this.state = 1;
            } else if (this.state == 2 || this.state == 1 || this.state == 10 || this.state == 9 || this.state == 12 || this.state == 11) {
                this.state = 3;
            } else if (this.state == 4 || this.state == 3 || this.state == 14 || this.state == 13 || this.state == 16 || this.state == 15) {
                this.state = 5;
            } else if (this.state == 6 || this.state == 5 || this.state == 18 || this.state == 17 || this.state == 20 || this.state == 19) {
                this.state = 7;
            }
        } else if (this.state == 0) {
            this.state = 40;
            this.subType = this.getAttackType();
        }

    }

    /**
     * Turns a hold state into the strong attack that branches from it: 2 to 9, 10 to 11, 4 to 13,
     * 14 to 15, 6 to 17, 18 to 19, 8 to 21 and 22 to 23. Other states are left as they are,
     * whatever the level.
     */
    public final void startStrongAttack() {
        if (this.state == 2) {
            this.state = 9;
        } else if (this.state == 10) {
            this.state = 11;
        } else if (this.state == 4) {
            this.state = 13;
        } else if (this.state == 14) {
            this.state = 15;
        } else if (this.state == 6) {
            this.state = 17;
        } else if (this.state == 18) {
            this.state = 19;
        } else if (this.state == 8) {
            this.state = 21;
        } else if (this.state == 22) {
            this.state = 23;
        }

    }

    /**
     * Accepts the idle and hold states (0 and the even states 2 to 24) and requires at least 12
     * action points.
     */
    public boolean isCommandable() {
        return (this.state == 0 || this.state == 2 || this.state == 10 || this.state == 12 || this.state == 4 || this.state == 14 || this.state == 16 || this.state == 6 || this.state == 18 || this.state == 20 || this.state == 8 || this.state == 22 || this.state == 24) && this.actionPoints >= 12;
    }

    /**
     * Movement reaches MoveableBlock only when isCommandable allows it; both level branches apply
     * the same check.
     */
    public final void moveUp(TileMap tileMap, boolean step) {
        if (this.level < 2) {
            if (this.isCommandable()) {
                super.moveUp(tileMap, step);
            }
        } else if (this.isCommandable()) {
            super.moveUp(tileMap, step);
        }

    }

    public final void moveDown(TileMap tileMap, boolean step) {
        if (this.level < 2) {
            if (this.isCommandable()) {
                super.moveDown(tileMap, step);
            }
        } else if (this.isCommandable()) {
            super.moveDown(tileMap, step);
        }

    }

    public final void moveLeft(TileMap tileMap, boolean step) {
        if (this.level < 2) {
            if (this.isCommandable()) {
                super.moveLeft(tileMap, step);
            }
        } else if (this.isCommandable()) {
            super.moveLeft(tileMap, step);
        }

    }

    public final void moveRight(TileMap tileMap, boolean step) {
        if (this.level < 2) {
            if (this.isCommandable()) {
                super.moveRight(tileMap, step);
            }
        } else if (this.isCommandable()) {
            super.moveRight(tileMap, step);
        }

    }

    /**
     * Sets the state directly, with no check and without resetting the sprite frame.
     */
    public final void setAction(int state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    /** Empty hook run after some attack animations. */
    private void onStateChanged() {
    }

    /**
     * On the frame equal to dialogFrame it starts a background effect at (dialogX, dialogY). On
     * the frame equal to shakeFrame it writes the shake length and mode into GameManager's static
     * fields. Callers pass -1 for the frame of the part they do not want.
     */
    private void flashAndShake(int dialogFrame, int dialogX, int dialogY, int shakeFrame, int shakeFrames, int shakeMode, boolean flag) {
        if (this.sprite.frameIndex == dialogFrame) {
            UiHelper.startBackgroundEffect(dialogX, dialogY, true);
        }

        if (this.sprite.frameIndex == shakeFrame) {
            byte mode = (byte) shakeMode;
            GameManager.shakeFrames = shakeFrames;
            GameManager.shakeMode = mode;
        }

    }

    /**
     * Per-tick driver. It first plays the sprite action for the state, then clears hitLanded and
     * applies frame-offset movement with clamping. After that it runs the hit check on tick 100,
     * advances the siege phases, and finally handles the transition when the animation has
     * finished. Each action index is the facing code plus a table base, so facing picks among a
     * block of actions.
     */
    public final void update(TileMap tileMap) {
        switch (this.state) {
            case 0:
                super.update(tileMap);
                break;
            case 1:
                // Light attacks use action direction + attackActions[i]; their hold states use the
                // same base + 2.
                this.sprite.advance(this.direction + UnitTables.attackActions[0], 1);
                break;
            case 2:
                // A hold state is cancelled to idle as soon as the unit moves, instead of waiting
                // for its animation to finish.
                if (this.moving) {
                    this.state = 0;
                } else {
                    this.sprite.advance(this.direction + UnitTables.attackActions[0] + 2, 1);
                }
                break;
            case 3:
                this.sprite.advance(this.direction + UnitTables.attackActions[1], 1);
                break;
            case 4:
                if (this.moving) {
                    this.state = 0;
                } else {
                    this.sprite.advance(this.direction + UnitTables.attackActions[1] + 2, 1);
                }
                break;
            case 5:
                this.sprite.advance(this.direction + UnitTables.attackActions[2], 1);
                if (this.level == 0) {
                    this.onStateChanged();
                }
                break;
            case 6:
                if (this.moving) {
                    this.state = 0;
                } else {
                    this.sprite.advance(this.direction + UnitTables.attackActions[2] + 2, 1);
                }
                break;
            case 7:
                this.sprite.advance(this.direction + UnitTables.attackActions[3], 1);
                if (this.level == 1) {
                    this.onStateChanged();
                }

                if (this.level == 1 && this.sprite.frameIndex == 5) {
                    this.flashAndShake(-1, 0, -1, 5, 2, 0, true);
                }
                break;
            case 8:
                this.sprite.advance(this.direction + UnitTables.attackActions[3] + 2, 1);
                break;
            case 9:
            case 11:
                // Strong attacks use strongActions[i], with their follow-up hold states at base +
                // 1; the two branch states of each step share one animation.
                if (this.level == 0 && this.sprite.frameIndex == 1) {
                    this.flashAndShake(1, 2, -1, 1, 4, 1, true);
                } else if (this.level == 1 && this.sprite.frameIndex == 2) {
                    this.flashAndShake(2, 1, -1, 2, 2, 0, true);
                }

                this.sprite.advance(this.direction + UnitTables.strongActions[0], 1);
                break;
            case 10:
            case 12:
                this.sprite.advance(this.direction + UnitTables.strongActions[0] + 1, 1);
                break;
            case 13:
            case 15:
                if (this.level == 0) {
                    this.flashAndShake(3, 2, -1, 2, 4, 1, true);
                } else if (this.level == 1) {
                    this.flashAndShake(3, 1, -1, 3, 2, 0, true);
                }

                this.sprite.advance(this.direction + UnitTables.strongActions[1], 1);
                break;
            case 14:
            case 16:
                this.sprite.advance(this.direction + UnitTables.strongActions[1] + 1, 1);
                break;
            case 17:
            case 19:
                if (this.level == 0) {
                    // Level 0 gets only background flashes here, since the shake frame is -1.
                    // Level 1 flashes and shakes on every other frame.
                    this.flashAndShake(1, 2, -1, -1, -1, -1, true);
                    this.flashAndShake(5, 2, -1, -1, -1, -1, true);
                } else if (this.level == 1) {
                    this.flashAndShake(1, 1, -1, 1, 2, 0, true);
                    this.flashAndShake(3, 1, -1, 3, 2, 0, true);
                    this.flashAndShake(5, 1, -1, 5, 2, 0, true);
                    this.flashAndShake(7, 2, -1, 7, 2, 0, true);
                    this.flashAndShake(9, 2, -1, 9, 2, 0, true);
                }

                this.sprite.advance(this.direction + UnitTables.strongActions[2], 1);
                if (this.level == 0) {
                    this.onStateChanged();
                }
                break;
            case 18:
            case 20:
                this.sprite.advance(this.direction + UnitTables.strongActions[2] + 1, 1);
                break;
            case 21:
            case 23:
                if (this.level == 0) {
                    this.flashAndShake(3, 3, -1, 3, 4, 1, true);
                } else if (this.level == 1) {
                    this.flashAndShake(0, 10, 0, -1, -1, 1, true);
                    this.flashAndShake(-1, 0, -1, 9, 2, 0, true);
                }

                this.sprite.advance(this.direction + UnitTables.strongActions[3], 1);
                if (this.level == 1 || this.level == 0) {
                    this.onStateChanged();
                }
                break;
            case 22:
            case 24:
                this.sprite.advance(this.direction + UnitTables.strongActions[3] + 1, 1);
                break;
            case 25:
                this.sprite.advance(this.direction + 14, 1);
                break;
            case 26:
                this.sprite.advance(this.direction + 15, 1);
                break;
            case 28:
                this.sprite.advance(this.direction + 17, 1);
                break;
            case 29:
                // State 29 uses fixed action 74 whatever the facing.
                this.sprite.advance(74, 1);
                if (this.level == 0) {
                    this.flashAndShake(-1, 0, -1, 21, 2, 0, true);
                    this.onStateChanged();
                } else if (this.level == 1) {
                    this.flashAndShake(-1, 0, -1, 19, 3, 0, true);
                }
                break;
            case 30:
                // During phases 1 to 4 only the badge sprite advances; the unit's own sprite is
                // held.
                switch (this.siegePhase) {
                    case 0:
                        this.sprite.advance(72, 1);
                        break;
                    case 1:
                        this.badgeSprite.advance(0, 1);
                        break;
                    case 2:
                        this.badgeSprite.advance(1, 1);
                        break;
                    case 3:
                        this.badgeSprite.advance(2, 1);
                        break;
                    case 4:
                        this.badgeSprite.advance(3, 1);
                        break;
                    case 5:
                        this.sprite.advance(73, 1);
                }
                break;
            case 31:
                switch (this.subState) {
                    case 0:
                        this.sprite.advance(72, 1);
                        break;
                    case 1:
                        // Phase 1 activates the unit now current in BattleScreen and plays action
                        // 73.
                        Actor2 actor = BattleScreen.instance.currentUnit();
                        actor.active = true;
                        this.sprite.advance(73, 1);
                }
                break;
            case 40:
                // Variant 0 plays the base action at the facing code with no movement offset;
                // variant n plays action direction + n + 1.
                if (this.subType == 0) {
                    this.sprite.advance(this.direction, 1);
                } else {
                    // For level 9, heroIndex 0 turns an even variant into the odd one below (2 to
                    // 1, 4 to 3), and heroIndex 1 turns 1 into 2 and 3 into 4. After one tick the
                    // variant is stable, so repeating this each tick changes it only once.
                    if (this.level == 9) {
                        if (BattleScreen.instance.heroIndex == 0 && this.subType % 2 == 0 && this.subType > 0) {
                            --this.subType;
                        }

                        if (BattleScreen.instance.heroIndex == 1 && (this.subType == 1 || this.subType == 3)) {
                            ++this.subType;
                        }
                    }

                    this.sprite.advance(this.direction + 2 + this.subType - 1, 1);
                    // The && binds tighter, so active is required only for the level 9 case. On
                    // frame 1 a ring starts 20 pixels above the unit with effectPalette set to the
                    // level. fastDraw is set on the map until frame 9.
                    if (this.level == 8 && this.subType == 4 || this.level == 9 && this.subType == 5 && this.active) {
                        if (this.sprite.frameIndex == 1) {
                            int x = this.posX;
                            int y = this.getY() - 20;
                            int lv = this.level;
                            this.effectX = x;
                            this.effectY = y;
                            effectMode = 1;
                            this.effectPalette = lv;
                            this.effectActive = true;
                            this.effectFrame = 1;
                            tileMap.fastDraw = true;
                        } else if (this.sprite.frameIndex == 9) {
                            tileMap.fastDraw = false;
                        }
                    }

                    if (this.level == 4 || this.level == 5 || this.level == 9 || this.level == 12) {
                        short delay;
                        // A shot is fired on each frame of the current action whose duration entry
                        // is 0, so an action with several such frames fires several shots.
                        if (this.active && (delay = this.sprite.getCurrentAction().durations[this.sprite.frameIndex]) == 0) {
                            int targetX = 1;
                            int targetY = 1;
                            Animation shotAnimation = new Animation("/" + GameConstants.entries[this.level].name);
                            int startX;
                            int startY;
                            int shotType;
                            // Level 9 spawns its shot at the current unit's position with start
                            // and target equal. Its type is 47 + variant - 1 and its power comes
                            // from attackValues.
                            if (this.level != 4 && this.level != 5 && this.level != 12) {
                                if (this.level == 9) {
                                    startX = BattleScreen.instance.currentUnit().posX;
                                    startY = BattleScreen.instance.currentUnit().posY;
                                    shotType = 47 + (this.subType - 1);
                                    GameManager.instance.battleScreen.sprites.add(new Projectile2(startX, startY, startX, startY, Projectile2.defaultSpeed, Projectile2.attackValues[this.subType - 1], this.initialStep, 0, shotAnimation, shotType, this, 1), true);
                                }
                            } else {
                                // Levels 4, 5 and 12 aim a straight line from their position along
                                // the facing, defaultDuration * defaultSpeed away. Shot type 47 +
                                // direction / 11 maps facings 0, 11, 22, 33 to 47, 48, 49, 50.
                                switch (this.direction) {
                                    case 0:
                                        targetX = this.posX;
                                        targetY = this.posY - Projectile2.defaultDuration * Projectile2.defaultSpeed;
                                        break;
                                    case 11:
                                        targetX = this.posX;
                                        targetY = this.posY + Projectile2.defaultDuration * Projectile2.defaultSpeed;
                                        break;
                                    case 22:
                                        targetX = this.posX - Projectile2.defaultDuration * Projectile2.defaultSpeed;
                                        targetY = this.posY;
                                        break;
                                    case 33:
                                        targetX = this.posX + Projectile2.defaultDuration * Projectile2.defaultSpeed;
                                        targetY = this.posY;
                                }

                                startX = this.posX;
                                startY = this.posY;
                                shotType = 47 + this.direction / 11;
                                if (this.level == 12) {
                                    GameManager.instance.battleScreen.sprites.add(new Projectile2(startX, startY, targetX, targetY, Projectile2.defaultSpeed, 150, this.initialStep, 1, shotAnimation, shotType, this, -1), true);
                                } else {
                                    // Levels 4 and 5 index hitPoints at 0 and 1; level 12 uses a
                                    // fixed power of 150.
                                    GameManager.instance.battleScreen.sprites.add(new Projectile2(startX, startY, targetX, targetY, Projectile2.defaultSpeed, Projectile2.hitPoints[this.level - 4], this.initialStep, 1, shotAnimation, shotType, this, -1), true);
                                }
                            }
                        }
                    }
                }
                break;
            case 45:
                this.sprite.advance(7, 1);
                break;
            case 46:
                this.sprite.advance(8, 1);
                break;
            case 47:
                this.sprite.advance(9, 1);
                // Levels 6 to 9, when out of health, set the screen to state 6 on frame 0 of the
                // death animation unless the battle is already finished, and post a notice on
                // frame 10.
                if ((this.level == 6 || this.level == 7 || this.level == 8 || this.level == 9) && this.getHealth() <= 0) {
                    if (this.sprite.frameIndex == 0) {
                        if (!BattleScreen.instance.finished) {
                            BattleScreen.instance.state = 6;
                        }
                    } else if (this.sprite.frameIndex == 10) {
                        ActorInfo endMessage = new ActorInfo("\u6218\u5f79\u7ed3\u675f\uff0110\u79d2\u540e\u8fd4\u56de\u6218\u7565\u5730\u56fe\uff01", 3);
                        BattleScreen.instance.notices.addElement(endMessage);
                    }
                }
                break;
            case 48:
                this.sprite.advance(10, 2);
                break;
            case 49:
                this.sprite.advance(46, 1);
        }

        // Cleared before this tick's checkHits, so it only reports hits found from here until the
        // next update.
        this.hitLanded = false;
        // Move along the current direction by the animation's per-frame offset.
        if (this.level == 0 && (this.state == 27 || this.state == 25 || this.state == 26) || this.level == 1 && this.state > 0 && this.state <= 27 || this.level >= 2 && this.state >= 40 && this.state <= 48) {
            int offset = 0;
            int offsetY = 0;
            int frame = this.sprite.frameIndex;
            int[][] table = null;
            if (this.level == 0) {
                table = UnitTables.hero0Moves;
            } else if (this.level == 1) {
                table = UnitTables.hero1Moves;
            } else {
                table = UnitTables.enemyMoves[this.getEnemyType()];
            }

            // Row selection: levels 0 and 1 use state - 1, but level 0 is overridden to state -
            // 25, so states 25, 26, 27 map to rows 0, 1, 2. Higher levels use state - 40, plus
            // variant - 1 for state 40. Example: level 3 in state 45 uses row 5, and in state 40
            // with variant 3 uses row 2.
            int row = this.level < 2 ? this.state - 1 : this.state - 40 + (this.state == 40 ? (this.subType > 0 ? this.subType - 1 : 0) : 0);
            if (this.level == 0) {
                row = this.state - 25;
            }

            // A frame past the end of its row moves the unit by 0. Table values are negated before
            // use, and state 40 with variant 0 never moves.
            if (frame >= 0 && frame < table[row].length) {
                offset = -table[row][frame];
                if (this.level >= 2 && this.state == 40 && this.subType == 0) {
                    offset = 0;
                }
            }

            // Each facing code is handed to the matching nudge call with that same code. Unknown
            // codes do not move the unit.
            if (this.level < 2) {
                if (super.getDirection() == 0) {
                    super.nudgeDown(tileMap, offset, 0);
                } else if (super.getDirection() == 18) {
                    super.nudgeUp(tileMap, offset, 18);
                } else if (super.getDirection() == 36) {
                    super.nudgeRight(tileMap, offset, 36);
                } else if (super.getDirection() == 54) {
                    super.nudgeLeft(tileMap, offset, 54);
                }
            } else if (super.getDirection() == 0) {
                super.nudgeDown(tileMap, offset, 0);
            } else if (super.getDirection() == 11) {
                super.nudgeUp(tileMap, offset, 11);
            } else if (super.getDirection() == 22) {
                super.nudgeRight(tileMap, offset, 22);
            } else if (super.getDirection() == 33) {
                super.nudgeLeft(tileMap, offset, 33);
            }

            // Keeps the position inside 0 to widthPx horizontally and 25 to heightPx vertically.
            int paddingX = 0;
            int paddingY = 25;
            if (this.posX < 0) {
                this.posX = paddingX;
            } else if (this.posX > tileMap.widthPx) {
                this.posX = tileMap.widthPx;
            }

            if (this.posY < paddingY) {
                this.posY = paddingY;
            } else if (this.posY > tileMap.heightPx) {
                this.posY = tileMap.heightPx;
            }
        }

        // State 30 runs the hit check even while inactive, because the siege phases clear active
        // during the badge strike. Other states hit only when active.
        if (this.sprite.tick == 100) {
            if (this.state != 30) {
                if (this.active) {
                    this.checkHits(tileMap);
                }
            } else {
                this.checkHits(tileMap);
            }
        }

        // Each finished badge animation advances one phase; reaching phase 5 makes the unit active
        // again.
        if (this.state == 30 && this.siegePhase >= 1 && this.siegePhase < 5 && this.badgeSprite.isFinished()) {
            ++this.siegePhase;
            if (this.siegePhase == 5) {
                this.active = true;
            }
        }

        // All transitions below need the current animation to be finished. Every state not handled
        // explicitly returns to 0.
        if (this.sprite.isFinished()) {
            ActorInfo message;
            // Hand-over: on its first finish the unit switches the current hero index (level 0 to
            // 1, level 1 to 0). It puts the new current unit into state 31 at subState 1 and
            // deactivates itself.
            if (this.state == 31) {
                if (this.subState == 0) {
                    if (this.level == 0) {
                        if (BattleScreen.instance != null) {
                            BattleScreen.instance.selectHero(1);
                        }
                    } else if (this.level == 1 && BattleScreen.instance != null) {
                        BattleScreen.instance.selectHero(0);
                    }

                    ((BattleUnit) BattleScreen.instance.currentUnit()).subState = 1;
                    BattleUnit actor = (BattleUnit) BattleScreen.instance.currentUnit();
                    actor.state = 31;
                    this.active = false;
                }

                ++this.subState;
                if (this.subState > 1) {
                    this.state = 0;
                    this.subState = 0;
                }
            } else if (this.state == 1) {
                // Each odd attack state moves into the hold state numbered one above it.
                this.state = 2;
            } else if (this.state == 3) {
                this.state = 4;
            } else if (this.state == 5) {
                this.state = 6;
            } else if (this.state == 7) {
                this.state = 8;
            } else if (this.state == 9) {
                this.state = 10;
            } else if (this.state == 11) {
                this.state = 12;
            } else if (this.state == 13) {
                this.state = 14;
            } else if (this.state == 15) {
                this.state = 16;
            } else if (this.state == 17) {
                this.state = 18;
            } else if (this.state == 19) {
                this.state = 20;
            } else if (this.state == 21) {
                this.state = 22;
            } else if (this.state == 23) {
                this.state = 24;
            } else if (this.state != 2 && this.state != 4 && this.state != 6 && this.state != 8 && this.state != 10 && this.state != 12 && this.state != 14 && this.state != 16 && this.state != 18 && this.state != 20 && this.state != 22 && this.state != 24) {
                // State 29 skips the checks below and falls through to state 0.
                if (this.state != 29) {
                    if (this.state == 30) {
                        // Phase 0 finishing starts the badge phases and deactivates the unit.
                        // Phases 1 to 4 return with no change here, since their progress is driven
                        // by the badge.
                        switch (this.siegePhase) {
                            case 0:
                                ++this.siegePhase;
                                this.active = false;
                                return;
                            case 5:
                                this.siegePhase = 0;
                                this.state = 0;
                                // Stages 2 and 3 end the strike without touching the counters.
                                if (BattleScreen.stageId == 2 || BattleScreen.stageId == 3) {
                                    return;
                                }

                                ++BattleScreen.catapultStrikes;
                                // Defense drops by 100 and is floored at 0: 150 becomes 50, and 80
                                // becomes 0. Either way a notice is posted.
                                if (BattleScreen.defense > 0) {
                                    BattleScreen.defense -= 100;
                                    if (BattleScreen.defense <= 0) {
                                        BattleScreen.defense = 0;
                                    }

                                    message = new ActorInfo("\u6295\u77f3\u673a\u8f70\u70b8\u8fc7\u540e\uff0c\u654c\u519b\u58eb\u6c14\u4e0b\u964d\uff0c\u964d\u4f4e\u654c\u65b9100\u57ce\u9632\uff01", 7);
                                    BattleScreen.instance.notices.addElement(message);
                                } else {
                                    BattleScreen.defense = 0;
                                    message = new ActorInfo("\u654c\u4eba\u5df2\u7ecf\u6e83\u4e0d\u6210\u519b\uff0c\u653b\u4e0b\u672c\u5730\u56fe\u5c31\u53ef\u4ee5\u6536\u5175\u5566\uff01", 7);
                                    BattleScreen.instance.notices.addElement(message);
                                }

                                // Tooltip 2 is shown at most once, and only when no dialog is
                                // already open.
                                if (!BattleScreen.instance.game.campaignScreen.tipsShown[2] && !BattleScreen.dialogOpen) {
                                    BattleScreen.dialogOpen = true;
                                    BattleScreen.instance.game.campaignScreen.tipsShown[2] = true;
                                    BattleScreen.instance.setupTooltip(2);
                                }
                        }
                        return;
                    }

                    if (this.state == 28) {
                        BattleScreen.instance.endBattle();
                        return;
                    }

                    if (this.state != 25) {
                        // A level 0 or 1 knockdown ends in state 28 when out of health and in idle
                        // otherwise; state 28 ending then calls endBattle.
                        if (this.state == 26) {
                            if (this.getHealth() <= 0) {
                                this.state = 28;
                            } else {
                                this.state = 0;
                            }
                            return;
                        }

                        if (this.state != 40) {
                            // A light hit reaction leads to the death animation (47) only if
                            // health is gone; states 46 and 47 both continue to 48.
                            if (this.state == 45) {
                                if (this.getHealth() <= 0) {
                                    this.state = 47;
                                } else {
                                    this.state = 0;
                                }
                                return;
                            }

                            if (this.state == 46) {
                                this.state = 48;
                                return;
                            }

                            if (this.state == 47) {
                                this.state = 48;
                                return;
                            }

                            if (this.state == 48) {
                                if (this.getHealth() <= 0) {
                                    // A unit above level 5 dying in the boss city of the current
                                    // map, while the campaign is at dialog row 2, script step 1,
                                    // opens the dialog box at row 3 and puts the screen in state
                                    // 5. That unit stays in state 48 and drops nothing here.
                                    if (this.level > 5 && BattleScreen.cityIndex == BattleScreen.bossCities[BattleScreen.mapIndex] && BattleScreen.instance.game.campaignScreen.dialogRow == 2 && BattleScreen.instance.game.campaignScreen.scriptStep == 1) {
                                        BattleScreen.instance.game.campaignScreen.dialogRow = 3;
                                        BattleScreen.instance.game.campaignScreen.dialogEntry = 0;
                                        BattleScreen.instance.game.campaignScreen.scriptStep = 0;
                                        BattleScreen.instance.dialogBox.visible = true;
                                        BattleScreen.instance.dialogBox.setPosition(0, 1);
                                        BattleScreen.instance.dialogBox.sprite.resetAnimation();
                                        BattleScreen.instance.state = 5;
                                    } else {
                                        this.state = 49;
                                        this.spawnDrops(this);
                                    }
                                } else {
                                    this.state = 0;
                                }
                                return;
                            }

                            // State 49 requires this unit to be an Enemy; the cast fails for any
                            // other subclass.
                            if (this.state == 49) {
                                ((Enemy) this).finishDeath();
                                return;
                            }
                        }
                    }
                }

                this.state = 0;
            } else {
                this.state = 0;
                ++this.idleTicks;
            }
        }

    }

    /**
     * For each of the enemy's drop waves it makes two drops at this unit's position. Slot 0 is
     * always kind 4. Slot 1 depends on the roll: below 2 gives kind 0, 2 to 3 gives 1, 4 to 5
     * gives 2, 6 to 7 gives 3, 8 to 57 gives 5 and 58 gives 6. A roll of 59 spawns a one-hit
     * Enemy(10) chest instead, and 60 or more gives nothing.
     */
    private void spawnDrops(BattleUnit dyingUnit) {
        for (int wave = 0; wave < ((Enemy) dyingUnit).getDropWaves(); ++wave) {
            for (int slot = 0; slot < 2; ++slot) {
                int kind = -1;
                if (slot == 0) {
                    kind = 4;
                } else if (slot == 1) {
                    int roll;
                    if ((roll = ResourceLoader.random(100)) < 2) {
                        kind = 0;
                    } else if (roll < 4) {
                        kind = 1;
                    } else if (roll < 6) {
                        kind = 2;
                    } else if (roll < 8) {
                        kind = 3;
                    } else if (roll < 58) {
                        kind = 5;
                    } else if (roll < 59) {
                        kind = 6;
                    } else if (roll < 60) {
                        kind = -1;
                        Enemy spawned = new Enemy(10, null, BattleScreen.instance.pathFinder);
                        spawned.sprite.advance(11, 1);
                        spawned.setPosition(this.posX, this.posY);
                        spawned.setSpawnLimit(1);
                        spawned.setHp(1);
                        BattleScreen.instance.map.actors.add(spawned);
                        BattleScreen.instance.chests.addElement(spawned);
                    }
                }

                if (kind >= 0) {
                    // The wave number is doubled into the particle's byte argument, so waves 0, 1,
                    // 2 pass 0, 2, 4.
                    queueDrop(new Particle(kind, this.posX, this.posY, (byte) (wave << 1), (Enemy) dyingUnit), true);
                }
            }
        }

    }

    /**
     * Queues one particle of kind 9 + ResourceLoader.random(2) at this unit's position, with owner
     * recorded as its Enemy.
     */
    public final void dropLoot(BattleUnit owner) {
        int kind = 9 + ResourceLoader.random(2);
        Particle particle = new Particle(kind, this.posX, this.posY, (byte) 1, (Enemy) owner);
        queueDrop(particle, true);
    }

    /**
     * Each drop goes both into the map's sprite list at layer 0 and into BattleScreen's drops
     * list.
     */
    private static void queueDrop(Particle particle, boolean flag) {
        BattleScreen.instance.map.addSprite(particle, 0);
        BattleScreen.instance.drops.addElement(particle);
    }

    public int getHealth() {
        return this.health;
    }

    public abstract void setHp(int hp);

    /**
     * Saves the camera offsets first, so queueEffect can convert positions to screen space even
     * for an inactive unit that draws nothing.
     */
    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        if (this.active) {
            // The bar is drawn only for units with initialStep 3 when the option is on, and only
            // when getMaxHealth() is not 0.
            if (this.initialStep == 3 && Options.showHealthBars && this.active) {
                int x = this.posX - cameraX;
                int y = this.posY - cameraY;
                if (this.getMaxHealth() != 0) {
                    int height = images[0].getHeight();
                    graphics.drawImage(images[1], x - 12, y - this.height, 0);
                    int barWidth;
                    // The fill width is health * 25 / max. Example: 7 of 40 gives 175 / 40 = 4
                    // pixels, and 1 of 40 gives 0, which is raised to 1 so a living unit always
                    // shows some fill.
                    if ((barWidth = this.getHealth() * 25 / this.getMaxHealth()) <= 0 && this.getHealth() > 0) {
                        barWidth = 1;
                    }

                    graphics.setClip(x - 12, y - this.height, barWidth, height);
                    graphics.drawImage(images[0], x - 12, y - this.height, 0);
                    // Restores the full-screen clip so later drawing is not cut to the bar.
                    graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                }
            }

            // Levels 2 and up advance the secondary overlay with action 45 (44 for levels 11 and
            // 12). Levels 0 and 1 draw it without advancing it.
            if (this.secondarySprite != null) {
                if (this.level >= 2) {
                    if (this.level != 11 && this.level != 12) {
                        this.secondarySprite.advance(45, -1);
                    } else {
                        this.secondarySprite.advance(44, -1);
                    }
                }

                this.secondarySprite.draw(graphics, this.posX - cameraX, this.getY() - cameraY);
            }

            if (this.levelUpPending && this.level < 2) {
                this.levelUpSprite.advance(0, 1);
                this.levelUpSprite.draw(graphics, this.posX - cameraX, this.getY() - cameraY);
                if (this.levelUpSprite.isFinished()) {
                    this.levelUpPending = false;
                    this.levelUpSprite.resetAnimation();
                }
            }

            super.draw(graphics, cameraX, cameraY);
        }

    }

    /**
     * Draws the current ring frame and advances one row per call. The loop runs from the last
     * entry down, so rings paint outermost first and smaller ones land on top. Diameter is 20 + 10
     * * index. Example: row 1 of pulseFramesA has 7 entries, giving rings of 80 down to 20 pixels;
     * the innermost uses colour entry 2.
     */
    public final void drawRing(Graphics graphics, int offsetX, int offsetY) {
        if (this.effectActive) {
            byte[][] frames = null;
            if (effectMode == 1) {
                frames = this.pulseFramesA;
            } else if (effectMode == 2) {
                frames = this.pulseFramesB;
            }

            for (int ring = frames[this.effectFrame].length - 1; ring >= 0; --ring) {
                int diameter = 20 + ring * 10;
                if (this.effectPalette == 0) {
                    graphics.setColor(this.palettePrimary[frames[this.effectFrame][ring]]);
                } else if (this.effectPalette == 1) {
                    graphics.setColor(this.paletteSecondary[frames[this.effectFrame][ring]]);
                } else {
                    graphics.setColor(this.paletteTertiary[frames[this.effectFrame][ring]]);
                }

                graphics.fillArc(this.effectX - diameter / 2 - offsetX, this.effectY - diameter / 2 - offsetY, diameter, diameter, 0, 360);
            }

            ++this.effectFrame;
            // After the last row the ring stops and the frame resets to 1 for the next start.
            if (this.effectFrame >= frames.length) {
                this.effectActive = false;
                this.effectFrame = 1;
            }
        }

    }

    public final void drawSprite(Graphics graphics, int x, int y) {
        super.drawSprite(graphics, x, y);
    }

    /**
     * Draws the badge at screen centre only during siege phases 1 to 4, the same point checkHits
     * uses as the badge hit origin.
     */
    public final void drawSiegeEffect(Graphics graphics) {
        if (this.state == 30 && this.siegePhase >= 1 && this.siegePhase < 5) {
            this.badgeSprite.draw(graphics, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
        }
    }

    /**
     * Called by checkHits on the victim before its reaction state is chosen.
     */
    public abstract void takeHit(BattleUnit attacker);

    public void releaseSprites() {
        super.releaseSprites();
    }
}
