/*
 * Runs a player-controlled fighter each tick. updateState turns held keys into one inputState
 * through updateInput, using direction masks and the skillTable key-sequence detectors.
 * updateFacing then derives facing and action, and a handler chosen by the state in data[3]
 * usually ends by calling setState. While heldItem is set, the frame, hit, strike-box and movement
 * queries read the held item's animation at frame index data[7] plus its type. attackNearby raises
 * the combo score and the static points that trigger rank-ups. The class also cycles weapons,
 * keeps equipment and bag tables keyed by item-key strings, and applies level-ups.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Player2 extends GameObject {

    /**
     * Input code for the current tick, rebuilt from scratch by updateInput. It is 0 when nothing
     * is held and 1 to 8 from the direction masks. When a skillTable row completes, it takes that
     * row's NEXT_STATE_INDEX value instead; in the table as initialised these are 9 to 16 and 18
     * to 21.
     */
    private int inputState;
    /**
     * Set by updateFacing when the requested action is the opposite of the current action in
     * data[15]. onRun and handleRun drop straight to standby when it is set, so a turn-around
     * passes through state 0 first.
     */
    private boolean reversing = false;
    /**
     * Position within the three-hit combo, from 0 to 2. Combo states are 5 + comboStep, so step 0
     * is state 5 and step 2 is state 7. setState rewrites it when one of those states is entered.
     */
    private int comboStep = 0;
    public ItemBox heldItem;
    /**
     * Combo tally scaled by 20. score / 20 is the number of hits, and score % 20 counts ticks
     * since the last hit. For example, three hits give 60; with no further hit the ticks carry it
     * to 79, where 79 % 20 == 19, so bestScore may become 3 and score resets to 0.
     */
    public int score = 0;

    public final int maxHp = 20;
    public final int levelCount = 2;
    /**
     * Points needed per rank. updateState raises pointsRank once points reach (pointsRank + 1) *
     * 60000, so rank 0 moves to 1 at 60000 and rank 1 moves to 2 at 120000.
     */
    public final int pointsPerRank = 60 * 1000;
    /**
     * Static counters are shared by every instance; onInit resets pointsRank, points and
     * invincibleTicks.
     */
    public static int killCount = 0;
    public static int points = 0;
    public static int pointsRank = 0;
    /**
     * -1 means off. setState sets it to 40 on entering states 20, 33 and 34, and updateState
     * counts it down while it is 0 or more. isAlive treats the player as unhittable while it is
     * above 0, and paint blinks the held item's frame meanwhile.
     */
    public static int invincibleTicks = -1;

    /**
     * Weapon-browsing mode. While it is true, updateState only reacts to inputs 3, 4, 11, 12 and
     * 18 and skips the state handlers. Every setState call clears it.
     */
    public static boolean selectingWeapon = false;

    /**
     * Item ids stored as decimal strings; recordItem keeps each id at most once.
     */
    public static Vector itemLog = new Vector();

    public int[] valueSlots = new int[42];

    public PlayerStats playerStats = new PlayerStats();
    public Inventory inventory = new Inventory();

    /**
     * Set to true when a hit lands in attackNearby or attackAll, and reset to false at the start
     * of each hit frame's scan there and in handleSummon. While it is true, updateState does not
     * add getFrameStep() to frameTimes[1].
     */
    public boolean attackDone = false;
    /**
     * Attack presses buffered during a combo hit. Input 18 increments it in handleCombo, a
     * finished hit consumes one to advance comboStep, and entering states 5, 6 or 7 clears it.
     */
    public int comboCounter = 0;

    public static boolean enemyKilled = false;
    /**
     * When set, paint rebuilds the score digit effects from score / 20 and clears it again.
     */
    public static boolean scoreDirty = false;

    /**
     * Frame id for each state in data[3], read by applyAction as actionFrames[state][0]. Rows
     * exist for states 0 to 45; applyAction maps states 100 and 33 itself instead of reading this
     * table for them.
     */
    public static final short[][] actionFrames = {
        {0},
        {1},
        {2},
        {3},
        {4},
        {5},
        {6},
        {7},
        {8},
        {9},
        {10},
        {11},
        {12},
        {13},
        {14},
        {15},
        {16},
        {16},
        {18},
        {18},
        {19},
        {20},
        {21},
        {22},
        {23},
        {26},
        {26},
        {27},
        {28},
        {30},
        {30},
        {31},
        {32},
        {33},
        {33},
        {35},
        {19},
        {37},
        {38},
        {39},
        {40},
        {41},
        {42},
        {43},
        {44},
        {45}
    };

    // Key sequences for combo inputs, one row per skillTable row
    public int[][] keyMasks = {
        {},
        {65, 65},
        {4098, 4098},
        {260, 260},
        {1032, 1032},
        {32, 32},
        {128, 128},
        {2048, 2048},
        {8192, 8192},
        {262656},
        {16384},
        {32768},
        {16}};

    /**
     * Column indices into each skillTable row. STATE holds the progress into the matching keyMasks
     * row: -2 marks a row that never advances, 0 and up count matched keys, and -1 means
     * completed.
     */
    public static int STATE_INDEX = 0;
    public static int COUNT_INDEX = 1;
    /**
     * TICK counts ticks since the row last matched a key. COUNT ranks completed rows against each
     * other, and updateInput prefers the larger value.
     */
    public static int TICK_INDEX = 2;

    /**
     * If REQUIRE is 1, a completed row stays completed while its last key mask is held; otherwise
     * it resets as soon as it is used. NEXT_STATE is the inputState the row produces.
     */
    public static int REQUIRE_INDEX = 3;
    public static int NEXT_STATE_INDEX = 4;

    /**
     * PERIOD is how many ticks a partly entered sequence survives. For example, row 1 has period
     * 6, so if the second key does not match within 6 ticks of the first, updateInput resets the
     * row to 0.
     */
    public static int PERIOD_INDEX = 5;

    /**
     * Row 0 has state -2 and count -1, so it never advances. updateInput starts its best-row index
     * at 0, which lets any completed row beat it. Rows 1 to 8 need two steps and yield states 9 to
     * 16. Rows 9 to 12 need one step, have counts 2, 5, 5 and 5, and yield states 18 to 21.
     */
    public int[][] skillTable = {
        {-2, -1, 0, 1, 0, 1},
        {0, 1, 0, 0, 9, 6},
        {0, 1, 0, 0, 10, 6},
        {0, 1, 0, 0, 11, 6},
        {0, 1, 0, 0, 12, 6},
        {0, 1, 0, 0, 13, 6},
        {0, 1, 0, 0, 14, 6},
        {0, 1, 0, 0, 15, 6},
        {0, 1, 0, 0, 16, 6},
        {0, 2, 0, 0, 18, 1},
        {0, 5, 0, 0, 19, 5},
        {0, 5, 0, 0, 20, 5},
        {0, 5, 0, 0, 21, 5}
    };

    /**
     * Index into Game.objects of the enemy caught by findTarget, or -1 for none. It is cleared on
     * entering states 1 and 5 to 7, and in takeHit, which also sends the caught enemy to state 1.
     */
    public int targetIndex = -1;

    /**
     * Message texts for attackNearby, indexed by score / 20 / 10 and capped at index 5.
     */
    public static String[] comboTexts = {"棒！", "帅！", "酷！", "厉害！", "疯狂！", "连击王！"};

    /**
     * True only for the duration of the takeHit call of a critical hit in attackNearby, so code
     * reached during that call can read it.
     */
    public static boolean critical = false;

    /**
     * Animation ids per player: rows are indexed by Game.currentPlayer, and the chosen entry is
     * written to data[6]. Both tables start with no rows, so the weapon methods need a row for the
     * current player before they are called.
     */
    public short[][] weaponIds = new short[0][];
    public short[][] altWeaponIds = new short[0][];
    /**
     * weaponIndex is the weapon being browsed and lastWeaponIndex the committed one. setState
     * copies lastWeaponIndex back into weaponIndex, which undoes an unconfirmed browse.
     */
    public int weaponIndex = 0;
    public int lastWeaponIndex = 0;
    public boolean usingAlt = false;

    /**
     * Both tables map String.valueOf(item key) to an ItemInfo, and attrs[2] holds the stacked
     * count.
     */
    public Hashtable ownedEquipment = new Hashtable();
    public Hashtable bagItems = new Hashtable();

    public static final void recordItem(int id) {

        // The id is compared as a string, and Vector.contains uses equals, so a second call with
        // the same id adds nothing.
        if (!itemLog.contains(String.valueOf(id))) {

            itemLog.addElement(String.valueOf(id));
        }
    }

    public boolean isFrameReady() {

        if (heldItem == null) {

            return super.isFrameReady();
        } else {

            // With a held item, readiness comes from the held animation at frame index data[7]
            // plus the item type and at cursor frameTimes[0]. It also requires frameTimes[1] to be
            // 0.
            boolean overlay = Game.animations[heldItem.data[6]].hasFrameInfo(data[7] + heldItem.getType(), frameTimes[0]);

            return (frameTimes[1] == 0) && overlay;
        }
    }

    public boolean isHitFrame() {

        if (heldItem == null) {

            return super.isHitFrame();
        } else {

            int duration = Game.animations[heldItem.data[6]].getDuration(data[7] + heldItem.getType(), frameTimes[0]);

            // A frame counts as a hit frame only when its duration is between 1 and 7. For
            // example, a duration of 3 qualifies, while 0 or 8 does not.
            return (frameTimes[1] == 0) && (duration > 0) && (duration < 8);
        }
    }

    public int getMoveOffset() {

        if (heldItem == null) {

            return super.getMoveOffset();
        } else {

            return Game.animations[heldItem.data[6]].getMoveOffset(data[7] + heldItem.getType(), frameTimes[0]);
        }
    }

    public short[] getStrikeBox() {

        if (heldItem == null) {

            return super.getStrikeBox();
        } else {

            // Slot group 2 is read from the held animation; entries 0 and 2 are the horizontal
            // edges used below.
            short[] slots = Game.animations[heldItem.data[6]].getSlotsFor((byte) 2, data[7] + heldItem.getType(), frameTimes[0]);

            // When data[16] is 0, the horizontal edges are shifted by the absolute value of their
            // sum, which mirrors the box across the origin. This happens unless both edges are 0.
            // For example, edges -40 and -10 sum to -50, so the shift is 50 and the box becomes 10
            // to 40.
            if (((slots[0] != 0) || (slots[0] != slots[2])) && (data[16] == 0)) {

                short shift = (short) (slots[0] + slots[2]);

                if (shift < 0) {

                    shift = (short) (-shift);
                }

                slots[0] += shift;
                slots[2] += shift;
            }

            // The box is then moved from local coordinates to the player's world position
            // (data[8], data[9]).
            Geometry.translate(slots, data[8], data[9]);

            return slots;
        }
    }

    public void updateAnimation() {
        
        if (heldItem == null) {

            super.updateAnimation();
        } else {

            short heldAnim = heldItem.data[6];
            short heldFrame = (short) (data[7] + heldItem.getType());

            // A non-positive animation id or a negative frame index leaves the cursor untouched,
            // and so does an empty animation slot.
            if (heldAnim <= 0 || heldFrame < 0) {
                return;
            }

            AnimationData anim = Game.animations[heldAnim];
            
            if (anim == null) {
                return;
            }

            // advanceCursor updates frameTimes in place, the same array the frame and hit queries
            // read.
            anim.advanceCursor(heldFrame, frameTimes);
        }
    }

    public int getFrameCount() {

        if (heldItem == null) {

            return super.getFrameCount();
        } else {

            // The value returned here is what setState stores in stats[2], which the handlers pass
            // to moveBy as speed.
            return Game.animations[heldItem.data[6]].getCellType(data[7] + heldItem.getType());
        }
    }

    /**
     * The reaction is added to 13 by attackNearby and handleSummon to pick the state the struck
     * target enters.
     */
    public final int getHitReaction() {

        if (heldItem == null) {

            return Game.animations[data[6]].getHitReaction(data[7], frameTimes[0]);
        } else {

            return Game.animations[heldItem.data[6]].getHitReaction(data[7] + heldItem.getType(), frameTimes[0]);
        }
    }

    public void onInit() {

        pointsRank = 0;
        // In the stats layout, [4] and [5] hold current and maximum health, and [6] and [7] hold a
        // second current/maximum pair; levelUp refills these from their maximums. [8] is attack,
        // [9] defence, [0] the level starting at 1, and [28] to [31] equipment slots, where -1
        // means empty.
        stats = new short[42];
        actionNew = data[15];
        facingNew = data[16];
        stats[8] = data[22];
        stats[4] = stats[5] = data[21];
        stats[6] = 0;
        stats[7] = data[21];
        stats[20] = data[23];
        stats[21] = data[24];
        stats[0] = 1;
        stats[28] = -1;
        stats[29] = -1;
        stats[30] = -1;
        stats[31] = -1;
        stats[13] = 0;
        // Gives the starting equipment through addEquip, which also registers a UnitInfo for it.
        addEquip(ItemInfo.create((short) 0, (short) 0));
        points = 0;
        invincibleTicks = -1;
        lastWeaponIndex = 0;
        weaponIndex = 0;
        usingAlt = false;
        // Nine effects differ only in frame id: four with 31, four with 32 and one with 33.
        // updateEffect and paint later address effect slots 0 and 4 to 8 by index.
        addEffect((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);
        addEffect((short) 19, (short) 33, 210, 35, 0, 0, false, (byte) 0, 100);
    }

    public void applyAction() {

        // States 100 and 33 are mapped here directly. Any other state indexes actionFrames and
        // must lie within 0 to 45.
        if (data[3] == 100) {

            super.setFrame((short) 1);
        } else {

            if (data[3] == 33) {

                super.setFrame((short) 31);
            } else {

                super.setFrame(actionFrames[data[3]][0]);
            }
        }
    }

    public boolean updateState() {

        // updateSkillHold runs only on ticks with a key pressed and must come before updateInput,
        // which reads the completed rows. updateFacing must run after updateInput because it maps
        // inputState to facing and action.
        if (InputHandler.anyPressed()) {

            updateSkillHold();
        }

        updateInput();
        updateFacing();

        // The tally's low part rises each tick except in state 20 or while enemies wander or a
        // combo is held.
        if ((data[3] != 20) && !GameObject.enemiesWander && !GameObject.comboHeld) {

            score++;
        }

        // When nineteen ticks pass without a hit, the hit count is recorded as bestScore if
        // larger, and the tally resets.
        if (score % 20 == 19) {

            if (score / 20 > Game.bestScore) {

                Game.bestScore = score / 20;
            }

            score = 0;
        }

        // A rank-up waits for isIdle() and ends the tick early, skipping every handler. State 37
        // keeps running; any other state is moved to state 20.
        if ((points >= (pointsRank + 1) * pointsPerRank) && isIdle()) {

            pointsRank++;

            if (data[3] != 37) {

                setState((short) 20);
            }

            Game.showMessage(1, ":1", 2031360, 16711680);

            return false;
        } else {

            if (isFrameReady()) {

                playFrameEffect();
            }

            if (invincibleTicks >= 0) {

                invincibleTicks--;
            }

            // Input 27 opens weapon selection only when the player has more than one weapon and
            // stats[6] has reached stats[7]; otherwise a message is shown. Opening selection
            // immediately moves to the next weapon.
            if (inputState == 27) {

                if (hasMultipleWeapons()) {

                    if (stats[6] < stats[7]) {

                        Game.showMessage(8, "", 2031360, 16711680);
                    } else {

                        selectingWeapon = true;

                        nextWeapon();
                    }
                } else {

                    Game.showMessage(6, "", 2031360, 16711680);
                }
            }

            // Input 28 toggles the alternate weapon. Leaving it goes through state 41, whose
            // handler restores the main weapon; entering it swaps data[6] now and plays state 40.
            if (!selectingWeapon && (inputState == 28)) {

                if (hasAltWeapons()) {

                    if (usingAlt) {

                        setState((short) 41);

                        return false;
                    } else {

                        useAltWeapon();
                        setState((short) 40);

                        return false;
                    }
                }

                Game.showMessage(5, "", 2031360, 16711680);
            }

            // During selection, inputs 3/11 and 4/12 browse. Input 18 commits a changed weapon,
            // empties stats[6] and plays state 39, or closes selection if nothing changed. The
            // state handlers do not run meanwhile.
            if (selectingWeapon) {

                if ((inputState == 3) || (inputState == 11)) {

                    prevWeapon();
                }

                if ((inputState == 4) || (inputState == 12)) {

                    nextWeapon();
                }

                if (inputState == 18) {

                    if (switchWeaponIfChanged()) {

                        stats[6] = 0;

                        setState((short) 39);

                        usingAlt = false;

                        return false;
                    }

                    selectingWeapon = false;
                }

                return false;
            } else {

                switch (data[3]) {

                    case 0: {

                        handleStandby();

                        break;
                    }

                    case 1: {

                        onRun();

                        break;
                    }

                    case 2: {

                        handleRun();

                        break;
                    }

                    case 5:
                    case 6:
                    case 7: {

                        // On map types 1, 2, 8, 9, 10 and 11 the attack states 5 to 7, 9, 11, 12
                        // and 13 are cancelled back to standby instead of being handled.
                        if ((Game.mapType == 1) || (Game.mapType == 2) || (Game.mapType == 8) || (Game.mapType == 9) || (Game.mapType == 10) || (Game.mapType == 11)) {

                            setState((short) 0);
                        } else {

                            handleCombo();
                        }

                        break;
                    }

                    case 9: {

                        if ((Game.mapType == 1) || (Game.mapType == 2) || (Game.mapType == 8) || (Game.mapType == 9) || (Game.mapType == 10) || (Game.mapType == 11)) {

                            setState((short) 0);
                        } else {

                            handleSwing();
                        }

                        break;
                    }

                    case 11: {

                        if ((Game.mapType == 1) || (Game.mapType == 2) || (Game.mapType == 8) || (Game.mapType == 9) || (Game.mapType == 10) || (Game.mapType == 11)) {

                            setState((short) 0);
                        } else {

                            handleDodge();
                        }

                        break;
                    }

                    case 12: {

                        if ((Game.mapType == 1) || (Game.mapType == 2) || (Game.mapType == 8) || (Game.mapType == 9) || (Game.mapType == 10) || (Game.mapType == 11)) {

                            setState((short) 0);
                        } else {

                            handleCast();
                        }

                        break;
                    }

                    case 13: {

                        if ((Game.mapType == 1) || (Game.mapType == 2) || (Game.mapType == 8) || (Game.mapType == 9) || (Game.mapType == 10) || (Game.mapType == 11)) {

                            setState((short) 0);
                        } else {

                            handleBlock();
                        }

                        break;
                    }

                    case 14: {

                        handleGrab();

                        break;
                    }

                    case 19: {

                        handleWait();

                        break;
                    }

                    case 20: {

                        handleRest();

                        break;
                    }

                    case 21: {

                        handleRespawn();

                        break;
                    }

                    case 22: {

                        handleHit();

                        break;
                    }

                    case 24:
                    case 23: {

                        handleHurtA();

                        break;
                    }

                    case 25: {

                        handleHurtB();

                        break;
                    }

                    case 29: {

                        handleStun();

                        break;
                    }

                    case 34:
                    case 33: {

                        onDying();

                        break;
                    }

                    case 36: {

                        handleEscape();

                        break;
                    }

                    case 37: {

                        handleChargeDirection();

                        break;
                    }

                    case 38: {

                        handleSummon();

                        break;
                    }

                    case 39: {

                        handleIdle();

                        break;
                    }

                    case 40: {

                        handleFinish();

                        break;
                    }

                    case 41: {

                        handleSelect();

                        break;
                    }

                    case 42: {

                        handleStop();

                        break;
                    }

                    case 43: {

                        handleGuard();

                        break;
                    }

                    case 100: {

                        onMoveToward();

                        break;
                    }
                }

                // The sub-frame counter advances only while a frame is ready and the current frame
                // has not landed a hit.
                if (isFrameReady() && !attackDone) {

                    frameTimes[1] += getFrameStep();
                }

                return false;
            }
        }
    }

    public void handleStop() {

        // In state 42 nothing happens until a direction (input 1 to 8) is held, which moves to
        // state 43.
        switch (inputState) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();

                    setState((short) 43);

                    break;
                }

                setState((short) 43);
            }
        }
    }

    public void handleGuard() {

        // State 43 moves while a direction is held and falls back to state 42 when input stops.
        switch (inputState) {

            case 0: {

                setState((short) 42);

                break;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }

                moveBy(data[15], stats[2], stats[2]);
            }
        }
    }

    public void handleStandby() {

        switch (inputState) {

            case 0: {

                // stateTimer counts consecutive ticks with no input in standby; after 41 of them
                // the player enters state 21.
                stateTimer++;

                if (stateTimer > 40) {

                    setState((short) 21);
                }

                break;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();

                    setState((short) 1);

                    break;
                }

                setState((short) 1);

                break;
            }

            // Inputs 9 to 16 come from the two-step skill rows and start state 2 instead of the
            // plain move state 1.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {

                setState((short) 2);

                break;
            }

            case 17: {

                setState((short) 3);

                break;
            }

            case 18: {

                // Input 18 first offers itself to item boxes: the first active box whose
                // canHit(this) is true gets onUse and the player enters state 19. If no box
                // accepts it, the input starts combo state 5.
                int found = 0;

                for (int index = 0; index < Game.activeItemBoxCount; index++) {

                    ItemBox box = (ItemBox) Game.findObject(Game.activeItemBoxIds[index]);

                    if ((box != null) && box.canHit(this)) {

                        box.onUse(Game.triggerArg);

                        found = 1;

                        break;
                    }
                }

                if (found == 0) {

                    setState((short) 5);

                    break;
                }

                setState((short) 19);

                break;
            }

            case 19: {

                setState((short) 11);

                break;
            }

            case 20: {

                setState((short) 12);

                break;
            }

            case 21: {

                setState((short) 13);

                break;
            }

            case 22: {

                setState((short) 9);

                break;
            }
        }
    }

    public void onRun() {

        // While moving, a ready frame attempts a grab: the first enemy found by findTarget(0) is
        // turned to face the player, put in state 10 and placed one pixel beside and above the
        // player. The player then enters state 14.
        if (isFrameReady() && (targetIndex == -1) && findTarget(0)) {

            Game.objects[targetIndex].facingNew = oppositeFacing(data[16]);

            Game.objects[targetIndex].setState((short) 10);

            if (data[16] == 0) {

                Game.objects[targetIndex].data[8] = (short) (data[8] - 1);
            } else {

                Game.objects[targetIndex].data[8] = (short) (data[8] + 1);
            }

            Game.objects[targetIndex].data[9] = (short) (data[9] - 1);

            setState((short) 14);

            return;
        }

        // A requested turn-around in state 1 first returns to standby.
        if (reversing) {

            setState((short) 0);

            return;
        } else {

            // Unlike standby, inputs 9 to 16 are ignored here, so the player keeps state 1.
            switch (inputState) {

                case 0: {

                    setState((short) 0);

                    break;
                }

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {

                    if (data[15] != actionNew) {

                        commitFacing();

                        commitAction();
                    }

                    moveBy(data[15], stats[2], stats[2]);

                    break;
                }

                case 17: {

                    setState((short) 3);

                    break;
                }

                case 18: {

                    int found = 0;

                    for (int index = 0; index < Game.activeItemBoxCount; index++) {

                        ItemBox box = (ItemBox) Game.findObject(Game.activeItemBoxIds[index]);

                        if ((box != null) && box.canHit(this)) {

                            box.onUse(Game.triggerArg);

                            found = 1;

                            break;
                        }
                    }

                    if (found == 0) {

                        setState((short) 5);

                        break;
                    }

                    setState((short) 19);

                    break;
                }

                case 19: {

                    setState((short) 11);

                    break;
                }

                case 20: {

                    setState((short) 12);

                    break;
                }

                case 21: {

                    setState((short) 13);

                    break;
                }

                case 22: {

                    setState((short) 9);

                    break;
                }
            }

            return;
        }
    }

    public void handleRun() {

        if (reversing) {

            setState((short) 0);

            return;
        } else {

            switch (inputState) {

                case 0: {

                    // stateTimer only goes negative in state 2. The first tick without input sets
                    // it to -1 (or decrements it from 0), and the player stands once it drops
                    // below -5. For example, 0, -1, ..., -6 gives six coasting ticks. Direction
                    // input does not reset it, so a later release continues the count.
                    if (stateTimer > 0) {

                        stateTimer = -1;
                    } else {

                        stateTimer--;
                    }

                    if (stateTimer < -5) {

                        setState((short) 0);
                    }

                    moveBy(data[15], stats[2], stats[2]);

                    break;
                }

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {

                    if (data[15] != actionNew) {

                        commitFacing();

                        commitAction();
                    }

                    moveBy(data[15], stats[2], stats[2]);

                    break;
                }

                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {

                    if (data[15] != actionNew) {

                        commitFacing();

                        commitAction();
                    }

                    moveBy(data[15], stats[2], stats[2]);

                    break;
                }

                case 17: {

                    setState((short) 4);

                    break;
                }

                case 18: {

                    // Input 18 while in state 2 aligns the action with the facing in data[16] and
                    // starts state 9.
                    actionNew = valueToShort(data[16]);

                    commitAction();

                    setState((short) 9);

                    break;
                }

                case 19: {

                    setState((short) 11);

                    break;
                }

                case 20: {

                    setState((short) 12);

                    break;
                }

                case 21: {

                    setState((short) 13);

                    break;
                }

                case 22: {

                    setState((short) 9);

                    break;
                }
            }

            return;
        }
    }

    public void handleCombo() {

        if (isFrameReady()) {

            // With a held item whose stats[13] is 0 or more, a hit frame fires the item from the
            // strike box's first x edge. It passes the player's y and the vertical distance to the
            // box's first y edge. Without such an item, the combo hits with attackNearby.
            if ((heldItem != null) && (heldItem.stats[13] >= 0)) {

                if ((heldItem != null) && isHitFrame()) {

                    short boxX = getStrikeBox()[0];
                    short boxY = getStrikeBox()[1];

                    heldItem.fire(data[16] == 0, boxX, data[9], Math.abs(boxY - data[9]));
                }
            } else {

                attackNearby();
            }

            // The action is realigned to the facing on every ready frame so a combo hit keeps
            // pointing the way the player faces.
            actionNew = valueToShort(data[16]);

            commitAction();
        }

        switch (inputState) {

            case 0: {

                // When a hit ends with no input, one buffered press advances comboStep. For
                // example, a press during state 5 leaves comboCounter at 1, so the end of the hit
                // gives step 1 and state 6. Without a buffered press, or after step 2, the player
                // returns to standby.
                if (isIdle()) {

                    if (comboCounter > 0) {

                        comboCounter--;

                        comboStep++;

                        if (comboStep > 2) {

                            comboStep = 0;

                            setState((short) 0);
                        } else {

                            setState((short) (5 + comboStep));
                        }
                    } else {

                        setState((short) 0);
                    }
                }

                break;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (isIdle()) {

                    setState((short) 1);
                }

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }

                break;
            }

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {

                if (isIdle()) {

                    setState((short) 2);
                }

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }

                break;
            }

            case 17: {

                setState((short) 3);

                break;
            }

            case 18: {

                // Holding input 18 buffers a press each tick; when a hit ends, the step advances,
                // and a step above 2 wraps to 0 so the combo restarts at state 5.
                comboCounter++;

                if (isIdle()) {

                    if (comboCounter > 0) {

                        comboCounter--;

                        comboStep++;
                    } else {

                        comboStep = 0;
                    }

                    if (comboStep > 2) {

                        comboStep = 0;

                        setState((short) (5 + comboStep));
                    } else {

                        setState((short) (5 + comboStep));
                    }
                }

                break;
            }

            case 19: {

                setState((short) 11);

                break;
            }

            case 20: {

                setState((short) 12);

                break;
            }

            case 21: {

                setState((short) 13);

                break;
            }

            case 22: {

                setState((short) 9);

                break;
            }
        }
    }

    public void handleSwing() {

        // attackNearby is called every tick but only acts on a ready hit frame.
        attackNearby();

        switch (inputState) {

            case 0: {

                if (isIdle()) {

                    setState((short) 0);
                }

                // State 9 keeps moving at the current speed even with no input until isIdle()
                // returns it to standby; directional input moves on into state 2 instead.
                moveBy(data[15], stats[2], stats[2]);

                break;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (isIdle()) {

                    setState((short) 2);
                }

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }

                moveBy(data[15], stats[2], stats[2]);

                break;
            }

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {

                if (isIdle()) {

                    setState((short) 2);
                }

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }

                moveBy(data[15], stats[2], stats[2]);

                break;
            }

            case 17: {

                if (isIdle()) {

                    setState((short) 0);
                }

                break;
            }

            case 18: {

                if (isIdle()) {

                    setState((short) 0);
                }

                break;
            }

            case 19: {

                if (isIdle()) {

                    setState((short) 0);
                }

                break;
            }

            case 20: {

                if (isIdle()) {

                    setState((short) 0);
                }

                break;
            }

            case 21: {

                if (isIdle()) {

                    setState((short) 0);
                }

                break;
            }
        }
    }

    public void handleDodge() {

        // States 11, 12 and 13 share one pattern: stateTimer counts, the facing may still change,
        // hits are checked, the player moves, and standby follows once isIdle() is true.
        stateTimer++;

        switch (inputState) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }
            }
        }

        attackNearby();

        if (isIdle()) {

            setState((short) 0);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    public void handleCast() {

        // While Game.checkGuard0() is true the state does nothing at all, neither counting nor
        // moving.
        if (Game.checkGuard0()) {

            return;
        }

        stateTimer++;

        switch (inputState) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }
            }
        }

        attackNearby();

        if (isIdle()) {

            setState((short) 0);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    public void handleBlock() {

        stateTimer++;

        switch (inputState) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {

                if (data[15] != actionNew) {

                    commitFacing();

                    commitAction();
                }
            }
        }

        attackNearby();

        // State 13 is kept past its end for as long as mask 16 is held.
        if (isIdle() && !InputHandler.isHeld(16)) {

            setState((short) 0);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    public void handleWait() {

        if (isIdle()) {

            setState((short) 0);
        }
    }

    public void handleGrab() {

        // On each ready frame the caught enemy is faced the same way as the player, placed one
        // pixel in front and above, put in state 20, and hit for (duration - 1) * 20. For example,
        // a frame duration of 3 gives 40.
        if (isFrameReady() && (targetIndex != -1)) {

            Game.objects[targetIndex].actionNew = valueToShort(data[16]);
            Game.objects[targetIndex].facingNew = data[16];

            if (data[16] == 0) {

                Game.objects[targetIndex].data[8] = (short) (data[8] - 1);
            } else {

                Game.objects[targetIndex].data[8] = (short) (data[8] + 1);
            }

            Game.objects[targetIndex].data[9] = (short) (data[9] - 1);

            Game.objects[targetIndex].setState((short) 20);

            int duration;

            if (heldItem == null) {

                duration = Game.animations[data[6]].getDuration(data[7], frameTimes[0]);
            } else {

                duration = Game.animations[heldItem.data[6]].getDuration(data[7] + heldItem.getType(), frameTimes[0]);
            }

            Game.objects[targetIndex].takeHit(this, (duration - 1) * 20);
        }

        if (isIdle()) {

            setState((short) 0);
        }

        // Input 20 can cancel the grab into state 12.
        switch (inputState) {

            case 20: {

                setState((short) 12);

                break;
            }
        }
    }

    public void handleRest() {

        attackNearby();

        if (isIdle()) {

            setState((short) 0);
        }
    }

    public void handleHit() {

        if (isIdle()) {

            setState((short) 0);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    public void handleRespawn() {

        // While Game.checkGuard0() is true the player stays in state 21; otherwise any input or
        // isIdle() returns to standby.
        if (Game.checkGuard0()) {

            return;
        } else {

            if (isIdle()) {

                setState((short) 0);
            }

            if (inputState > 0) {

                setState((short) 0);
            }

            return;
        }
    }

    public void handleHurtA() {

        if (isIdle()) {

            setState((short) 0);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    /**
     * States 25 and 29 end in state 22 rather than standby, and keep sliding at the current speed
     * until then.
     */
    public void handleHurtB() {

        if (isIdle()) {

            setState((short) 22);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    public void handleStun() {

        if (isIdle()) {

            setState((short) 22);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    public void onDying() {

        // When the dying animation is idle, flag 8192 is set and flags 16 and 8 are cleared. This
        // makes isAlive and isBlocked false, stops takeHit and takeDamage, and hides the popups in
        // paint.
        if (isIdle()) {

            setFlag(8192);

            clearFlag(16);
            clearFlag(8);
        }

        moveBy(data[15], stats[2], stats[2]);
    }

    public void handleEscape() {

        // Attack is raised to data[22] + 5000 only around this attackNearby call and restored
        // right after. Any critical doubling inside the call is undone there before the restore.
        short attack = stats[8];

        stats[8] = (short) (data[22] + 5000);

        attackNearby();

        stats[8] = attack;

        if (isIdle()) {

            setState((short) 0);
        }
    }

    public void handleChargeDirection() {

        switch (inputState) {

            // Every tick in state 37 fixes speed at 12 and chooses action 1, 5 or 7 from the
            // input. No input and inputs 3, 4, 11 and 12 give 1; inputs 1, 5, 6, 9, 13 and 14 give
            // 5; inputs 2, 7, 8, 10, 15 and 16 give 7.
            case 0: {

                stats[2] = 12;
                actionNew = 1;

                commitAction();

                break;
            }

            case 1:
            case 6:
            case 9:
            case 14: {

                stats[2] = 12;
                actionNew = 5;

                commitAction();

                break;
            }

            case 2:
            case 8:
            case 10:
            case 16: {

                stats[2] = 12;
                actionNew = 7;

                commitAction();

                break;
            }

            case 3:
            case 11: {

                stats[2] = 12;
                actionNew = 1;

                commitAction();

                break;
            }

            case 4:
            case 12: {

                stats[2] = 12;
                actionNew = 1;

                commitAction();

                break;
            }

            case 5:
            case 13: {

                stats[2] = 12;
                actionNew = 5;

                commitAction();

                break;
            }

            case 7:
            case 15: {

                stats[2] = 12;
                actionNew = 7;

                commitAction();
            }
        }

        attackNearby();

        moveBy(data[15], stats[2], stats[2]);
    }

    public void handleSummon() {

        // stats[6] is refilled to stats[7] every tick of state 38.
        stats[6] = stats[7];

        // The player is pinned to cameraX + 120 unless layer 2 holds value 1 at that point.
        if (Game.map.getLayerAtPixel((byte) 2, Game.cameraX + 120, data[9]) != 1) {

            data[8] = (short) (Game.cameraX + 120);
        }

        if (isIdle()) {

            setState((short) 0);
        }

        if (isFrameReady() && isHitFrame()) {

            Game.shakeScreen(1, 400);

            attackDone = false;

            GameObject target = null;

            // On a hit frame every active enemy that canBeHit and isAlive is struck for (duration
            // - 1) * 20, with no distance or overlap check.
            for (int index = 0; index < Game.activeEnemyCount; index++) {

                target = Game.objects[Game.activeEnemyIds[index]];

                if ((target != null) && target.canBeHit() && target.isAlive()) {

                    target.actionNew = compareGreater(target.data[8], data[8]);

                    target.setState((short) (13 + getHitReaction()));

                    int duration;

                    if (heldItem == null) {

                        duration = Game.animations[data[6]].getDuration(data[7], frameTimes[0]);
                    } else {

                        duration = Game.animations[heldItem.data[6]].getDuration(data[7] + heldItem.getType(), frameTimes[0]);
                    }

                    target.takeHit(this, (duration - 1) * 20);
                }
            }
        }
    }

    public void handleIdle() {

        if (isIdle()) {

            setState((short) 0);
        }
    }

    public void handleFinish() {

        if (isIdle()) {

            setState((short) 0);
        }
    }

    public void handleSelect() {

        // setState(0) has already restored weaponIndex to the committed weapon, so useWeapon
        // switches back to it and clears usingAlt.
        if (isIdle()) {

            setState((short) 0);

            useWeapon();
        }
    }

    public void onMoveToward() {

        moveTowardTarget();
    }

    public final void moveTowardTarget() {

        int dir = 1;

        // The axis is chosen x first, then y. dir 1 and 0 mean x must rise or fall, and 3 and 2
        // mean y must rise or fall. At the target dir keeps its initial value 1.
        if (data[8] < targetX) {

            dir = 1;
        } else if (data[8] > targetX) {

            dir = 0;
        } else if (data[9] < targetY) {

            dir = 3;
        } else if (data[9] > targetY) {

            dir = 2;
        }

        if (dir != data[15]) {

            setActionId((short) dir);
        }

        facingNew = directionToFacing((short) dir);

        commitFacing();

        // moveBy gets zero speeds here; each failed step adds to blockedMoves, and four failures
        // end the walk.
        if (!moveBy(data[15], 0, 0)) {
            blockedMoves++;
        }

        // Any step that passes the target is snapped back onto it. For example, moving with
        // data[15] 0 toward x 100 with moveX at 96 sets data[8] to 100.
        switch (data[15]) {

            case 0: {

                if (moveX < targetX) {

                    data[8] = targetX;
                }

                break;
            }

            case 1: {

                if (moveX > targetX) {

                    data[8] = targetX;
                }

                break;
            }

            case 2: {

                if (moveY < targetY) {

                    data[9] = targetY;
                }

                break;
            }

            case 3: {

                if (moveY > targetY) {

                    data[9] = targetY;
                }

                break;
            }
        }

        // On arrival, or after four blocked steps, the player stands, takes targetAction as action
        // and facing, and releases flag 2048. Releasing the flag decrements the shared
        // pendingMoves count once.
        if (blockedMoves >= 4 || (data[8] == targetX && data[9] == targetY)) {

            setState((short) 0);

            setActionId(targetAction);

            facingNew = directionToFacing(targetAction);

            commitFacing();

            if (hasFlag(2048)) {

                clearFlag(2048);

                GameObject.pendingMoves--;
            }
        }
    }

    public void paint(Graphics graphics, int x, int y) {

        if (heldItem == null) {

            AnimationData anim = getAnimation2();

            if (anim == null) {
                return;
            }

            anim.drawWithPose(graphics, data[7], frameTimes[0], x, y, data[16] == 0, poseTable);
        }

        if (heldItem != null)
        {

            // While invincible the held item's frame is drawn only on even tick counts above 0,
            // giving a blink; at exactly 0 it is not drawn, and at -1 it is always drawn.
            if ((invincibleTicks < 0) || ((invincibleTicks > 0) && (invincibleTicks % 2 == 0))) {

                heldItem.getAnimation2().drawFrame(graphics, data[7] + heldItem.getType(), frameTimes[0], x, y, data[16] == 0);
            }

            heldItem.paint(graphics, x, y);
        }

        if (!hasFlag(8192)) {

            paintPopups(graphics, x, y);

            if ((data[3] != 8) && (hasClassFlag(8) || hasClassFlag(16))) {

                paintOverlay(graphics, x, y);
            }

            paintHover(graphics, x, y - 50);
            paintStatus(graphics, x, y - 55);
        }

        // Level-ups are checked against the first player each paint. The threshold is (level + 1)
        // * 30 - 10, so level 1 needs stats[12] of 50 and level 2 needs 80.
        if (Game.players[0].stats[12] >= ((Game.players[0].stats[0] + 1) * 30) - 10) {

            Game.players[0].levelUp();
        }

        if (scoreDirty) {

            // Effect 4 is the score label, and effects 5 to 7 are the hundreds, tens and ones
            // digits, using frame 10 plus the digit. For example, 123 gives frames 11, 12 and 13.
            // Digits are only refreshed for scores large enough to have them.
            updateEffect(4, (short) 19, (short) 32, 0, 0, false, (byte) 1);

            scoreDirty = false;

            int scoreNow = score / 20;

            if (scoreNow >= 100) {

                updateEffect(5, (short) 19, (short) (10 + (scoreNow / 100)), 0, 0, false, (byte) 1);
            }

            if (scoreNow >= 10) {

                updateEffect(6, (short) 19, (short) (10 + ((scoreNow % 100) / 10)), 0, 0, false, (byte) 1);
            }

            if (scoreNow >= 0) {

                updateEffect(7, (short) 19, (short) (10 + (scoreNow % 10)), 0, 0, false, (byte) 1);
            }
        }

        effects[4].draw(graphics, 210, 100, 100);
        effects[5].draw(graphics, 170, 100, 100);
        effects[6].draw(graphics, 180, 100, 100);
        effects[7].draw(graphics, 190, 100, 100);
        effects[8].draw(graphics, Game.players[0].data[8] - Game.cameraX, Game.players[0].data[9] - Game.cameraY, 100);
    }

    public byte[][] getFrames() {

        return null;
    }

    public boolean isAlive() {

        // A health value of exactly -1 makes the player untouchable regardless of flags.
        if ((stats != null) && (stats[4] == -1)) {

            return false;
        }

        // isAlive here means the player can be hit. It needs flags 16 and 8 without 8192, a state
        // outside the listed hurt, special and dying states, and no running invincibility
        // countdown.
        return hasFlag(16) && hasFlag(8) && !hasFlag(8192) && (data[3] != 33) && (data[3] != 20) && (data[3] != 34) && (data[3] != 23) && (data[3] != 25) && (data[3] != 11) && (data[3] != 22) && (data[3] != 37) && (data[3] != 39) && (data[3] != 40) && (data[3] != 41) && (data[3] != 38) && (invincibleTicks <= 0);
    }

    public boolean isBlocked() {

        if ((stats != null) && (stats[4] == -1)) {

            return false;
        }

        // Blocked requires the same flags but only excludes states 22 to 34; invincibility is
        // ignored.
        return hasFlag(16) && hasFlag(8) && (!hasFlag(8192)) && ((data[3] < 22) || (data[3] > 34));
    }

    public void updateFacing() {

        this.reversing = false;

        // Inputs 3, 5, 7, 11, 13 and 15 request facing 0, and 4, 6, 8, 12, 14 and 16 request
        // facing 1; other inputs keep the previous request.
        switch (inputState) {

            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15: {

                facingNew = 0;

                break;
            }

            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16: {

                facingNew = 1;

                break;
            }
        }

        // Each directional input pair (n and n + 8) maps to one action from 0 to 7. Without a
        // directional input, actionNew keeps its last value.
        switch (inputState) {

            case 1:
            case 9: {

                actionNew = 2;

                break;
            }

            case 2:
            case 10: {

                actionNew = 3;

                break;
            }

            case 3:
            case 11: {

                actionNew = 0;

                break;
            }

            case 4:
            case 12: {

                actionNew = 1;

                break;
            }

            case 5:
            case 13: {

                actionNew = 4;

                break;
            }

            case 6:
            case 14: {

                actionNew = 5;

                break;
            }

            case 7:
            case 15: {

                actionNew = 6;

                break;
            }

            case 8:
            case 16: {

                actionNew = 7;

                break;
            }
        }

        // Actions 2/3, 0/1, 4/7 and 5/6 are opposite pairs. For example, current action 1 with
        // input 3 requests action 0, so the move is a reversal.
        if ((actionNew == 2) && (data[15] == 3)) {

            this.reversing = true;
        } else if ((actionNew == 3) && (data[15] == 2)) {

            this.reversing = true;
        } else if ((actionNew == 0) && (data[15] == 1)) {

            this.reversing = true;
        } else if ((actionNew == 1) && (data[15] == 0)) {

            this.reversing = true;
        } else if ((actionNew == 4) && (data[15] == 7)) {

            this.reversing = true;
        } else if ((actionNew == 7) && (data[15] == 4)) {

            this.reversing = true;
        } else if ((actionNew == 5) && (data[15] == 6)) {

            this.reversing = true;
        } else if ((actionNew == 6) && (data[15] == 5)) {

            this.reversing = true;
        }
    }

    public void updateInput() {

        int index = 0;

        inputState = 0;

        // Pairs of masks are tested before single masks so a held combination wins. Each combined
        // input can also come from its own single mask, such as 32 for input 5.
        if ((InputHandler.isHeld(65) && InputHandler.isHeld(260)) || InputHandler.isHeld(32)) {

            inputState = 5;
        } else if ((InputHandler.isHeld(65) && InputHandler.isHeld(1032)) || InputHandler.isHeld(128)) {

            inputState = 6;
        } else if ((InputHandler.isHeld(4098) && InputHandler.isHeld(260)) || InputHandler.isHeld(2048)) {

            inputState = 7;
        } else if ((InputHandler.isHeld(4098) && InputHandler.isHeld(1032)) || InputHandler.isHeld(8192)) {

            inputState = 8;
        } else if (InputHandler.isHeld(65)) {

            inputState = 1;
        } else if (InputHandler.isHeld(4098)) {

            inputState = 2;
        } else if (InputHandler.isHeld(260)) {

            inputState = 3;
        } else if (InputHandler.isHeld(1032)) {

            inputState = 4;
        }

        Missile missile;

        int index1;

        // Every missile in state 1 is hidden, given a zero draw offset and stepped toward its
        // target on each player tick.
        for (index1 = 0; index1 < Game.missiles.size(); index1++) {

            missile = (Missile) Game.missiles.elementAt(index1);

            if (missile.state == 1) {

                missile.drawOffset = 0;

                missile.visible = false;

                missile.moveTowardTarget();

                Game.missiles.setElementAt(missile, index1);
            }
        }

        // A completed combo (-1) sets the input state; the longer combo wins
        for (index1 = 0; index1 < skillTable.length; index1++) {

            // A completed row wins when nothing is chosen yet or its COUNT beats the current best,
            // and the beaten row is reset. For example, rows 9 (count 2) and 10 (count 5)
            // completing together give input 19. A first completed row beats row 0's count of -1,
            // so it overrides a direction.
            if (skillTable[index1][STATE_INDEX] == -1) {

                if (inputState == 0) {

                    inputState = skillTable[index1][NEXT_STATE_INDEX];

                    index = index1;

                    if ((skillTable[index1][REQUIRE_INDEX] != 1) || !InputHandler.isHeld(keyMasks[index1][keyMasks[index1].length - 1])) {

                        // A row with REQUIRE 1 stays completed while its last mask is held. A
                        // completed row that loses the comparison is not reset and is considered
                        // again on the next call.
                        resetSkill(index1);
                    }
                } else if (skillTable[index1][COUNT_INDEX] > skillTable[index][COUNT_INDEX]) {

                    resetSkill(index);

                    inputState = skillTable[index1][NEXT_STATE_INDEX];

                    index = index1;

                    if ((skillTable[index1][REQUIRE_INDEX] != 1) || !InputHandler.isHeld(keyMasks[index1][keyMasks[index1].length - 1])) {

                        resetSkill(index1);
                    }
                }
            } else if (skillTable[index1][STATE_INDEX] >= 0) {

                // Partly entered rows age each tick and reset when TICK reaches a multiple of
                // PERIOD; rows still at 0 also cycle harmlessly.
                skillTable[index1][TICK_INDEX]++;

                if ((skillTable[index1][TICK_INDEX] % skillTable[index1][PERIOD_INDEX]) == 0) {

                    resetSkill(index1);
                }
            }
        }
    }

    public void resetSkill(int index) {

        // An index of -1 resets every row; row 0 and any other -2 row are never touched, so they
        // stay disabled.
        if (index == -1) {

            for (int index1 = 0; index1 < skillTable.length; index1++) {

                if (skillTable[index1][STATE_INDEX] != -2) {

                    skillTable[index1][STATE_INDEX] = 0;
                    skillTable[index1][TICK_INDEX] = 0;
                }
            }
        } else {

            if (skillTable[index][STATE_INDEX] != -2) {

                skillTable[index][STATE_INDEX] = 0;
                skillTable[index][TICK_INDEX] = 0;
            }
        }
    }

    public void updateSkillHold() {

        for (int index = 0; index < skillTable.length; index++) {

            int state = skillTable[index][STATE_INDEX];

            // A row in progress advances when the mask for its current step is held and restarts
            // its timer; reaching the end of its keyMasks row marks it -1. Any other row in
            // progress resets, so keys must follow each other without a gap on a pressed tick.
            if (state >= 0) {

                if (InputHandler.isHeld(keyMasks[index][state])) {

                    skillTable[index][STATE_INDEX]++;
                    skillTable[index][TICK_INDEX] = 0;

                    if (skillTable[index][STATE_INDEX] >= keyMasks[index].length) {

                        skillTable[index][STATE_INDEX] = -1;
                    }
                } else {

                    resetSkill(index);
                }
            }
        }
    }

    public void setState(short newState) {

        // Entry work happens in order: flags are reset, selection is cancelled, the browsed weapon
        // is reverted, the old state is saved and the new one is stored with a fresh timer.
        GameObject.resetFlags();

        selectingWeapon = false;

        weaponIndex = lastWeaponIndex;

        lastState = data[3];

        data[3] = newState;
        stateTimer = 0;

        commitFacing();

        commitAction();

        // Leaving standby always restarts the combo at step 0.
        switch (lastState) {

            case 0: {

                comboStep = 0;
            }
        }

        switch (data[3]) {

            case 1: {

                targetIndex = -1;

                break;
            }

            case 5: {

                comboCounter = 0;
                comboStep = 0;
                targetIndex = -1;

                break;
            }

            case 6: {

                comboCounter = 0;
                comboStep = 1;
                targetIndex = -1;

                break;
            }

            case 7: {

                comboCounter = 0;
                comboStep = 2;
                targetIndex = -1;

                break;
            }

            case 11: {

                actionNew = valueToShort(data[16]);

                commitAction();

                // States 11 and 12 cost 200 from stats[6] unless the alternate weapon is in use.
                // With too little, for example 150, a message shows and the previous state is
                // re-entered through a recursive setState, and the rest of this call is skipped.
                if (!usingAlt) {

                    if (stats[6] - 200 < 0) {

                        Game.showMessage(8, "", 2031360, 16711680);

                        setState(lastState);

                        return;
                    }

                    stats[6] -= 200;
                }

                break;
            }

            case 12: {

                actionNew = valueToShort(data[16]);

                commitAction();

                if (!usingAlt) {

                    if (stats[6] - 200 < 0) {

                        Game.showMessage(8, "", 2031360, 16711680);

                        setState(lastState);

                        return;
                    }

                    stats[6] -= 200;
                }

                break;
            }

            case 20: {

                invincibleTicks = 40;

                break;
            }

            case 33: {

                invincibleTicks = 40;

                break;
            }

            case 34: {

                invincibleTicks = 40;
            }
        }

        // The frame must be applied before reading getFrameCount, because stats[2], the movement
        // speed, comes from the new frame.
        applyAction();

        stats[2] = (short) getFrameCount();

        // With flagGroundB, effect 0 shows frame 11 for the listed states and frame 10 for any
        // other, at the player's position.
        if (flagGroundB) {

            int flag = 0;

            switch (data[3]) {

                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 34:
                case 33:
                case 25: {

                    flag = 1;
                }
            }

            if (flag != 0) {

                updateEffect(0, Game.effectSpriteId, (short) 11, data[8], data[9], false, (byte) -1);
            } else {

                updateEffect(0, Game.effectSpriteId, (short) 10, data[8], data[9], false, (byte) -1);
            }
        }
    }

    public boolean findTarget(int mode) {

        // Mode 0 looks for a hittable enemy and mode 1 for a blocked one. Both need isNear,
        // canBeHit and an overlap with the strike box, and the first enemy in activeEnemyIds order
        // wins.
        targetIndex = -1;

        switch (mode) {

            case 0: {

                for (int index = 0; index < Game.activeEnemyCount; index++) {

                    if ((Game.objects[Game.activeEnemyIds[index]] != null)
                            && isNear(Game.objects[Game.activeEnemyIds[index]]) && Game.objects[Game.activeEnemyIds[index]].canBeHit() && Game.objects[Game.activeEnemyIds[index]].isAlive() && Geometry.intersects(getStrikeBox(), Game.objects[Game.activeEnemyIds[index]].getBodyBox())) {

                        targetIndex = Game.activeEnemyIds[index];

                        return true;
                    }
                }

                break;
            }

            case 1: {

                for (int index = 0; index < Game.activeEnemyCount; index++) {

                    if ((Game.objects[Game.activeEnemyIds[index]] != null)
                            && isNear(Game.objects[Game.activeEnemyIds[index]]) && Game.objects[Game.activeEnemyIds[index]].canBeHit() && Game.objects[Game.activeEnemyIds[index]].isBlocked() && Geometry.intersects(getStrikeBox(), Game.objects[Game.activeEnemyIds[index]].getBodyBox())) {

                        targetIndex = Game.activeEnemyIds[index];

                        return true;
                    }
                }

                break;
            }
        }

        return false;
    }

    public void attackNearby() {

        if (isFrameReady() && isHitFrame()) {

            attackDone = false;

            GameObject target = null;

            for (int index = 0; index < Game.activeEnemyCount; index++) {

                target = Game.objects[Game.activeEnemyIds[index]];

                if ((target != null) && isNear(target) && target.canBeHit() && target.isAlive() && Geometry.intersects(getStrikeBox(), target.getBodyBox())) {

                    // Before damage the target may evade into state 9. Its chance is stats[18]
                    // percent, or a third of that while the target is in states 4 to 8. For
                    // example, stats[18] of 30 gives 10 percent during those states and 30
                    // otherwise.
                    if (((((target.data[3] == 4) || (target.data[3] == 5) || (target.data[3] == 6) || (target.data[3] == 7) || (target.data[3] == 8)) && Geometry.chance(target.stats[18] / 3, 100))
                            || (((target.data[3] != 4) && (target.data[3] != 5) && (target.data[3] != 6) && (target.data[3] != 7) && (target.data[3] != 8)) && Geometry.chance(target.stats[18], 100)))) {

                        target.setState((short) 9);
                    } else {

                        target.actionNew = compareGreater(target.data[8], data[8]);

                        target.setState((short) (13 + getHitReaction()));

                        int duration;

                        if (heldItem == null) {

                            duration = Game.animations[data[6]].getDuration(data[7], frameTimes[0]);
                        } else {

                            duration = Game.animations[heldItem.data[6]].getDuration(data[7] + heldItem.getType(), frameTimes[0]);
                        }

                        // rollPercent is the absolute roll modulo 100, from 0 to 99; values 0 to
                        // 10 count as critical, which is 11 of the 100 values.
                        int roll = new Random().nextInt();

                        int rollPercent = (roll > 0 ? roll : -roll) % 100;

                        // Roughly one hit in ten is critical and doubles attack power
                        if (rollPercent <= 10) {

                            stats[8] *= 2;

                            critical = true;
                        }

                        // Damage is (duration - 1) * attack. For example, attack 10 and duration 3
                        // give 20, or 40 on a critical. The doubled attack is halved again right
                        // after the call.
                        target.takeHit(this, (duration - 1) * stats[8]);

                        if (rollPercent <= 10) {

                            stats[8] /= 2;
                        }

                        critical = false;

                        if (duration > 4) {

                            Game.shakeScreen(1, 400);
                        }

                        attackDone = true;

                        // Adding 20 and rounding down to a multiple of 20 counts the hit and
                        // clears the ticks-since-hit part. For example, a tally of 70 becomes 90,
                        // then 80, which is four hits.
                        score += 20;

                        score = score / 20 * 20;

                        // Every tenth hit shows a message. The text index is hits / 10, so 10 hits
                        // pick index 1, 20 hits index 2, and 50 or more index 5.
                        if ((((score / 20 / 10) > 0) && ((score / 20 % 10) == 0)) && ((score % 10) == 0)) {

                            int textIndex = score / 20 / 10;

                            if (textIndex > 5) {

                                textIndex = 5;
                            }

                            Game.showMessage(5, comboTexts[textIndex], 16774656, 16711680);
                        }

                        // Combo, swing and special states earn 2 + 2 * hits. For example, the
                        // fourth hit gives 10 points. State 37 earns a flat 500.
                        switch (data[3]) {

                            case 9: {

                                addPoints(2 + ((score / 20) * 2));

                                break;
                            }

                            case 37: {

                                addPoints(500);

                                break;
                            }

                            case 10: {

                                addPoints(2 + ((score / 20) * 2));

                                break;
                            }

                            case 11: {

                                addPoints(2 + ((score / 20) * 2));

                                break;
                            }

                            case 12: {

                                addPoints(2 + ((score / 20) * 2));

                                break;
                            }

                            case 13: {

                                addPoints(2 + ((score / 20) * 2));

                                break;
                            }

                            case 5:
                            case 6:
                            case 7:
                            case 8: {

                                addPoints(2 + ((score / 20) * 2));
                            }
                        }
                    }
                }
            }

            // Guards are checked after enemies on every hit frame.
            attackAll();
        }
    }

    public boolean takeHit(GameObject attacker, int dmg) {

        if (hasFlag(8192)) {

            return false;
        }

        if (heldItem != null) {

            heldItem.checkTriggers();
        }

        // Damage is attacker attack + dmg - own defence and is applied only if not negative. For
        // example, 10 + 40 - 15 takes 35 health.
        if (attacker.stats[8] + dmg - stats[9] >= 0) {

            stats[4] -= (attacker.stats[8] + dmg - stats[9]);
        }

        // At zero or less health the player enters state 33, which also starts invincibility, and
        // gets flag 16384.
        if (stats[4] <= 0) {

            setState((short) 33);

            setFlag(16384);
        }

        // Being hit releases any caught enemy into state 1.
        if (targetIndex != -1) {

            Game.objects[targetIndex].setState((short) 1);

            targetIndex = -1;
        }

        return true;
    }

    public void takeDamage(int damage) {

        if (hasFlag(8192)) {

            return;
        }

        if (heldItem != null) {

            heldItem.checkTriggers();
        }

        // Unlike takeHit, the amount is taken from health as given, without attack or defence.
        stats[4] -= damage;

        if (stats[4] <= 0) {

            setState((short) 33);

            setFlag(16384);
        }
    }

    private void attackAll() {

        GameObject target = null;

        // While Game.checkGuard1() is true guards cannot be hit. Otherwise each near, living guard
        // overlapping the strike box takes (duration - 1) * 20, with no canBeHit or evade check.
        if (Game.checkGuard1()) {

            return;
        } else {

            for (int index = 0; index < Game.activeGuardCount; index++) {

                target = Game.objects[Game.activeGuardIds[index]];

                if ((target != null) && isNear(target)
                        && target.isAlive() && Geometry.intersects(getStrikeBox(), target.getBodyBox())) {

                    int duration;

                    if (heldItem == null) {

                        duration = Game.animations[data[6]].getDuration(data[7], frameTimes[0]);
                    } else {

                        duration = Game.animations[heldItem.data[6]].getDuration(data[7] + heldItem.getType(), frameTimes[0]);
                    }

                    target.takeHit(this, (duration - 1) * 20);

                    attackDone = true;
                }
            }

            return;
        }
    }

    public void addPoints(int amount) {

        points += amount;
    }

    public boolean hasMultipleWeapons() {

        if (weaponIds[Game.currentPlayer].length <= 1) {

            return false;
        }

        return true;
    }

    public void nextWeapon() {

        // Moving past the last weapon wraps to 0. For example, with three weapons index 2 becomes
        // 3 and then 0.
        if (weaponIndex < weaponIds[Game.currentPlayer].length) {

            weaponIndex++;
        }

        if (weaponIndex >= weaponIds[Game.currentPlayer].length) {

            weaponIndex = 0;
        }
    }

    public void prevWeapon() {

        // Moving before the first weapon wraps to the last index.
        if (weaponIndex > 0) {

            weaponIndex--;
        } else {

            weaponIndex = weaponIds[Game.currentPlayer].length - 1;
        }
    }

    public boolean switchWeaponIfChanged() {

        // Only a changed choice is committed, by copying it into lastWeaponIndex and switching
        // data[6]; the return value tells updateState whether to play state 39.
        if (lastWeaponIndex != weaponIndex) {

            lastWeaponIndex = weaponIndex;

            data[6] = weaponIds[Game.currentPlayer][weaponIndex];

            return true;
        } else {

            return false;
        }
    }

    public boolean hasAltWeapons() {

        if (altWeaponIds[Game.currentPlayer].length == 0) {

            return false;
        }

        return true;
    }

    public void useAltWeapon() {

        // The alternate row is indexed with the same weaponIndex, so it needs an entry at that
        // position.
        data[6] = altWeaponIds[Game.currentPlayer][weaponIndex];

        usingAlt = true;
    }

    public void useWeapon() {

        data[6] = weaponIds[Game.currentPlayer][weaponIndex];

        usingAlt = false;
    }

    public void levelUp() {

        // The level threshold is consumed, not reset. For example, 57 at level 1 leaves 7 and the
        // next threshold becomes 80. Both maximums grow by 10 and both current values are
        // refilled.
        stats[12] -= ((stats[0] + 1) * 30) - 10;

        stats[0]++;

        stats[14] += 10;
        stats[5] += 10;
        stats[7] += 10;
        stats[4] = stats[5];
        stats[6] = stats[7];

        // State 20 also grants 40 ticks of invincibility through setState.
        setState((short) 20);

        updateEffect(8, (short) 19, (short) 33, 0, 0, false, (byte) 1);
    }

    public ItemInfo findEquipById(int id) {

        // Each key is parsed as a number and compared with id; the entry whose key parses to id is
        // returned, or null when none matches.
        for (Enumeration keys = this.ownedEquipment.keys(); keys.hasMoreElements();) {

            String key = (String) keys.nextElement();

            if (Integer.parseInt(key) == id) {

                return (ItemInfo) this.ownedEquipment.get(key);
            }
        }

        return null;

    }

    public boolean addEquip(ItemInfo item) {

        ItemInfo existing = null;

        for (Enumeration keys = this.ownedEquipment.keys(); keys.hasMoreElements();) {

            String key = (String) keys.nextElement();

            existing = (ItemInfo) this.ownedEquipment.get(key);

            // An item with the same name only increases the existing count; no new entry or
            // UnitInfo is added.
            if (ItemInfo.sameName(existing, item)) {

                existing.attrs[2]++;

                return true;
            }
        }

        // A new item's own count goes up by one before it is stored under its key and registered
        // in playerStats.
        item.attrs[2]++;
        this.ownedEquipment.put(String.valueOf(item.getKey()), item);
        this.playerStats.units.addElement(new UnitInfo(item.getDataId()));
        System.out.println("增加装备： " + item.getName());
        return true;

    }

    public boolean removeEquip(int id, int count) {

        // Negative ids and unknown ids return false. When the count drops to 0 or below, the entry
        // and its unit record are removed; for example, removing 3 of 3 deletes it.
        if (id < 0) {
            return false;
        }

        ItemInfo item = (ItemInfo) this.ownedEquipment.get(String.valueOf(id));

        if (item != null) {

            int remaining = item.attrs[2] - count;

            if (remaining > 0) {

                item.attrs[2] = (short) remaining;
            } else {

                this.ownedEquipment.remove(String.valueOf(id));
                this.playerStats.remove(item.getDataId());
            }

            return true;
        }

        return false;

    }

    public boolean equipItem(int id) {

        short[] itemStats = null;

        if (Game.checkGuard1()) {

            return false;
        }

        // id must be a key in ownedEquipment, because the result is used without a null check. An
        // item whose required level, getStat(2), is above the player's level is refused.
        ItemInfo item = (ItemInfo) this.ownedEquipment.get(String.valueOf(id));

        if (this.stats[0] < item.getStat(2)) {

            return false;
        } else {

            int slot = -1;

            // Slots 0 to 4 map to stats 27 to 31, and getSlot must return one of them. Slot 0 also
            // sets stats[41] from the data id: 0 gives 0, 1 gives 2 and 2 gives 1.
            switch (item.getSlot()) {

                case 0: {

                    slot = 27;

                    short dataId = item.getDataId();

                    if (dataId == 0) {

                        this.stats[41] = 0;
                    } else if (dataId == 1) {

                        this.stats[41] = 2;
                    } else if (dataId == 2) {

                        this.stats[41] = 1;
                    }

                    break;
                }

                case 1: {

                    slot = 28;

                    break;
                }

                case 2: {

                    slot = 29;

                    break;
                }

                case 3: {

                    slot = 30;

                    break;
                }

                case 4: {

                    slot = 31;
                }
            }

            // Any item already in the slot is unequipped first so its bonuses are removed before
            // the new ones are added.
            if (this.stats[slot] != -1) {

                this.unequipItem(this.stats[slot]);
            }

            this.stats[slot] = (short) id;
            itemStats = item.getStats();

            // Item stat columns 2, 4, 5 and 6 add to stats 5, 7, 8 and 9; other columns are
            // ignored here.
            for (int index = 0; index < itemStats.length; index++) {

                if (itemStats[index] != 0) {

                    switch (index) {

                        case 2: {

                            this.stats[5] += itemStats[index];

                            break;
                        }

                        case 4: {

                            this.stats[7] += itemStats[index];

                            break;
                        }

                        case 5: {

                            this.stats[8] += itemStats[index];

                            break;
                        }

                        case 6: {

                            this.stats[9] += itemStats[index];
                        }
                    }
                }
            }

            this.clampStats();

            return true;
        }
    }

    public boolean unequipItem(int id) {

        short[] itemStats = null;

        // Reverses equipItem: the slot is emptied to -1 and the same columns are subtracted before
        // clamping. id must be an owned key.
        ItemInfo item = (ItemInfo) this.ownedEquipment.get(String.valueOf(id));

        int slot = -1;

        switch (item.getSlot()) {

            case 0: {

                slot = 27;

                break;
            }

            case 1: {

                slot = 28;

                break;
            }

            case 2: {

                slot = 29;

                break;
            }

            case 3: {

                slot = 30;

                break;
            }

            case 4: {

                slot = 31;
            }
        }

        this.stats[slot] = -1;
        itemStats = item.getStats();

        for (int index = 0; index < itemStats.length; index++) {

            if (itemStats[index] != 0) {

                switch (index) {

                    case 2: {

                        this.stats[5] -= itemStats[index];

                        break;
                    }

                    case 4: {

                        this.stats[7] -= itemStats[index];

                        break;
                    }

                    case 5: {

                        this.stats[8] -= itemStats[index];

                        break;
                    }

                    case 6: {

                        this.stats[9] -= itemStats[index];
                    }
                }
            }
        }

        this.clampStats();

        return true;

    }

    public boolean addItem(ItemInfo item) {

        ItemInfo existing = null;

        for (Enumeration keys = this.bagItems.keys(); keys.hasMoreElements();) {

            String key = (String) keys.nextElement();

            existing = (ItemInfo) this.bagItems.get(key);

            // A matching name stacks onto the existing entry, and the count is capped at 999.
            if (ItemInfo.sameName(existing, item)) {

                existing.attrs[2]++;

                if (existing.attrs[2] > 999) {

                    existing.attrs[2] = 999;
                }

                return true;
            }
        }

        item.attrs[2]++;

        this.bagItems.put(String.valueOf(item.getKey()), item);
        System.out.println("增加物品： " + item.getName());

        return true;

    }

    public boolean useItem(int id) {

        short[] itemStats = null;

        // While Game.checkGuard0() is true no item can be used. id must be a key in bagItems,
        // since the entry is used without a null check.
        if (Game.checkGuard0()) {

            return false;
        }

        ItemInfo item = (ItemInfo) this.bagItems.get(String.valueOf(id));

        if (item.attrs[2] <= 0) {

            return false;
        }

        item.attrs[2]--;
        itemStats = item.getStats();

        // Item column 1 adds to health (stats[4]) and column 3 to stats[6]. clampStats then runs,
        // and the entry is dropped once its count reaches 0.
        for (int index = 0; index < itemStats.length; index++) {

            if (itemStats[index] != 0) {

                switch (index) {

                    case 1: {

                        this.stats[4] += itemStats[index];

                        break;
                    }

                    case 3: {

                        this.stats[6] += itemStats[index];
                    }
                }
            }
        }

        this.clampStats();

        if (item.attrs[2] <= 0) {

            this.bagItems.remove(String.valueOf(id));
        }

        return true;
    }

    public boolean useItemObject(ItemInfo item) {

        return this.useItem(item.getKey());
    }

    public boolean discardItem(int id, int count) {

        ItemInfo item = (ItemInfo) this.bagItems.get(String.valueOf(id));

        // An unknown id is logged with only its low 12 bits and returns false.
        if (item == null) {

            System.out.println("丢弃的物品不存在，id =  " + (id & 4095));

            return false;
        }

        // The count is stored even when it falls to zero or below, and in that case the entry is
        // also removed.
        int remaining = item.attrs[2] - count;

        if (remaining > 0) {

            item.attrs[2] = (short) remaining;
        } else {

            item.attrs[2] = (short) remaining;
            this.bagItems.remove(String.valueOf(id));
        }
        return true;

    }

    public int getTalismanCount(int type) {

        int key = 0;

        // Types 0 to 3 read the bag entries keyed 4105 to 4108; any other type looks up key 0. A
        // missing entry counts as 0.
        if (type == 0) {

            key = 4105;
        } else if (type == 1) {

            key = 4106;
        } else if (type == 2) {

            key = 4107;
        } else if (type == 3) {

            key = 4108;
        }

        ItemInfo item = (ItemInfo) this.bagItems.get(key + "");

        short count;

        if (item == null) {

            count = 0;
        } else {

            count = item.attrs[2];
        }

        return count;
    }

    public void copyFrom(Player2 source) {

        if (source == null) {

            return;
        }

        // Both tables are rebuilt, and each entry is re-keyed by its item key. The ItemInfo
        // objects themselves are the same references as in the source.
        this.ownedEquipment = new Hashtable();

        Enumeration keys = source.ownedEquipment.keys();

        while (keys.hasMoreElements()) {

            String key = (String) keys.nextElement();
            ItemInfo item = (ItemInfo) source.ownedEquipment.get(key);

            this.ownedEquipment.put(item.getKey() + "", item);
        }

        this.bagItems = new Hashtable();

        Enumeration keys1 = source.bagItems.keys();

        while (keys1.hasMoreElements()) {

            ItemInfo item = (ItemInfo) source.bagItems.get(keys1.nextElement());

            this.bagItems.put(item.getKey() + "", item);
        }

        // Pending ids 0, 1 and 2 fill equipment slots 28, 29 and 31 and are then cleared to -1, so
        // they are applied once. stats must already exist, as onInit creates it.
        this.stats[28] = Game.pendingIds[0];
        this.stats[29] = Game.pendingIds[1];
        this.stats[31] = Game.pendingIds[2];
        Game.pendingIds[0] = -1;
        Game.pendingIds[1] = -1;
        Game.pendingIds[2] = -1;
    }
}
