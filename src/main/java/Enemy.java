/*
 * Runs one enemy each tick: updateState either walks a scripted patrol path or, once stats[42] is
 * 1, lets updateAI pick an aiState from the player's position, lets updateFacing turn it into a
 * direction, and dispatches on the state in data[3]. The handlers move, strike the player or other
 * enemies through hitPlayer and attackNearby, and change state through setState, which restarts
 * stateTimer and refreshes frame, step size and ground effect. takeHit applies damage, drops,
 * defeat and the stun meter, and paint draws the sprite, overlays and health bar.
 */
import javax.microedition.lcdui.Graphics;

/**
 * data is the object record (data[3] state, data[8]/data[9] position, data[15] current direction,
 * data[16] facing, which paint flips on); stats, built in onInit, holds health in
 * stats[4]/stats[5], the stun meter in stats[19]/stats[20] and the behaviour areas and chances
 * updateAI reads.
 */
public class Enemy extends GameObject {
    /**
     * One row per state in data[3]; applyAction shows element 0, so state 2 shows frame 1 and
     * state 26 shows frame 24.
     */
    public static final short[][] FRAME_TABLE = new short[][] { 
    {0}, {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {}, {11}, {12}, {13}, {14}, {14}, {15}, {16}, {17}, {18}, {}, {20}, {21}, {22}, {24}, {24} };
    
    /**
     * Set by updateAI every tick and read by updateFacing and the state handlers: 1–8 ask for a
     * state-2 walk and 9–16 for a state-3 move, each also encoding a direction; 17, 18 and 19 ask
     * for state 8, an attack state and state 24.
     */
    private int aiState;
    /**
     * True when this tick's wanted direction is the exact reverse of data[15]; onRun and
     * updateAttack then drop to state 1 instead of moving.
     */
    private boolean turning = false;
    /**
     * Added to 4 when aiState 18 picks an attack state; updateAI draws it and setState zeroes it
     * on leaving state 1.
     */
    private int variant = 0;
    /**
     * -1 means inactive. A running timer keeps its updateAI branch selected without the range
     * check, and every path through updateAI leaves at most one of these seven timers above -1.
     */
    public int fleeTimer = -1;
    public int approachTimer = -1;
    public int chargeTimer = -1;
    public int dashTimer = -1;
    public int meleeTimer = -1;
    public int shootTimer = -1;
    public int waitTimer = -1;
    /**
     * Reset to 0 by takeHit and raised once per updateState tick; decides whether takeHit refills
     * the stun meter.
     */
    public int framesSinceHit = 0;
    
    /**
     * One row per path step: [0] row of PatrolData.moves, [1] repeat count, [2] passes done, [3]
     * pair index (from 1), [4] frame shown when the step starts.
     */
    private short[][] waypoints;
    /**
     * Extra laps already run, compared with stats[41] when the last waypoint ends.
     */
    public int loopCount = 0;
    public static SpriteImages orbImages = new SpriteImages();
    public static int spawnCount = 0;
    public int score = 0;
    public int fleeCount = 0;
    /**
     * Direction the charge branch holds once chargeTimer drops to 10.
     */
    public int dirIndex = -1;
    /**
     * Set by hitPlayer on a landed hit; while true, updateState does not advance frameTimes[1].
     */
    public boolean hitLanded = false;

    /**
     * Copies the record into stats and sets all seven behaviour timers to -1; a timer left at 0 or
     * more would make updateAI resume that behaviour. onInit leaves stats[42] at 0, the
     * patrol-mode value.
     */
    public void onInit() {
        this.stats = new short[49];
        this.actionNew = this.data[15];
        this.facingNew = this.data[16];
        this.stats[8] = this.data[26];
        // no modo Game.hardMode os valores de vida ficam dobrados
        if (Game.hardMode) {
            // Example: data[25] of 300 gives 600 for both current and maximum health.
            this.stats[4] = (short) (this.data[25] * 2);
            this.stats[5] = (short) (this.data[25] * 2);
            this.stats[20] = (short) (this.data[28] * 2);
            this.stats[19] = (short) (this.data[28] * 2);
        } else {
            this.stats[4] = this.data[25];
            this.stats[5] = this.data[25];
            this.stats[20] = this.data[28];
            this.stats[19] = this.data[28];
        }
        this.stats[21] = this.data[29];
        this.stats[22] = this.data[30];
        // The approach area ends up 600 wide and 200 tall whatever data[29] and data[30] hold.
        this.stats[21] = 600;
        this.stats[22] = 200;
        // stats[23] to stats[32] are width/height pairs of the flee, melee, dash, charge and shoot
        // areas; stats[33] to stats[39] are the chances updateAI and updateAmbush roll with.
        this.stats[23] = this.data[31];
        this.stats[24] = this.data[32];
        this.stats[25] = this.data[33];
        this.stats[26] = this.data[34];
        this.stats[27] = this.data[35];
        this.stats[28] = this.data[36];
        this.stats[29] = this.data[37];
        this.stats[30] = this.data[38];
        this.stats[31] = this.data[39];
        this.stats[32] = this.data[40];
        this.stats[33] = this.data[41];
        this.stats[36] = this.data[44];
        this.stats[37] = this.data[45];
        this.stats[34] = this.data[42];
        this.stats[35] = this.data[43];
        this.stats[18] = this.data[27];
        this.stats[38] = this.data[46];
        this.stats[39] = this.data[47];
        // stats[43] is the state entered when patrol ends, stats[44]/stats[45] the drop object and
        // drop chance, stats[46] to stats[48] the missile counts for updateShoot.
        this.stats[43] = this.data[48];
        this.stats[44] = this.data[21];
        this.stats[45] = this.data[22];
        this.stats[46] = this.data[49];
        this.stats[47] = this.data[50];
        this.stats[48] = this.data[51];
        this.fleeTimer = -1;
        this.approachTimer = -1;
        this.chargeTimer = -1;
        this.dashTimer = -1;
        this.meleeTimer = -1;
        this.waitTimer = -1;
        this.shootTimer = -1;
    }

    /**
     * super.init fills data before initPatrol reads the path id in data[23].
     */
    public void init(short[] data) {
        super.init(data);
        initPatrol();
    }

    /**
     * State 100 has no FRAME_TABLE row, so it gets frame 1.
     */
    public void applyAction() {
        if (this.data[3] == 100) {
            super.setFrame((short) 1);
            return;
        }
        super.setFrame(FRAME_TABLE[this.data[3]][0]);
    }

    /**
     * Returns false on every path. Patrol mode only walks the path; otherwise, unless checkEvent()
     * claims the tick, the timers advance and the state handler runs.
     */
    public boolean updateState() {
        // With GameObject.enemiesWander set, every state except 12–16, 22 and 26 is forced to 1
        // each tick, so stateTimer there stays at 0 or 1.
        if (GameObject.enemiesWander && this.data[3] != 12 && this.data[3] != 13 && this.data[3] != 14 && this.data[3] != 15 && this.data[3] != 16 && this.data[3] != 22 && this.data[3] != 26) {
            setState((short) 1);
        }
        if (this.stats[42] == 0) {
            advancePatrol();
            return false;
        }
        if (checkEvent()) {
            return false;
        }
        this.stateTimer++;
        this.framesSinceHit++;
        // updateAI must run before updateFacing, which converts aiState into actionNew and
        // turning, and both before the handler below reads them.
        updateAI();
        updateFacing();
        if (isFrameReady()) {
            playFrameEffect();
        }
        // States 11, 21 and 25 have no case and do nothing here.
        switch (this.data[3]) {
            case 0:
                updateIdle();
                break;
            case 1:
                updateWander();
                break;
            case 2:
                onRun();
                break;
            case 3:
                updateAttack();
                break;
            case 4:
            case 5:
            case 6:
                updateRush();
                break;
            case 7:
                updateCharge();
                break;
            case 8:
                updateGuard();
                break;
            case 9:
                updateAmbush();
                break;
            case 10:
                updateRetreat();
                break;
            case 12:
            case 26:
                updateShoot();
                break;
            case 13:
                updateStun();
                break;
            case 14:
                updateDown();
                break;
            case 15:
                updateHurt();
                break;
            case 16:
                updateDying();
                break;
            case 17:
            case 18:
                updateDead();
                break;
            case 19:
                updateCarry();
                break;
            case 20:
                updateFireBullet();
                break;
            case 22:
                updateSleep();
                break;
            case 23:
                updateWait();
                break;
            case 24:
                updateFireBullet2();
                break;
            case 100:
                onMoveToward();
                break;
        }
        // frameTimes[1] advances by getFrameStep() on ready frames unless hitLanded is set, which
        // hitPlayer clears on its next hit frame.
        if (isFrameReady() && !this.hitLanded) {
            this.frameTimes[1] = (short) (this.frameTimes[1] + getFrameStep());
        }
        // Entering a tile whose layer-2 value is 3 sets both ground flags and adds effect 10 once,
        // as flagGroundB blocks repeats; on any other tile the flags clear and removeEffect(0)
        // runs every tick.
        if (Game.map.getLayerAtPixel((byte) 2, this.data[8], this.data[9]) == 3) {
            if (!this.flagGroundB) {
                this.flagGroundA = true;
                this.flagGroundB = true;
                addEffect(Game.effectSpriteId, (short) 10, this.data[8], this.data[9], 0, 0, false, (byte) -1, 100);
            }
        } else {
            this.flagGroundA = false;
            this.flagGroundB = false;
            removeEffect(0);
        }
        return false;
    }

    /**
     * stateTimer > 40 first holds on the 41st tick after setState.
     */
    public void updateIdle() {
        if (this.stateTimer > 40) {
            setState((short) 1);
        }
    }

    /**
     * State 1. aiState 0 waits 40 ticks, then a chance(70, 100) roll picks state 2, otherwise 23;
     * the other values pass on to the states noted on aiState.
     */
    public void updateWander() {
        switch (this.aiState) {
            case 0:
                if (this.stateTimer > 40) {
                    if (Geometry.chance(70, 100)) {
                        setState((short) 2);
                        break;
                    } else {
                        setState((short) 23);
                        break;
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // A direction change costs a tick: state 2 starts only once actionNew equals
                // data[15].
                if (this.data[15] != this.actionNew) {
                    commitFacing();
                    commitAction();
                    break;
                } else {
                    setState((short) 2);
                    break;
                }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short) 3);
                break;
            case 17:
                setState((short) 8);
                break;
            // The argument is computed before setState zeroes variant, so variant 2 still gives
            // state 6.
            case 18:
                setState((short) (4 + this.variant));
                break;
            case 19:
                setState((short) 24);
                break;
        }
    }

    /**
     * With a path id in data[23], copies the path into waypoints, shows its first frame and enters
     * patrol mode (stats[42] 0); with -1 goes straight to AI mode and state stats[43]. Does
     * nothing while paused.
     */
    public void initPatrol() {
        if (Game.isPaused()) {
            return;
        }
        if (this.data[23] != -1) {
            short[][][] paths = PatrolData.paths;
            this.waypoints = new short[paths[this.data[23]].length][5];
            for (int i = 0; i < this.waypoints.length; i++) {
                for (int i2 = 0; i2 < this.waypoints[0].length; i2++) {
                    this.waypoints[i][0] = paths[this.data[23]][i][0];
                    this.waypoints[i][1] = paths[this.data[23]][i][1];
                    this.waypoints[i][2] = 0;
                    this.waypoints[i][3] = 1;
                    this.waypoints[i][4] = paths[this.data[23]][i][2];
                }
            }
            setFrame(this.waypoints[0][4]);
            this.stats[42] = 0;
            return;
        }
        this.stats[42] = 1;
        setState(this.stats[43]);
    }

    // percorre os passos do caminho de patrulha, limitando a posição ao mapa
    public void advancePatrol() {
        if (this.stats[42] == 1) {
            return;
        }
        short[][] moves = PatrolData.moves;
        // stats[40] is the current waypoint. Each PatrolData.moves row holds (dx, dy) pairs read
        // at 2*step and 2*step+1; as step restarts at 1, pair 0 is never stepped.
        short move = this.waypoints[this.stats[40]][0];
        short step = this.waypoints[this.stats[40]][3];
        int x = this.data[8] + moves[move][step << 1];
        int y = this.data[9] + moves[move][(step << 1) + 1];
        // With 16-pixel tiles, an x of -3 becomes 8 and one at or past the pixel width becomes
        // width - 8; y works the same way.
        if (x <= 0) {
            x = Game.map.getTileWidth() >> 1;
        } else if (x >= Game.map.getPixelWidth()) {
            x = Game.map.getPixelWidth() - (Game.map.getTileWidth() >> 1);
        }
        if (y <= 0) {
            y = Game.map.getTileHeight() >> 1;
        } else if (y >= Game.map.getPixelHeight()) {
            y = Game.map.getPixelHeight() - (Game.map.getTileHeight() >> 1);
        }
        setPosition((short) x, (short) y);
        this.waypoints[this.stats[40]][3] = (short) (this.waypoints[this.stats[40]][3] + 1);
        // A pass ends when the pair index reaches row length / 2; the row repeats until passes
        // done reach [1], so a count of 0 or 1 means one pass and 3 means three.
        if (this.waypoints[this.stats[40]][3] >= moves[this.waypoints[this.stats[40]][0]].length / 2) {
            this.waypoints[this.stats[40]][2] = (short) (this.waypoints[this.stats[40]][2] + 1);
            if (this.waypoints[this.stats[40]][2] < this.waypoints[this.stats[40]][1]) {
                this.waypoints[this.stats[40]][3] = 1;
                return;
            }
            this.stats[40] = (short) (this.stats[40] + 1);
            if (this.stats[40] < this.waypoints.length) {
                this.waypoints[this.stats[40]][2] = 0;
                setFrame(this.waypoints[this.stats[40]][4]);
            } else if (this.stats[41] == -1) {
                this.stats[40] = 0;
                for (int i3 = 0; i3 < this.waypoints.length; i3++) {
                    for (int i4 = 0; i4 < this.waypoints[0].length; i4++) {
                        this.waypoints[i3][2] = 0;
                        this.waypoints[i3][3] = 1;
                    }
                }
            } else if (this.stats[41] > this.loopCount + 1) {
                this.stats[40] = 0;
                for (int i5 = 0; i5 < this.waypoints.length; i5++) {
                    for (int i6 = 0; i6 < this.waypoints[0].length; i6++) {
                        this.waypoints[i5][2] = 0;
                        this.waypoints[i5][3] = 1;
                    }
                }
                this.loopCount++;
            } else {
                this.stats[42] = 1;
                setState(this.stats[43]);
            }
        }
    }

    /**
     * State 2: moves stats[2] along data[15] for aiState 1–8, turning first when actionNew
     * differs; aiState 0 or a reversal drops to state 1, and the rest redirect as in updateWander.
     * Does nothing while Game.isLocked().
     */
    public void onRun() {
        if (Game.isLocked()) {
            return;
        }
        if (this.turning) {
            setState((short) 1);
            return;
        }
        switch (this.aiState) {
            case 0:
                setState((short) 1);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.data[15] != this.actionNew) {
                    commitFacing();
                    commitAction();
                }
                moveBy(this.data[15], this.stats[2], this.stats[2]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short) 3);
                break;
            case 17:
                setState((short) 8);
                break;
            case 18:
                setState((short) (4 + this.variant));
                break;
            case 19:
                setState((short) 24);
                break;
        }
    }

    /**
     * State 3: like onRun, but it also moves for aiState 9–16, sends 18 to state 7 and has no lock
     * check.
     */
    public void updateAttack() {
        if (this.turning) {
            setState((short) 1);
            return;
        }
        switch (this.aiState) {
            case 0:
                setState((short) 1);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.data[15] != this.actionNew) {
                    commitFacing();
                    commitAction();
                }
                moveBy(this.data[15], this.stats[2], this.stats[2]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (this.data[15] != this.actionNew) {
                    commitFacing();
                    commitAction();
                }
                moveBy(this.data[15], this.stats[2], this.stats[2]);
                break;
            case 17:
                setState((short) 8);
                break;
            case 18:
                setState((short) 7);
                break;
            case 19:
                setState((short) 24);
                break;
        }
    }

    /**
     * States 4–6: move along data[16] and strike the player on ready frames; when idle, aiState 0
     * or 18 goes to 1, 1–8 to 2 and 9–16 to 3, while 17 and 19 switch at once to 8 and 24.
     */
    public void updateRush() {
        this.actionNew = valueToShort(this.data[16]);
        commitAction();
        moveBy(this.data[15], this.stats[2], this.stats[2]);
        if (isFrameReady()) {
            hitPlayer();
        }
        switch (this.aiState) {
            case 0:
                if (isIdle()) {
                    setState((short) 1);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isIdle()) {
                    setState((short) 2);
                }
                if (this.data[15] != this.actionNew) {
                    commitFacing();
                    commitAction();
                    break;
                } else {
                    break;
                }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isIdle()) {
                    setState((short) 3);
                }
                if (this.data[15] != this.actionNew) {
                    commitFacing();
                    commitAction();
                    break;
                } else {
                    break;
                }
            case 17:
                setState((short) 8);
                break;
            case 18:
                if (isIdle()) {
                    setState((short) 1);
                    break;
                }
                break;
            case 19:
                setState((short) 24);
                break;
        }
    }

    /**
     * State 7, and updateGuard for state 8: move and strike until idle, then state 1.
     */
    public void updateCharge() {
        if (isIdle()) {
            setState((short) 1);
        }
        moveBy(this.data[15], this.stats[2], this.stats[2]);
        if (isFrameReady()) {
            hitPlayer();
        }
    }

    public void updateGuard() {
        if (isIdle()) {
            setState((short) 1);
        }
        moveBy(this.data[15], this.stats[2], this.stats[2]);
        if (isFrameReady()) {
            hitPlayer();
        }
    }

    /**
     * State 9: faces the player. When idle, a percentChance roll on stats[39] tries states 4 and 5
     * (needing stats[37] non-zero) and 8 (needing stats[34]), each on its own chance(30, 100); if
     * none fits it stays in 9, and if the first roll fails it goes to 1.
     */
    public void updateAmbush() {
        if (Game.isPaused()) {
            return;
        }
        this.actionNew = valueToShort(directionToFacing(getDirection(Game.player.data[8], Game.player.data[9], 8)));
        commitAction();
        if (isIdle()) {
            if (Geometry.percentChance(this.stats[39])) {
                if (Geometry.chance(30, 100) && this.stats[37] != 0) {
                    setState((short) 4);
                } else if (Geometry.chance(30, 100) && this.stats[37] != 0) {
                    setState((short) 5);
                } else if (Geometry.chance(30, 100) && this.stats[34] != 0) {
                    setState((short) 8);
                }
            } else {
                setState((short) 1);
            }
        }
        moveBy(this.data[15], this.stats[2], this.stats[2]);
    }

    /**
     * State 10 ends after 30 ticks, or when the player's targetIndex is -1, returning this enemy
     * to 1 and the player to 0.
     */
    public void updateRetreat() {
        if (this.stateTimer > 30 || Game.player.targetIndex == -1) {
            setState((short) 1);
            setPlayerState((short) 0);
        }
    }

    /**
     * States 12 and 26, entered on defeat; stateTimer rises twice per tick here. When idle, flag
     * 8192 is set, which makes takeHit ignore hits, isAlive and isBlocked return false and paint
     * skip popups; flags 16 and 8 clear and missiles of kinds 2, 1 and 3 spawn 10 px above data[9]
     * in the counts stats[46], stats[47], stats[48].
     */
    public void updateShoot() {
        SpriteImages.loadImages();
        this.stateTimer++;
        if (isIdle()) {
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
            for (int i = 0; i < this.stats[46]; i++) {
                Game.missiles.addElement(new Missile(2, 1, this.data[8], this.data[9] - 10));
            }
            for (int i2 = 0; i2 < this.stats[47]; i2++) {
                Game.missiles.addElement(new Missile(1, 1, this.data[8], this.data[9] - 10));
            }
            for (int i3 = 0; i3 < this.stats[48]; i3++) {
                Game.missiles.addElement(new Missile(3, 1, this.data[8], this.data[9] - 10));
            }
        }
        moveBy(this.data[15], this.stats[2], this.stats[2]);
    }

    /**
     * States 13 and 14 (updateDown): slide until idle, then state 1.
     */
    public void updateStun() {
        if (isIdle()) {
            setState((short) 1);
        }
        moveBy(this.data[15], this.stats[2], this.stats[2]);
    }

    public void updateDown() {
        if (isIdle()) {
            setState((short) 1);
        }
        moveBy(this.data[15], this.stats[2], this.stats[2]);
    }

    /**
     * States 15 (the stun from takeHit) and 16 (updateDying): while the animation plays,
     * attackNearby lets this enemy's strike box hit other enemies and guards; when idle, state 22.
     */
    public void updateHurt() {
        if (isIdle()) {
            setState((short) 22);
        }
        attackNearby();
        moveBy(this.data[15], this.stats[2], this.stats[2]);
    }

    public void updateDying() {
        if (isIdle()) {
            setState((short) 22);
        }
        attackNearby();
        moveBy(this.data[15], this.stats[2], this.stats[2]);
    }

    public void updateDead() {
        if (isIdle()) {
            setState((short) 10);
        }
    }

    public void updateCarry() {
        if (isIdle()) {
            setState((short) 22);
        }
        moveBy(this.data[15], this.stats[2], this.stats[2]);
        if (isFrameReady() && getMoveOffset() != 0) {
        }
    }

    /**
     * State 20: takeHit does not enter 12 here, so defeat is settled when idle: health at 0 or
     * below goes to 26 with flag 16384, otherwise 22.
     */
    public void updateFireBullet() {
        if (isIdle()) {
            if (this.stats[4] <= 0) {
                setState((short) 26);
                setFlag(16384);
            } else {
                setState((short) 22);
            }
        }
        attackNearby();
        moveBy(this.data[15], this.stats[2], this.stats[2]);
    }

    /**
     * State 22: fully held while Game.isLocked(), otherwise state 1 when idle.
     */
    public void updateSleep() {
        if (Game.isLocked()) {
            return;
        }
        if (isIdle()) {
            setState((short) 1);
        }
    }

    public void updateWait() {
        if (this.stateTimer > 40) {
            setState((short) 1);
        }
    }

    /**
     * State 24: on a ready frame fires projectile data[24] from the strike box's [0] and the
     * enemy's y, with height |box[1] - y|; a negative id strikes in melee instead. State 1 when
     * idle.
     */
    public void updateFireBullet2() {
        if (isFrameReady()) {
            if (this.data[24] >= 0) {
                short atkX = getStrikeBox()[0];
                short atkY = getStrikeBox()[1];
                Projectile.spawn("Enemy " + this.data[1] + ": bulletID=" + this.data[24],
                    this.data[24], this.data[15] == 0, atkX, this.data[9],
                    Math.abs(atkY - this.data[9]), this);
            } else {
                hitPlayer();
            }
        }
        if (isIdle()) {
            setState((short) 1);
        }
    }

    public void onMoveToward() {
        moveToward();
    }

    // anda em linha reta até (targetX, targetY); desiste após 4 movimentos bloqueados
    public final void moveToward() {
        // x is settled before y: from (80, 70) to (100, 50) it goes in direction 1 until x is 100,
        // then direction 2.
        int direction = 1;
        if (this.data[8] < this.targetX) {
            direction = 1;
        } else if (this.data[8] > this.targetX) {
            direction = 0;
        } else if (this.data[9] < this.targetY) {
            direction = 3;
        } else if (this.data[9] > this.targetY) {
            direction = 2;
        }
        if (direction != this.data[15]) {
            setActionId((short) direction);
            this.facingNew = directionToFacing((short) direction);
            commitFacing();
        }
        // Each move that returns false counts towards the limit of 4.
        if (!moveBy(this.data[15], 0, 0)) {
            this.blockedMoves++;
        }
        // If moveX or moveY lies beyond the target on the travel side, the position snaps onto the
        // target so the equality check below can end the walk.
        switch (this.data[15]) {
            case 0:
                if (this.moveX < this.targetX) {
                    this.data[8] = this.targetX;
                    break;
                }
                break;
            case 1:
                if (this.moveX > this.targetX) {
                    this.data[8] = this.targetX;
                    break;
                }
                break;
            case 2:
                if (this.moveY < this.targetY) {
                    this.data[9] = this.targetY;
                    break;
                }
                break;
            case 3:
                if (this.moveY > this.targetY) {
                    this.data[9] = this.targetY;
                    break;
                }
                break;
        }
        // On finish, state 1 and targetAction for action and facing; a move flagged 2048 clears
        // the flag and lowers GameObject.pendingMoves exactly once.
        if (this.blockedMoves >= 4 || (this.data[8] == this.targetX && this.data[9] == this.targetY)) {
            setState((short) 1);
            setActionId(this.targetAction);
            this.facingNew = directionToFacing(this.targetAction);
            commitFacing();
            if (hasFlag(2048)) {
                clearFlag(2048);
                GameObject.pendingMoves--;
            }
        }
    }

    /**
     * Draws the frame, flipped when data[16] is 0; unless flag 8192 is set, adds popups, the
     * overlay (class flag 8 or 16, not in state 12), hover at y - 50 and status at y - 55. The
     * health bar shows in states 9, 12–18 and 20, or whenever maximum health stats[5] is 2500 or
     * more; effects go on top.
     */
    public void paint(Graphics g, int x, int y) {
        AnimationData anim = getAnimation2();
        if (anim == null) {
            return;
        }
        anim.drawFrame(g, this.data[7], this.frameTimes[0], x, y, this.data[16] == 0);
        if (!hasFlag(8192)) {
            paintPopups(g, x, y);
            if (this.data[3] != 12 && (hasClassFlag(8) || hasClassFlag(16))) {
                paintOverlay(g, x, y);
            }
            paintHover(g, x, y - 50);
            paintStatus(g, x, y - 55);
        }
        if (this.data[3] == 13 || this.data[3] == 14 || this.data[3] == 15 || this.data[3] == 16 || this.data[3] == 9 || this.data[3] == 12 || this.data[3] == 17 || this.data[3] == 18 || this.data[3] == 20) {
            Game.drawHealthBar(g, this.data[0], this.stats[4], this.stats[5], this.stats[4] <= 0);
        } else if (this.stats[5] >= 2500) {
            Game.drawHealthBar(g, this.data[0], this.stats[4], this.stats[5], this.stats[4] <= 0);
        }
        paintEffects(g, x, y, 100);
    }

    public byte[][] getFrames() {
        return null;
    }

    /**
     * States 13 and 14 become hittable only when getFrameTotal() - getElapsedTime() is below 8
     * (total 30, elapsed 25 leaves 5: hittable); 15 and 16 only once it is negative. Health of
     * exactly -1, a missing flag 16 or 8, flag 8192, or states 12, 20, 22 and 26 give false.
     */
    public boolean isAlive() {
        if (this.stats != null && this.stats[4] == -1) {
            return false;
        }
        if (!hasFlag(16) || !hasFlag(8) || hasFlag(8192) || this.data[3] == 12 || ((this.data[3] == 13 && getFrameTotal() - getElapsedTime() >= 8) || ((this.data[3] == 14 && getFrameTotal() - getElapsedTime() >= 8) || ((this.data[3] == 15 && getFrameTotal() - getElapsedTime() >= 0) || ((this.data[3] == 16 && getFrameTotal() - getElapsedTime() >= 0) || this.data[3] == 22 || this.data[3] == 26 || this.data[3] == 20))))) {
            return false;
        }
        return true;
    }

    /**
     * Same flag and health checks as isAlive, but only states 12, 15, 16 and 22 give false, with
     * no frame-time test.
     */
    public boolean isBlocked() {
        if (this.stats != null && this.stats[4] == -1) {
            return false;
        }
        if (!hasFlag(16) || !hasFlag(8) || hasFlag(8192) || this.data[3] == 12 || this.data[3] == 15 || this.data[3] == 16 || this.data[3] == 22) {
            return false;
        }
        return true;
    }

    /**
     * facingNew always points at the player; actionNew takes the direction encoded in aiState 1–16
     * (1 and 9 give 2, 3 and 11 give 0), the inverse of updateAI's mapping, and keeps updateAI's
     * value for 0, 17, 18 and 19.
     */
    public void updateFacing() {
        this.turning = false;
        this.facingNew = directionToFacing(getDirection(Game.player.data[8], Game.player.data[9], 8));
        switch (this.aiState) {
            case 0:
                break;
            case 1:
            case 9:
                this.actionNew = 2;
                break;
            case 2:
            case 10:
                this.actionNew = 3;
                break;
            case 3:
            case 11:
                this.actionNew = 0;
                break;
            case 4:
            case 12:
                this.actionNew = 1;
                break;
            case 5:
            case 13:
                this.actionNew = 4;
                break;
            case 6:
            case 14:
                this.actionNew = 5;
                break;
            case 7:
            case 15:
                this.actionNew = 6;
                break;
            case 8:
            case 16:
                this.actionNew = 7;
                break;
        }
        // marca quando a nova direção é a oposta da atual
        if (this.actionNew == 2 && this.data[15] == 3) {
            this.turning = true;
        } else if (this.actionNew == 3 && this.data[15] == 2) {
            this.turning = true;
        } else if (this.actionNew == 0 && this.data[15] == 1) {
            this.turning = true;
        } else if (this.actionNew == 1 && this.data[15] == 0) {
            this.turning = true;
        } else if (this.actionNew == 4 && this.data[15] == 7) {
            this.turning = true;
        } else if (this.actionNew == 7 && this.data[15] == 4) {
            this.turning = true;
        } else if (this.actionNew == 5 && this.data[15] == 6) {
            this.turning = true;
        } else if (this.actionNew == 6 && this.data[15] == 5) {
            this.turning = true;
        }
    }

    /**
     * On screen, branches are tried in priority order approach, flee, melee, dash, charge, shoot,
     * then a close-range flee and a short wait. Each starts when the player's 10×20 box meets its
     * area, centred on the enemy, and its percentChance roll passes while no timer runs.
     */
    public void updateAI() {
        this.aiState = 0;
        // Close range, used by several branches, is distance ≤ 16 with vertical gap ≤ 4.
        int distance = Geometry.sqrt(Math.abs(((this.data[8] - Game.player.data[8]) * (this.data[8] - Game.player.data[8])) + ((this.data[9] - Game.player.data[9]) * (this.data[9] - Game.player.data[9]))));
        int distY = Math.abs(this.data[9] - Game.player.data[9]);
        // fora da área visível: só anda ou investe na direção do jogador
        if (!Geometry.contains(this.data[8], this.data[9], new short[]{(short) (Game.viewBounds[0] - 10), Game.viewBounds[1], (short) (Game.viewBounds[2] + 10), Game.viewBounds[3]})) {
            // Rectangles here are {left, top, right, bottom}; the view is widened 10 px on each
            // side.
            this.fleeTimer = -1;
            this.chargeTimer = -1;
            this.dashTimer = -1;
            this.meleeTimer = -1;
            this.shootTimer = -1;
            this.waitTimer = -1;
            if (this.approachTimer <= -1) {
                this.approachTimer = 15;
            } else if (this.approachTimer > -1) {
                this.approachTimer--;
            }
            short direction = getDirection(Game.player.data[8], Game.player.data[9], 8);
            // Off screen: a first chance(80, 100) roll gives aiState 2 when solid tiles are 16 px
            // to either side, else a 9–16 move toward the player; a second roll gives a 1–8 walk;
            // failing both, 18.
            if (Geometry.chance(80, 100)) {
                if (Game.map.isSolidAt(this.data[8] + 16, this.data[9]) || Game.map.isSolidAt(this.data[8] - 16, this.data[9])) {
                    this.aiState = 2;
                } else switch (direction) {
                    case 0:
                        this.aiState = 11;
                        break;
                    case 1:
                        this.aiState = 12;
                        break;
                    case 2:
                        this.aiState = 9;
                        break;
                    case 3:
                        this.aiState = 10;
                        break;
                    case 4:
                        this.aiState = 13;
                        break;
                    case 5:
                        this.aiState = 14;
                        break;
                    case 6:
                        this.aiState = 15;
                        break;
                    case 7:
                        this.aiState = 16;
                        break;
                }
            } else if (Geometry.chance(80, 100)) {
                switch (direction) {
                    case 0:
                        this.aiState = 3;
                        break;
                    case 1:
                        this.aiState = 4;
                        break;
                    case 2:
                        this.aiState = 1;
                        break;
                    case 3:
                        this.aiState = 2;
                        break;
                    case 4:
                        this.aiState = 5;
                        break;
                    case 5:
                        this.aiState = 6;
                        break;
                    case 6:
                        this.aiState = 7;
                        break;
                    case 7:
                        this.aiState = 8;
                        break;
                }
            } else {
                this.aiState = 18;
            }
            return;
        }
        // cada comportamento continua enquanto seu timer corre, ou começa quando o jogador entra na sua área
        if ((this.approachTimer > -1 && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.dashTimer <= -1 && this.meleeTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1) || (Geometry.intersects(new short[]{(short) (Game.player.data[8] - 5), (short) (Game.player.data[9] - 20), (short) (Game.player.data[8] + 5), Game.player.data[9]}, new short[]{(short) (this.data[8] - (this.stats[21] / 2)), (short) (this.data[9] - (this.stats[22] / 2)), (short) (this.data[8] + (this.stats[21] / 2)), (short) (this.data[9] + (this.stats[22] / 2))}) && Geometry.percentChance(this.stats[33]) && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.dashTimer <= -1 && this.meleeTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1)) {
            // Close range during an approach sets meleeTimer to 1 and aiState 18, so the melee
            // branch wins the next tick.
            if (distance <= 16 && distY <= 4) {
                this.approachTimer = -1;
                this.fleeTimer = -1;
                this.chargeTimer = -1;
                this.dashTimer = -1;
                this.waitTimer = -1;
                this.shootTimer = -1;
                if (this.meleeTimer <= -1) {
                    this.meleeTimer = 1;
                } else if (this.meleeTimer > -1) {
                    this.meleeTimer--;
                }
                this.aiState = 18;
                this.variant = Geometry.random(3);
                return;
            }
            this.fleeTimer = -1;
            this.chargeTimer = -1;
            this.dashTimer = -1;
            this.meleeTimer = -1;
            this.shootTimer = -1;
            this.waitTimer = -1;
            // Example: started at 15, the timer holds this branch for 17 ticks, the start plus 16
            // more as it counts down to -1.
            if (this.approachTimer <= -1) {
                this.approachTimer = 15;
            } else if (this.approachTimer > -1) {
                this.approachTimer--;
            }
            switch (getDirection(Game.player.data[8], Game.player.data[9], 8)) {
                case 0:
                    this.aiState = 3;
                    return;
                case 1:
                    this.aiState = 4;
                    return;
                case 2:
                    this.aiState = 1;
                    return;
                case 3:
                    this.aiState = 2;
                    return;
                case 4:
                    this.aiState = 5;
                    return;
                case 5:
                    this.aiState = 6;
                    return;
                case 6:
                    this.aiState = 7;
                    return;
                case 7:
                    this.aiState = 8;
                    return;
                default:
                    return;
            }
        }
        if ((this.fleeTimer > -1 && this.approachTimer <= -1 && this.chargeTimer <= -1 && this.dashTimer <= -1 && this.meleeTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1) || (Geometry.intersects(new short[]{(short) (Game.player.data[8] - 5), (short) (Game.player.data[9] - 20), (short) (Game.player.data[8] + 5), Game.player.data[9]}, new short[]{(short) (this.data[8] - (this.stats[23] / 2)), (short) (this.data[9] - (this.stats[24] / 2)), (short) (this.data[8] + (this.stats[23] / 2)), (short) (this.data[9] + (this.stats[24] / 2))}) && Geometry.percentChance(this.stats[36]) && this.approachTimer <= -1 && this.chargeTimer <= -1 && this.dashTimer <= -1 && this.meleeTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1)) {
            // Flee (area stats[23]×stats[24], chance stats[36]) walks directly away from the
            // player.
            this.approachTimer = -1;
            this.chargeTimer = -1;
            this.dashTimer = -1;
            this.meleeTimer = -1;
            this.waitTimer = -1;
            this.shootTimer = -1;
            // fleeCount restarts with each new flee and counts its ticks.
            if (this.fleeTimer <= -1) {
                this.fleeCount = 0;
                this.fleeTimer = 15;
            } else if (this.fleeTimer > -1) {
                this.fleeTimer--;
            }
            switch (getOppositeDirection(getDirection(Game.player.data[8], Game.player.data[9], 8))) {
                case 0:
                    this.aiState = 3;
                    break;
                case 1:
                    this.aiState = 4;
                    break;
                case 2:
                    this.aiState = 1;
                    break;
                case 3:
                    this.aiState = 2;
                    break;
                case 4:
                    this.aiState = 5;
                    break;
                case 5:
                    this.aiState = 6;
                    break;
                case 6:
                    this.aiState = 7;
                    break;
                case 7:
                    this.aiState = 8;
                    break;
            }
            this.fleeCount++;
            return;
        }
        if ((this.meleeTimer > -1 && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.dashTimer <= -1 && this.approachTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1) || (Geometry.intersects(new short[]{(short) (Game.player.data[8] - 5), (short) (Game.player.data[9] - 20), (short) (Game.player.data[8] + 5), Game.player.data[9]}, new short[]{(short) (this.data[8] - (this.stats[25] / 2)), (short) (this.data[9] - (this.stats[26] / 2)), (short) (this.data[8] + (this.stats[25] / 2)), (short) (this.data[9] + (this.stats[26] / 2))}) && Geometry.percentChance(this.stats[37]) && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.dashTimer <= -1 && this.approachTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1)) {
            // Melee (area stats[25]×stats[26], chance stats[37]): at close range it starts a flee
            // and leaves aiState 0; otherwise aiState 18 with a fresh variant each tick, its timer
            // starting at 5.
            if (distance <= 16 && distY <= 4) {
                this.approachTimer = -1;
                this.chargeTimer = -1;
                this.dashTimer = -1;
                this.meleeTimer = -1;
                this.waitTimer = -1;
                this.shootTimer = -1;
                if (this.fleeTimer <= -1) {
                    this.fleeCount = 0;
                    this.fleeTimer = 15;
                } else if (this.fleeTimer > -1) {
                    this.fleeTimer--;
                }
            } else {
                this.approachTimer = -1;
                this.fleeTimer = -1;
                this.chargeTimer = -1;
                this.dashTimer = -1;
                this.waitTimer = -1;
                this.shootTimer = -1;
                if (this.meleeTimer <= -1) {
                    this.meleeTimer = 5;
                } else if (this.meleeTimer > -1) {
                    this.meleeTimer--;
                }
                this.aiState = 18;
                this.variant = Geometry.random(3);
            }
        } else if ((this.dashTimer > -1 && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.meleeTimer <= -1 && this.approachTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1) || (Geometry.intersects(new short[]{(short) (Game.player.data[8] - 5), (short) (Game.player.data[9] - 20), (short) (Game.player.data[8] + 5), Game.player.data[9]}, new short[]{(short) (this.data[8] - (this.stats[27] / 2)), (short) (this.data[9] - (this.stats[28] / 2)), (short) (this.data[8] + (this.stats[27] / 2)), (short) (this.data[9] + (this.stats[28] / 2))}) && Geometry.percentChance(this.stats[34]) && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.meleeTimer <= -1 && this.approachTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1)) {
            // Dash (area stats[27]×stats[28], chance stats[34]): actionNew aims at the player only
            // on the first tick, and aiState 17 keeps updateFacing from replacing it.
            this.approachTimer = -1;
            this.fleeTimer = -1;
            this.chargeTimer = -1;
            this.meleeTimer = -1;
            this.waitTimer = -1;
            this.shootTimer = -1;
            if (this.dashTimer <= -1) {
                this.actionNew = getDirection(Game.player.data[8], Game.player.data[9], 8);
                this.dashTimer = 5;
            } else if (this.dashTimer > -1) {
                this.dashTimer--;
            }
            this.aiState = 17;
        } else if ((this.chargeTimer > -1 && this.fleeTimer <= -1 && this.dashTimer <= -1 && this.meleeTimer <= -1 && this.approachTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1) || (Geometry.intersects(new short[]{(short) (Game.player.data[8] - 5), (short) (Game.player.data[9] - 20), (short) (Game.player.data[8] + 5), Game.player.data[9]}, new short[]{(short) (this.data[8] - (this.stats[29] / 2)), (short) (this.data[9] - (this.stats[30] / 2)), (short) (this.data[8] + (this.stats[29] / 2)), (short) (this.data[9] + (this.stats[30] / 2))}) && Geometry.percentChance(this.stats[35]) && this.fleeTimer <= -1 && this.dashTimer <= -1 && this.meleeTimer <= -1 && this.approachTimer <= -1 && this.shootTimer <= -1 && this.waitTimer <= -1)) {
            // Charge (area stats[29]×stats[30], chance stats[35]): close range becomes the melee
            // start of the approach branch; otherwise a 9–16 move.
            if (distance <= 16 && distY <= 4) {
                this.approachTimer = -1;
                this.fleeTimer = -1;
                this.chargeTimer = -1;
                this.dashTimer = -1;
                this.waitTimer = -1;
                this.shootTimer = -1;
                if (this.meleeTimer <= -1) {
                    this.meleeTimer = 1;
                } else if (this.meleeTimer > -1) {
                    this.meleeTimer--;
                }
                this.aiState = 18;
                this.variant = Geometry.random(3);
            } else {
                this.approachTimer = -1;
                this.fleeTimer = -1;
                this.meleeTimer = -1;
                this.dashTimer = -1;
                this.waitTimer = -1;
                this.shootTimer = -1;
                if (this.chargeTimer <= -1) {
                    this.chargeTimer = 15;
                } else if (this.chargeTimer > -1) {
                    this.chargeTimer--;
                }
                // a direção só é atualizada nos primeiros passos do timer
                if (this.chargeTimer > 10) {
                    this.dirIndex = getDirection(Game.player.data[8], Game.player.data[9], 8);
                }
                // dirIndex is refreshed while the timer reads 15 down to 11, then held for the
                // rest of the charge.
                switch (this.dirIndex) {
                    case 0:
                        this.aiState = 11;
                        break;
                    case 1:
                        this.aiState = 12;
                        break;
                    case 2:
                        this.aiState = 9;
                        break;
                    case 3:
                        this.aiState = 10;
                        break;
                    case 4:
                        this.aiState = 13;
                        break;
                    case 5:
                        this.aiState = 14;
                        break;
                    case 6:
                        this.aiState = 15;
                        break;
                    case 7:
                        this.aiState = 16;
                        break;
                }
            }
        } else if ((this.shootTimer > -1 && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.meleeTimer <= -1 && this.approachTimer <= -1 && this.dashTimer <= -1 && this.waitTimer <= -1) || (Geometry.intersects(new short[]{(short) (Game.player.data[8] - 5), (short) (Game.player.data[9] - 20), (short) (Game.player.data[8] + 5), Game.player.data[9]}, new short[]{(short) (this.data[8] - (this.stats[31] / 2)), (short) (this.data[9] - (this.stats[32] / 2)), (short) (this.data[8] + (this.stats[31] / 2)), (short) (this.data[9] + (this.stats[32] / 2))}) && Geometry.percentChance(this.stats[38]) && this.fleeTimer <= -1 && this.chargeTimer <= -1 && this.meleeTimer <= -1 && this.approachTimer <= -1 && this.dashTimer <= -1 && this.waitTimer <= -1)) {
            // Shoot (area stats[31]×stats[32], chance stats[38]): aims actionNew at the player
            // each tick, and aiState 19 leads the handlers to state 24.
            this.approachTimer = -1;
            this.fleeTimer = -1;
            this.chargeTimer = -1;
            this.meleeTimer = -1;
            this.waitTimer = -1;
            this.dashTimer = -1;
            if (this.shootTimer <= -1) {
                this.shootTimer = 5;
            } else if (this.shootTimer > -1) {
                this.shootTimer--;
            }
            this.actionNew = getDirection(Game.player.data[8], Game.player.data[9], 8);
            this.aiState = 19;
        } else if (distance <= 16 && distY <= 4) {
            // Close range with no branch chosen: run a flee timer but keep aiState 0.
            this.approachTimer = -1;
            this.chargeTimer = -1;
            this.dashTimer = -1;
            this.meleeTimer = -1;
            this.waitTimer = -1;
            this.shootTimer = -1;
            if (this.fleeTimer <= -1) {
                this.fleeCount = 0;
                this.fleeTimer = 15;
            } else if (this.fleeTimer > -1) {
                this.fleeTimer--;
            }
        } else {
            // Each range entry needs waitTimer at -1, so after a wait starts at 2 none can begin
            // on the next three ticks (2, 1, 0); only the close-range check can.
            this.approachTimer = -1;
            this.fleeTimer = -1;
            this.chargeTimer = -1;
            this.meleeTimer = -1;
            this.shootTimer = -1;
            this.dashTimer = -1;
            if (this.waitTimer <= -1) {
                this.waitTimer = 2;
            } else if (this.waitTimer > -1) {
                this.waitTimer--;
            }
            this.aiState = 0;
        }
    }

    /**
     * Every handler relies on this: it records previousState, restarts stateTimer, commits facing
     * and action, zeroes variant on leaving 1, ends patrol mode on entering 10, shows the state's
     * frame and stores getFrameCount() in stats[2], the step every moveBy here uses. While
     * flagGroundB is set, states 8, 12, 15, 16, 20 and 26 switch the ground effect to 11, others
     * to 10.
     */
    public void setState(short state) {
        if (state == 34) {
            this.previousState = this.data[3];
        }
        this.previousState = this.data[3];
        this.data[3] = state;
        this.stateTimer = 0;
        commitFacing();
        commitAction();
        switch (this.previousState) {
            case 1:
                this.variant = 0;
                break;
        }
        switch (this.data[3]) {
            case 10:
                this.stats[42] = 1;
                break;
        }
        applyAction();
        this.stats[2] = (short) getFrameCount();
        if (this.flagGroundB) {
            boolean z = false;
            switch (this.data[3]) {
                case 8:
                case 12:
                case 15:
                case 16:
                case 20:
                case 26:
                    z = true;
                    break;
            }
            if (z) {
                updateEffect(0, Game.effectSpriteId, (short) 11, this.data[8], this.data[9], false, (byte) -1);
            } else {
                updateEffect(0, Game.effectSpriteId, (short) 10, this.data[8], this.data[9], false, (byte) -1);
            }
        }
    }

    /**
     * Used by updateRetreat to set the player back to state 0.
     */
    public void setPlayerState(short s) {
        Game.player.setState(s);
    }

    /**
     * On a hit frame, each other active enemy that is near, hittable, alive and inside the strike
     * box is turned, given this facing, put in state 13 + getHitReaction() and dealt stats[8] - 5
     * (12 gives 7); guards follow via attackAll.
     */
    public void attackNearby() {
        if (isFrameReady() && isHitFrame()) {
            for (int i = 0; i < Game.activeEnemyCount; i++) {
                GameObject target = Game.objects[Game.activeEnemyIds[i]];
                if (target != null && target != this && isNear(target) && target.canBeHit() && target.isAlive() && Geometry.intersects(getStrikeBox(), target.getBodyBox())) {
                    target.actionNew = compareGreater(target.data[8], this.data[8]);
                    target.facingNew = this.data[16];
                    // For an Enemy target, takeHit runs after this, so its defeat state 12 or stun
                    // state 15 overrides the reaction.
                    target.setState((short) (13 + getHitReaction()));
                    target.takeHit(this, this.stats[8] - 5);
                }
            }
            attackAll();
        }
    }

    /**
     * Near, alive guards inside the strike box take 0 damage.
     */
    private void attackAll() {
        for (int i = 0; i < Game.activeGuardCount; i++) {
            GameObject gameObject = Game.objects[Game.activeGuardIds[i]];
            if (gameObject != null && isNear(gameObject) && gameObject.isAlive() && Geometry.intersects(getStrikeBox(), gameObject.getBodyBox())) {
                gameObject.takeHit(this, 0);
            }
        }
    }

    /**
     * On a hit frame, a near, alive player inside the strike box is turned to the opposite facing,
     * put in state 23 + getHitReaction() and dealt (d - 1) × 20, d being the current frame's
     * duration: d 3 gives 40 and a screen shake, d 1 gives 0. Guards are struck either way.
     */
    public void hitPlayer() {
        if (isFrameReady() && isHitFrame()) {
            this.hitLanded = false;
            if (Game.player != null && Game.player.isAlive() && isNear(Game.player) && Geometry.intersects(getStrikeBox(), Game.player.getBodyBox())) {
                Game.player.actionNew = compareGreater(Game.player.data[8], this.data[8]);
                Game.player.facingNew = oppositeFacing(this.data[16]);
                Game.player.setState((short) (23 + getHitReaction()));
                int baseValue = Game.animations[this.data[6]].getDuration(this.data[7], this.frameTimes[0]);
                Game.player.takeHit(this, (baseValue - 1) * 20);
                if (baseValue > 1) {
                    Game.shakeScreen(1, 400);
                }
                this.hitLanded = true;
            }
            attackAll();
        }
    }

    /**
     * Returns false and changes nothing once flag 8192 is set, otherwise true. Any hit ends patrol
     * mode. Health at 0 or below counts a kill, may drop an item and enters state 12 with flag
     * 16384, except in state 20, which updateFireBullet settles. The stun meter then drops by the
     * attacker's stats[8], and at 0 outside states 12, 17, 18 and 20 the enemy enters state 15.
     */
    public boolean takeHit(GameObject attacker, int dmg) {
        if (hasFlag(8192)) {
            return false;
        }
        if (this.stats[42] == 0) {
            this.stats[42] = 1;
        }
        this.stats[4] = (short) (this.stats[4] - dmg);
        Game.damageNumbers.addElement(new DamageNumber(dmg, Player2.critical, this.data[8], this.data[9]));
        Player2.scoreDirty = true;
        if (this.stats[4] <= 0) {
            Player2.enemyKilled = true;
            Player2.killCount++;
            // Only an ItemBox from spawnObject(stats[44]) is added, 3 px below the enemy.
            if (Geometry.percentChance(this.stats[45])) {
                GameObject drop = Game.spawnObject(this.stats[44]);
                if (drop instanceof ItemBox) {
                    ((ItemBox) Game.addObject(drop, false)).setPosition(this.data[8], (short) (this.data[9] + 3));
                }
            }
            if (this.data[3] != 20) {
                setState((short) 12);
                setFlag(16384);
            }
        }
        // o medidor de atordoamento se recarrega se passaram mais de 5 quadros desde o último golpe
        if (this.framesSinceHit > 5) {
            this.stats[20] = this.stats[19];
        }
        this.framesSinceHit = 0;
        // Example: with a maximum of 30 and attacker stats[8] of 10, hits no more than 5 ticks
        // apart leave 20, 10, then 0 and stun on the third; a longer gap refills to 30 first.
        this.stats[20] = (short) (this.stats[20] - attacker.stats[8]);
        if (this.stats[20] <= 0 && this.data[3] != 12 && this.data[3] != 17 && this.data[3] != 18 && this.data[3] != 20) {
            setState((short) 15);
        }
        return true;
    }

    public final short getDirection(int x, int y, int mode) {
        return directionIndex(x - this.data[8], y - this.data[9], mode);
    }

    public final byte getOppositeDirection(int i) {
        return GameObject.oppositeDirection(i);
    }

    /**
     * Sectors are 32 units of Geometry.angle wide; direction 1 takes everything above 240 or at
     * most 16, so it wraps. Opposite directions sit 128 apart, as updateFacing's reversal check
     * uses. Example: an angle of 130 gives 0. Only mode 8 is handled; any other returns -1.
     */
    public static final short directionIndex(int dx, int dy, int mode) {
        int angle = Geometry.angle(dx, dy);
        switch (mode) {
            case 8:
                if (16 < angle && angle <= 48) {
                    return 7;
                }
                if (48 < angle && angle <= 80) {
                    return 3;
                }
                if (80 < angle && angle <= 112) {
                    return 6;
                }
                if (112 < angle && angle <= 144) {
                    return 0;
                }
                if (144 < angle && angle <= 176) {
                    return 4;
                }
                if (176 < angle && angle <= 208) {
                    return 2;
                }
                if (208 < angle && angle <= 240) {
                    return 5;
                }
                return 1;
            default:
                return -1;
        }
    }
}
