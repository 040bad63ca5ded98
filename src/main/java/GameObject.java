/*
 * Base class for every scene actor, holding its state in a shared short record (`data`) and a stat
 * record (`stats`). Each tick, `updateState` dispatches on the state in `data[3]` to hook methods
 * that subclasses override, `updateAnimation` advances the `frameTimes` cursor, and `paint` draws
 * the current frame with popups and status icons. `moveBy` and `tryPush` move the object against
 * map solidity and other objects' hit boxes. `updateScript` drives position and frame from scene
 * key data instead. Frame codes read by `isHitFrame` toggle the static screen-effect flags, which
 * `resetFlags` clears.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject {
    /**
     * Holds the state most recently passed to `setState`.
     */
    public int pendingState;
    public int previousState;
    /**
     * Per-object record. Indexes used here: 0 class id, 1 actor id, 2 flag bits, 3 state, 4 move
     * mode, 5 event index, 6 animation id, 7 animation sequence, 8/9 position, 10-13 bounds, 15
     * action, 16 facing.
     */
    public short[] data;
    /**
     * Indexes used here: 2 move speed, 4 hp, 5 max hp, 6 mp, 7 max mp, 8 attack.
     */
    public short[] stats;
    public short[] poseTable;
    /**
     * Copied from `data[8]` and `data[9]` by `init`, before `onInit` runs.
     */
    public short homeX;
    public short homeY;
    /**
     * Candidate position built by `moveBy` before collision checks decide whether it is applied.
     */
    public short moveX;
    public short moveY;
    /**
     * `setState` writes the outgoing state here and into `previousState`.
     */
    public short lastState;
    /**
     * Reset to 0 by `setState`; no method in this class advances it.
     */
    public short stateTimer;
    /**
     * Animation cursor: [0] is the frame within sequence `data[7]`, [1] the tick within that
     * frame. `setFrame` zeroes both, and `skipToEnd` puts them on the last tick of the last frame.
     */
    public short[] frameTimes;
    /**
     * Destination and follow-up action stored by `startMoveToward` for state 100.
     */
    public short targetX;
    public short targetY;
    public short targetAction;
    public int blockedMoves;
    /**
     * Counts `startMoveToward` calls made with `counted` true; no method in this class decrements
     * it.
     */
    public static byte pendingMoves;

    /**
     * Reused by every `getBounds` call, so the array a caller holds is overwritten by the next
     * call.
     */
    public short[] boundsBuffer;
    /**
     * Each element is a String[2] of {text, tick counter as decimal string}, advanced by
     * `paintPopups`.
     */
    public Vector textPopups;
    /**
     * -1 means no hover icon; `paintHover` sets it back to -1 once `Game.drawIcon` returns true.
     */
    public int hoverIndex;
    public static final short[] defaultHitBox = new short[]{-10, -10, 4, 4};
    /**
     * Box as {x1, y1, x2, y2}: `offsetBox` shifts entries 0 and 2 by dx and 1 and 3 by dy.
     */
    public short[] hitBox;
    public byte[][] frameTable;
    public byte[][] eventTable;
    public short actionCode;
    public short frameOffset;
    public byte[] scriptData;
    public boolean finished;
    /**
     * When true, `paintSelection` draws a marker while the player is close; `clearStatus` resets
     * it.
     */
    public boolean hasQueuedEffects;
    /**
     * Elements are decimal strings that `paintStatus` parses as indices into `Game.statusLevels`.
     */
    public Vector statusEffects;
    /**
     * Staged values that `commitFacing` and `commitAction` copy into `data[16]` and `data[15]`.
     */
    public short facingNew;
    public short actionNew;
    public boolean flagGroundA;
    public boolean flagGroundB;
    public static final byte[] directionMap = new byte[]{2, 3, 4, 7, 8, 9, 15};
    /**
     * Index of this object's script in the current scene; set to -1 when a key carries the end bit
     * 8.
     */
    public int scriptIndex;
    /**
     * Index of the script key that `updateScript` is positioned on.
     */
    public int frameIndex;
    /**
     * Nine effect slots; a null entry is free for `addEffect`.
     */
    public SpriteEffect[] effects;
    /**
     * Static flags shared by all objects, flipped by `toggleScreenEffect` and cleared by
     * `resetFlags`.
     */
    public static boolean paused;
    public static boolean slowMotion;
    public static boolean enemiesWander;
    public static boolean comboHeld;
    public static boolean blackout;
    public static boolean flashRed;
    public static boolean flashWhite;
    public static boolean cheatMode;

    /**
     * `data`, `stats` and `poseTable` are not allocated here; `init` supplies `data`, and
     * `poseTable` is created on demand.
     */
    public GameObject() {
        this.frameTimes = new short[2];
        this.boundsBuffer = new short[4];
        this.textPopups = new Vector();
        this.hoverIndex = -1;
        this.hitBox = new short[4];
        this.frameOffset = 0;
        this.statusEffects = new Vector();
        this.flagGroundA = false;
        this.flagGroundB = false;
        this.frameIndex = 0;
        this.effects = new SpriteEffect[9];
    }

    /**
     * Keeps the caller's array itself, forces state 0 so `updateState` starts in `onIdle`,
     * registers the object, and records its home before `onInit` so subclasses can read it there.
     */
    public void init(short[] data) {
        this.data = data;
        this.data[3] = 0;
        Game.registerActor(this);
        this.homeX = this.data[8];
        this.homeY = this.data[9];
        onInit();
    }

    /** Stores a packed pose entry, creating the pose table from the animation on first use. */
    public void setPoseEntry(int index, int high, int low) {
        // The table is built lazily from the animation's pose. With no table and `data[6]` equal
        // to -1 the call does nothing.
        if (this.poseTable == null && this.data[6] != -1) {
            this.poseTable = Game.animations[this.data[6]].copyPose();
        }
        if (this.poseTable == null) {
            return;
        }
        // Only the low byte of `low` is kept. Example: high 2, low 300 gives 300 & 0xff = 44, so
        // the entry is (2 << 8) | 44 = 556.
        this.poseTable[index] = (short) (high << 8 | low & 0xff);
    }

    public void clearStatus() {
        this.hasQueuedEffects = false;
        this.statusEffects.removeAllElements();
    }

    public abstract byte[][] getFrames();

    /**
     * Bits of `data[2]` used here: 8 and 16 block flags (16 also makes an object a blocker in
     * `tryPush`), 256/512 hittable, 2048 counted move, 4096 hold frame, 8192 hide popups and
     * icons.
     */
    public final void setFlag(int bit) {
        this.data[2] = (short) (this.data[2] | bit);
    }

    public final void clearFlag(int bit) {
        this.data[2] = (short) (this.data[2] & (~bit));
    }

    public final boolean hasFlag(int bit) {
        return (this.data[2] & bit) != 0;
    }

    /**
     * Reads a per-class bit table indexed by class id; bits used here: 1 no animation update, 2
     * takes part in push blocking, 4 draw with pose table, 8/16 overlay.
     */
    public final boolean hasClassFlag(int flag) {
        return bitSet(Game.classFlags[this.data[0]], flag);
    }

    public static final boolean bitSet(int s, int bit) {
        return (s & bit) != 0;
    }

    /**
     * Returns null for a negative id or an empty slot, printing the actor and class ids in the
     * second case. An exception can only occur before `anim` receives a non-null value, so the
     * catch also yields null.
     */
    public final AnimationData getAnimation2() {
        AnimationData anim = null;
        try {
            short animId = this.data[6];
            if (animId < 0) {
                return null;
            }
            anim = Game.animations[animId];
            if (anim != null) {
                return anim;
            }
            System.out.println(new StringBuffer().append(">>ERROR：动画资源没有载入 =null!! getAnimation2(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=").append(this.data[1]).append("\n\tclassID=").append(this.data[0]).toString());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return anim;
        }
    }

    public final short[] getBounds() {
        this.boundsBuffer[0] = this.data[10];
        this.boundsBuffer[1] = this.data[11];
        this.boundsBuffer[2] = this.data[12];
        this.boundsBuffer[3] = this.data[13];
        return this.boundsBuffer;
    }

    public final void offsetBox(int dx, int dy) {
        this.hitBox[0] += dx;
        this.hitBox[1] += dy;
        this.hitBox[2] += dx;
        this.hitBox[3] += dy;
    }

    /**
     * Only objects with an event index (`data[5]` above -1) that are not finished run
     * `Game.handleEvent`. Returns true only when that call set `finished`.
     */
    public final boolean checkEvent() {
        if (this.data[5] > -1 && !this.finished) {
            Game.handleEvent(this);
            if (this.finished) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 100 makes `moveBy` skip both map solidity and push checks.
     */
    public void setMoveMode(short mode) {
        this.data[4] = mode;
    }

    public void clearBlockFlags() {
        clearFlag(16);
        clearFlag(8);
    }

    public void setBlockFlags() {
        setFlag(16);
        setFlag(8);
    }

    /**
     * State 4 and unlisted values run no hook, and the result is false in every case.
     */
    public boolean updateState() {
        switch (this.data[3]) {
            case 0:
                onIdle();
                break;
            case 1:
                onRun();
                break;
            case 2:
                onWalk();
                break;
            case 3:
                onHit();
                break;
            case 5:
                onSpecial();
                break;
            case 6:
                onFall();
                break;
            case 7:
                onLand();
                break;
            case 8:
                onDying();
                break;
            case 100:
                onMoveToward();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The state hooks are empty by default; subclasses override the ones they need.
     */
    public void onIdle() {
    }

    public void onWalk() {
    }

    public void onHit() {
    }

    public void onRun() {
    }

    public void onMoveToward() {
    }

    public void onSpecial() {
    }

    public void onFall() {
    }

    public void onLand() {
    }

    public void onDying() {
    }

    /**
     * Follows the scene script: each key is 9 bytes (time, frame, param, x, y, flags).
     * Seeks the key matching the current script time and interpolates the position
     * towards the next key.
     */
    public void updateScript() {
        // Key bytes: 0-1 time, 2 frame, 3 param, 4-5 x, 6-7 y, 8 flags. The loop moves
        // `frameIndex` until the script time equals a key's time or falls between it and the next
        // key.
        byte[] script = Game.sceneScripts[Game.sceneIndex][this.scriptIndex];
        int keyCount = script.length / 9;
        int offset;
        while (true) {
            offset = this.frameIndex * 9;
            byte flags = script[offset + 8];
            if (Game.scriptTime == Game.toShort(script[offset + 0], script[offset + 0 + 1])) {
                // `scriptSubTime` runs three steps per script time unit (see `elapsed` below), so
                // a key's settings are applied only on the first sub-step of its time.
                if (Game.scriptSubTime % 3 == 0) {
                    if (!(this instanceof ScriptImmuneActor)) {
                        // With neither flag bit 2 nor 4 the object is marked as a blocker (bit
                        // 16). Otherwise bit 16 is cleared, and bit 4 also clears bit 8.
                        if ((flags & 2) != 2 && (flags & 4) != 4) {
                            setFlag(16);
                        } else {
                            clearFlag(16);
                            if ((flags & 4) == 4) {
                                clearFlag(8);
                            }
                        }
                        // Flag bit 1 sets both action and facing to 1, otherwise both go to 0, and
                        // each value is committed before `applyAction` runs.
                        if ((flags & 1) == 1) {
                            this.actionNew = 1;
                            commitAction();
                            this.facingNew = 1;
                            commitFacing();
                            applyAction();
                        } else {
                            this.actionNew = 0;
                            commitAction();
                            this.facingNew = 0;
                            commitFacing();
                            applyAction();
                        }
                    }
                    // The end bit detaches the script before the key's position and frame are
                    // applied.
                    if ((flags & 8) == 8) {
                        this.scriptIndex = -1;
                        return;
                    }
                    // Masked so frame numbers 128-255 stay positive.
                    int frame = script[offset + 2] & 0xff;
                    this.data[8] = Game.toShort(script[offset + 4], script[offset + 4 + 1]);
                    this.data[9] = Game.toShort(script[offset + 6], script[offset + 6 + 1]);
                    byte param = script[offset + 3];
                    boolean hasParam = param >= 0;
                    // Only class type 46 publishes the key's param; a negative param is published
                    // as -1.
                    if (Game.classTypes[this.data[0]] == 46) {
                        if (hasParam) {
                            Game.scriptParam = param;
                        } else {
                            Game.scriptParam = -1;
                        }
                    }
                    setFrame((short) frame);
                }
                // An exact time match stops the search even on sub-steps where nothing was
                // applied, so interpolation below starts from this key.
                break;
            }
            // Stops when the time is past the last key, or strictly between the current key and
            // the next one.
            if (Game.scriptTime > Game.toShort(script[script.length - 9 + 0], script[script.length - 9 + 0 + 1])
                    || Game.scriptTime > Game.toShort(script[offset + 0], script[offset + 0 + 1])
                    && Game.scriptTime < Game.toShort(script[offset + 9 + 0], script[offset + 9 + 0 + 1])) {
                break;
            }
            // Seeking backwards; falling before the first key clears bit 16, parks on key 0 and
            // skips interpolation.
            if (Game.scriptTime < Game.toShort(script[offset + 0], script[offset + 0 + 1])) {
                this.frameIndex--;
                if (this.frameIndex < 0) {
                    clearFlag(16);
                    this.frameIndex = 0;
                    return;
                }
                continue;
            }
            // A time equal to the next key's time moves onto it, and the next pass takes the
            // exact-match branch.
            if (Game.scriptTime >= Game.toShort(script[offset + 9 + 0], script[offset + 9 + 0 + 1])) {
                this.frameIndex++;
            }
        }
        // Linear interpolation towards the next key. Example: keys at times 10 and 14 with x 100
        // and 140 give span (14-10)*3 = 12; at sub-time 36 elapsed = 36-30 = 6, so x = 100 +
        // 40*6/12 = 120.
        if (this.frameIndex < keyCount - 1) {
            short startX = Game.toShort(script[offset + 4], script[offset + 4 + 1]);
            short startY = Game.toShort(script[offset + 6], script[offset + 6 + 1]);
            short endX = Game.toShort(script[offset + 4 + 9], script[offset + 4 + 9 + 1]);
            short endY = Game.toShort(script[offset + 6 + 9], script[offset + 6 + 9 + 1]);
            int span = (Game.toShort(script[offset + 9 + 0], script[offset + 9 + 0 + 1]) - Game.toShort(script[offset + 0], script[offset + 0 + 1])) * 3;
            int elapsed = Game.scriptSubTime - Game.toShort(script[offset + 0], script[offset + 0 + 1]) * 3;
            this.data[8] = (short) (startX + (endX - startX) * elapsed / span);
            this.data[9] = (short) (startY + (endY - startY) * elapsed / span);
        }
    }

    public void paint(Graphics g, int x, int y) {
        AnimationData anim = getAnimation2();
        if (anim != null) {
            // Class flag 4 draws with this object's pose table. Both calls receive whether
            // `data[16]` (facing) is 0.
            if (hasClassFlag(4)) {
                anim.drawWithPose(g, this.data[7], this.frameTimes[0], x, y, this.data[16] == 0, this.poseTable);
            } else {
                anim.drawFrame(g, this.data[7], this.frameTimes[0], x, y, this.data[16] == 0);
            }
            // Bit 8192 suppresses popups, overlay, hover and status icons; the overlay is also
            // skipped in state 8, the `onDying` state.
            if (!hasFlag(8192)) {
                paintPopups(g, x, y);
                if (this.data[3] != 8 && (hasClassFlag(8) || hasClassFlag(16))) {
                    paintOverlay(g, x, y);
                }
                paintHover(g, x, y - 50);
                paintStatus(g, x, y - 55);
            }
        }
    }

    public final void paintOverlay(Graphics g, int x, int y) {
    }

    public final void setHoverIndex(int index) {
        // Ignored while `Game.isHalted()` is true.
        if (!Game.isHalted() && this.hoverIndex != index) {
            this.hoverIndex = index;
        }
    }

    public final void paintHover(Graphics g, int x, int y) {
        if (this.hoverIndex != -1 && Game.drawIcon(g, (byte) 0, this.hoverIndex, x, y)) {
            setHoverIndex(-1);
        }
    }

    public final void paintSelection(Graphics g, int x, int y) {
        // Manhattan distance to the player must be under 104. Example: dx 60 and dy 40 give 100,
        // so the marker is drawn.
        if (this.hasQueuedEffects && Math.abs(Game.player.data[8] - this.data[8]) + Math.abs(Game.player.data[9] - this.data[9]) < 104) {
            Game.drawIcon(g, (byte) 0, -1, x, y);
        }
    }

    public final void paintStatus(Graphics g, int x, int y) {
        boolean drawn = false;
        // Walks backwards so removing an element does not skip the next one.
        if (this.statusEffects.size() > 0) {
            short highest = -1;
            int index = this.statusEffects.size();
            while (--index >= 0) {
                short level = Game.statusLevels[Integer.parseInt((String) this.statusEffects.elementAt(index))];
                // Entries whose level is 100 are dropped and do not count towards the highest
                // level.
                if (level == 100) {
                    this.statusEffects.removeElementAt(index);
                    continue;
                }
                if (level > highest) {
                    highest = level;
                }
            }
            if (highest != -1) {
                drawn = true;
                if (highest == 0) {
                    Game.drawIcon(g, (byte) 0, -1, x, y);
                } else if (highest >= 1 && highest < 99) {
                    Game.drawIcon(g, (byte) 0, -1, x, y);
                } else if (highest == 99) {
                    Game.drawIcon(g, (byte) 0, -1, x, y);
                }
            }
        }
        // With no status icon drawn, the selection marker appears 5 pixels lower in its place.
        if (!drawn) {
            paintSelection(g, x, y + 5);
        }
    }

    public final void paintPopups(Graphics g, int x, int y) {
        int halfWidth = 0;
        for (int i = 0; i < this.textPopups.size(); i++) {
            String[] text = (String[]) this.textPopups.elementAt(i);
            // `text[1]` is the tick counter; it offsets the draw height, so popups rise as it
            // grows.
            int runTime = Integer.parseInt(text[1]);
            // Damage text uses 4 pixels of half-width per character. Example: "-25" gives
            // halfWidth 12, a box starting at x-12 and 24 wide, rising 2 per paint.
            if (text[0].startsWith("-")) {
                runTime += 2;
                halfWidth = String.valueOf(text[0]).length() << 2;
                Geometry.drawNumber(g, Game.damageDigits, String.valueOf(text[0]), new int[]{0, x - halfWidth, ((y - 50) - runTime) - 8, halfWidth << 1, 8}, 8, 10);
            } else if (text[0].startsWith("+")) {
                runTime += 2;
                halfWidth = String.valueOf(text[0]).length() << 2;
                Geometry.drawNumber(g, Game.healDigits, String.valueOf(text[0]), new int[]{0, x - halfWidth, ((y - 50) - runTime) - 13, halfWidth << 1, 13}, 12, 15);
            } else if (++runTime > 0) {
                Geometry.drawText(g, text[0], x, (y - 20) - runTime, Graphics.HCENTER | Graphics.BOTTOM, 15776265, 0);
            }
            // The popup is removed and reinserted at the same index with its new counter while
            // under 30; otherwise it stays removed, and `i--` keeps the next popup from being
            // skipped.
            this.textPopups.removeElementAt(i);
            if (runTime < 30) {
                text[1] = String.valueOf(runTime);
                this.textPopups.insertElementAt(text, i);
            } else {
                i--;
            }
        }
    }

    public abstract void onInit();

    public abstract boolean isAlive();

    public abstract boolean isBlocked();

    /**
     * Accepts every hit by default; subclasses may override.
     */
    public boolean takeHit(GameObject attacker, int offset) {
        return true;
    }

    /**
     * Directions: 0 -x, 1 +x, 2 -y, 3 +y, 4-7 diagonals combining them; -1 uses dx and dy instead.
     * Returns false only when both axes end up blocked, so a call that moves nothing can still
     * return true.
     */
    public final boolean moveBy(int direction, int dx, int dy) {
        boolean blockedX = false;
        boolean blockedY = false;
        short startX = this.moveX = this.data[8];
        short startY = this.moveY = this.data[9];
        // The start cell on layer 1 is saved and set to -1 during the move, then restored at the
        // start pixel, so this object's own cell does not block it.
        int savedLayer = Game.map.getLayerAtPixel((byte) 1, startX, startY);
        // take this object off the collision layer while it moves
        Game.map.setLayerAtPixel((byte) 1, startX, startY, (byte) -1);
        if (direction != -1) {
            short speed = this.stats[2];
            switch (direction) {
                case 0:
                    // A step happens only if the result stays more than one step inside the map.
                    // Example: speed 4 and x 3 leaves x unchanged.
                    if (this.moveX > speed) {
                        this.moveX -= speed;
                        break;
                    }
                    break;
                case 1:
                    if (this.moveX < Game.map.getPixelWidth() - speed) {
                        this.moveX += speed;
                        break;
                    }
                    break;
                case 2:
                    if (this.moveY > speed) {
                        this.moveY -= speed;
                        break;
                    }
                    break;
                case 3:
                    if (this.moveY < Game.map.getPixelHeight() - speed) {
                        this.moveY += speed;
                        break;
                    }
                    break;
                case 4:
                    if (this.moveY > speed) {
                        this.moveY -= speed;
                    }
                    if (this.moveX > speed) {
                        this.moveX -= speed;
                        break;
                    }
                    break;
                case 5:
                    if (this.moveY > speed) {
                        this.moveY -= speed;
                    }
                    if (this.moveX < Game.map.getPixelWidth() - speed) {
                        this.moveX += speed;
                        break;
                    }
                    break;
                case 6:
                    if (this.moveY < Game.map.getPixelHeight() - speed) {
                        this.moveY += speed;
                    }
                    if (this.moveX > speed) {
                        this.moveX -= speed;
                        break;
                    }
                    break;
                case 7:
                    if (this.moveY < Game.map.getPixelHeight() - speed) {
                        this.moveY += speed;
                    }
                    if (this.moveX < Game.map.getPixelWidth() - speed) {
                        this.moveX += speed;
                        break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            this.moveX += dx;
            this.moveY += dy;
            // Free moves are clamped to 8 pixels inside the map. Example: map width 320 and moveX
            // 325 give 312.
            if (this.moveX <= 0) {
                this.moveX = 8;
            } else if (this.moveX >= Game.map.getPixelWidth()) {
                this.moveX = (short) (Game.map.getPixelWidth() - 8);
            }
            if (this.moveY <= 0) {
                this.moveY = 8;
            } else if (this.moveY >= Game.map.getPixelHeight()) {
                this.moveY = (short) (Game.map.getPixelHeight() - 8);
            }
        }
        // Axes are tested separately against the old position, so a move blocked on one axis can
        // still slide along the other.
        if (this.data[4] != 100) {
            if (this.data[8] != this.moveX) {
                blockedX = Game.map.isSolidAt(this.moveX, this.data[9]);
                if (!blockedX) {
                    blockedX = tryPush(true, this.moveX - this.data[8]);
                }
            }
            if (this.data[9] != this.moveY) {
                blockedY = Game.map.isSolidAt(this.data[8], this.moveY);
                if (!blockedY) {
                    blockedY = tryPush(false, this.moveY - this.data[9]);
                }
            }
        }
        // The player object may not leave `Game.walkArea`; stepping outside blocks both axes.
        if ((this instanceof Player2) && !Geometry.contains(this.moveX, this.moveY, Game.walkArea)) {
            blockedX = true;
            blockedY = true;
        }
        // With an active chain, game flag 4 stops the player going further left than both its
        // current x and the left view edge plus 8; flag 8 does the same on the right.
        if ((this instanceof Player2) && (Game.activeChain != null)
                && (((Game.gameFlags & 4) != 0 && this.moveX < Math.min(this.data[8], Game.viewBounds[0] + 8))
                || ((Game.gameFlags & 8) != 0 && this.moveX > Math.max(this.data[8], Game.viewBounds[2] - 8)))) {
            blockedX = true;
        }
        // X is applied first, so the Y update uses the new x. `setPosition` does nothing while
        // halted.
        if (!blockedX) {
            setPosition(this.moveX, this.data[9]);
        }
        if (!blockedY) {
            setPosition(this.data[8], this.moveY);
        }
        Game.map.setLayerAtPixel((byte) 1, startX, startY, (byte) savedLayer);
        if (blockedX && blockedY) {
            return false;
        }
        return true;
    }

    private boolean tryPush(boolean movingX, int delta) {
        // Objects without class flag 2 never block. The own hit box is shifted by the delta first
        // and shifted back only when a blocker is found, so it follows allowed moves.
        if (hasClassFlag(2)) {
            // 0: box against box, 1: point against box
            int checkMode = 0;
            boolean blocked = false;
            if (checkMode == 0) {
                offsetBox(movingX ? delta : 0, movingX ? 0 : delta);
            }
            boolean hasBlocker = false;
            GameObject player = Game.player;
            // Candidates must carry flag bit 16 and class flag 2. The player is checked first,
            // then `Game.objects` from the end down to index 1; slot 0 is not visited.
            if (player != null && player != this && player.hasFlag(16) && player.hasClassFlag(2)) {
                switch (checkMode) {
                    case 0:
                        if (Geometry.intersects(this.hitBox, player.hitBox)) {
                            hasBlocker = true;
                        }
                        break;
                    case 1:
                        if (Geometry.contains(this.data[8], this.data[9], player.hitBox)) {
                            hasBlocker = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (!hasBlocker) {
                int j = Game.objects.length;
                while (--j > 0) {
                    GameObject other = Game.objects[j];
                    if (other != null && other != this && other.hasFlag(16) && other.hasClassFlag(2)) {
                        switch (checkMode) {
                            case 0:
                                if (Geometry.intersects(this.hitBox, other.hitBox)) {
                                    hasBlocker = true;
                                }
                                break;
                            case 1:
                                if (Geometry.contains(this.data[8], this.data[9], other.hitBox)) {
                                    hasBlocker = true;
                                }
                                break;
                            default:
                                break;
                        }
                        if (hasBlocker) {
                            break;
                        }
                    }
                }
            }
            if (hasBlocker) {
                blocked = true;
                if (checkMode == 0) {
                    offsetBox(movingX ? -delta : 0, movingX ? 0 : -delta);
                }
            }
            return blocked;
        }
        return false;
    }

    public final void addPopup(int value, String text, int type) {
        // With null text, type 0 builds "-value" and type 1 "+value" (value 25 gives "-25" or
        // "+25"); other types keep the text null.
        if (text == null) {
            if (type == 0) {
                text = String.valueOf(-value);
            } else if (type == 1) {
                text = String.valueOf(new StringBuffer().append("+").append(value).toString());
            }
        }
        int offset = 0;
        // A popup added while others are pending starts one line height below zero, so it is drawn
        // later and higher than the one before it.
        if (this.textPopups.size() > 0) {
            Integer.parseInt(((String[]) this.textPopups.elementAt(this.textPopups.size() - 1))[1]);
            offset -= UiResources.lineHeight;
        }
        this.textPopups.addElement(new String[]{text, String.valueOf(offset)});
    }

    public final void changeHp(int amount) {
        // The sum is narrowed to short before `clampStats` bounds it.
        this.stats[4] += amount;
        clampStats();
    }

    public final void changeMp(int amount) {
        this.stats[6] += amount;
        clampStats();
    }

    /**
     * Keeps hp in [0, stats[5]] and mp in [0, stats[7]]. Example: hp 10, max 50, changeHp(-15)
     * gives -5, clamped to 0.
     */
    public final void clampStats() {
        if (this.stats[4] < 0) {
            this.stats[4] = 0;
        } else if (this.stats[4] > this.stats[5]) {
            this.stats[4] = this.stats[5];
        }
        if (this.stats[6] < 0) {
            this.stats[6] = 0;
        } else if (this.stats[6] > this.stats[7]) {
            this.stats[6] = this.stats[7];
        }
    }

    /**
     * The outgoing state goes into both `previousState` and `lastState`; the state timer restarts
     * before the subclass's `applyAction` runs.
     */
    public void setState(short state) {
        this.pendingState = state;
        this.previousState = this.data[3];
        this.lastState = this.data[3];
        this.data[3] = state;
        this.stateTimer = 0;
        applyAction();
    }

    public final void setActionId(short action) {
        // Ignored while halted; otherwise the new action is passed straight to `applyAction`.
        if (!Game.isHalted()) {
            this.data[15] = action;
            applyAction();
        }
    }

    public abstract void applyAction();

    public final void setFrame(short frame) {
        // Clearing the hold bit lets `updateAnimation` advance the new frame from its start.
        if (hasFlag(4096)) {
            clearFlag(4096);
        }
        this.data[7] = frame;
        this.frameTimes[1] = 0;
        this.frameTimes[0] = 0;
    }

    public final boolean isIdle() {
        // True only while the cursor is at its first tick, as right after `setFrame`.
        return this.frameTimes[0] == 0 && this.frameTimes[1] == 0;
    }

    public void setPosition(short x, short y) {
        if (!Game.isHalted()) {
            this.data[8] = x;
            this.data[9] = y;
        }
    }

    public final void skipToEnd(boolean hold) {
        // Example: 5 frames with the last lasting 3 ticks puts the cursor at (4, 2). `hold` sets
        // bit 4096 so `updateAnimation` leaves it there.
        AnimationData anim = getAnimation2();
        int length = anim.getFrameCount(this.data[7]);
        setFrameRange((short) (length - 1), (short) (anim.getDuration(this.data[7], length - 1) - 1));
        if (hold) {
            setFlag(4096);
        }
    }

    public final void setFrameRange(short start, short end) {
        this.frameTimes[0] = start;
        this.frameTimes[1] = end;
    }

    public void updateAnimation() {
        // No advance for class flag 1, while held by bit 4096, for negative ids or for an unloaded
        // animation.
        if (hasClassFlag(1)) {
            return;
        }
        if (hasFlag(4096)) {
            return;
        }
        short animId = this.data[6];
        short frame = this.data[7];
        if (animId >= 0 && frame >= 0) {
            AnimationData anim = Game.animations[animId];
            if (anim == null) {
                return;
            }
            anim.advanceCursor(frame, this.frameTimes);
        }
    }

    public static final byte oppositeDirection(int d) {
        // Only the four straight directions have an opposite; diagonals and other values give -1.
        switch (d) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return -1;
        }
    }

    public short[] getStrikeBox() {
        // Slot type 2 is the strike box and type 1 (in `getBodyBox`) the body box. When facing is
        // 0 and the x-edges are not both 0, the box is mirrored: {-5, y1, 20, y2} becomes {-20,
        // y1, 5, y2}. It is then moved to the object's position.
        short[] box = Game.animations[this.data[6]].getSlotsFor((byte) 2, this.data[7], this.frameTimes[0]);
        if ((box[0] != 0 || box[0] != box[2]) && this.data[16] == 0) {
            short temp = box[0];
            box[0] = (short) (-box[2]);
            box[2] = (short) (-temp);
        }
        Geometry.translate(box, this.data[8], this.data[9]);
        return box;
    }

    public final short[] getBodyBox() {
        short[] box = Game.animations[this.data[6]].getSlotsFor((byte) 1, this.data[7], this.frameTimes[0]);
        if ((box[0] != 0 || box[0] != box[2]) && this.data[16] == 0) {
            short temp = box[0];
            box[0] = (short) (-box[2]);
            box[2] = (short) (-temp);
        }
        Geometry.translate(box, this.data[8], this.data[9]);
        return box;
    }

    public int getFrameCount() {
        return Game.animations[this.data[6]].getFrameCount(this.data[7]);
    }

    public boolean isFrameReady() {
        // True only on the first tick of a frame that has frame info.
        boolean overlay = Game.animations[this.data[6]].hasFrameInfo(this.data[7], this.frameTimes[0]);
        return this.frameTimes[1] == 0 && overlay;
    }

    public int getHitReaction() {
        return Game.animations[this.data[6]].getHitReaction(this.data[7], this.frameTimes[0]);
    }

    public final int getFrameStep() {
        // While halted the step is 0.
        if (Game.isHalted()) {
            return 0;
        }
        return Game.animations[this.data[6]].getFrameStep(this.data[7], this.frameTimes[0]);
    }

    public int getMoveOffset() {
        return Game.animations[this.data[6]].getMoveOffset(this.data[7], this.frameTimes[0]);
    }

    public int getFrameTotal() {
        return Game.animations[this.data[6]].getTotalDuration(this.data[7]);
    }

    public int getElapsedTime() {
        return Game.animations[this.data[6]].getElapsedTime(this.data[7], this.frameTimes);
    }

    public boolean isHitFrame() {
        // The frame code goes to `toggleScreenEffect` on every call, before the test; only codes
        // 1-7 on a frame's first tick count as a hit.
        int code = Game.animations[this.data[6]].getFrameCode(this.data[7], this.frameTimes[0]);
        toggleScreenEffect(code);
        if (this.frameTimes[1] == 0 && code > 0 && code < 8) {
            return true;
        }
        return false;
    }

    public final void playFrameEffect() {
        // Speed is swapped for the frame's move offset for one `moveBy` step in direction
        // `data[15]`, then restored. Example: offset 6 with speed 3 moves up to 6 pixels, and
        // speed is back to 3.
        short offset = (short) getMoveOffset();
        if (offset != 0) {
            short current = this.stats[2];
            this.stats[2] = offset;
            moveBy(this.data[15], 0, 0);
            this.stats[2] = current;
        }
    }

    public final void startMoveToward(int x, int y, int action, boolean counted) {
        this.targetX = (short) x;
        this.targetY = (short) y;
        this.targetAction = (short) action;
        this.blockedMoves = 0;
        // State 100 makes `updateState` call `onMoveToward`. A counted move also sets bit 2048 and
        // raises `pendingMoves`.
        setState((short) 100);
        if (counted) {
            setFlag(2048);
            pendingMoves++;
        }
    }

    public boolean canBeHit() {
        // Hittable when either flag bit 256 or 512 is set.
        return hasFlag(256) || hasFlag(512);
    }

    public short oppositeFacing(short facing) {
        if (facing == 0) {
            return 1;
        }
        return 0;
    }

    public short zeroFlagToShort(short f) {
        if (f == 0) {
            return 1;
        }
        return 0;
    }

    public short valueToShort(short v) {
        // Yields 0 while halted, whatever the value.
        if (Game.isHalted()) {
            return 0;
        }
        if (v == 1) {
            return 1;
        }
        return 0;
    }

    public short directionToFacing(short direction) {
        // Directions that decrease x (0, 4, 6) map to facing 0 and those that increase x (1, 5, 7)
        // to facing 1; vertical and unknown directions default to 0.
        switch (direction) {
            case 0:
            case 4:
            case 6:
                return 0;
            case 1:
            case 5:
            case 7:
                return 1;
            default:
                return 0;
        }
    }

    public boolean isNear(GameObject o) {
        // Only the vertical distance is compared; x is ignored.
        if (Math.abs(o.data[9] - this.data[9]) <= 14) {
            return true;
        }
        return false;
    }

    public void commitFacing() {
        this.data[16] = this.facingNew;
    }

    public void commitAction() {
        this.data[15] = this.actionNew;
    }

    public short getAttack() {
        return this.stats[8];
    }

    public short compareGreater(int a, int b) {
        if (a > b) {
            return 1;
        }
        return 0;
    }

    public int addEffect(short spriteId, short spriteFrame, int worldX, int worldY, int offsetX, int offsetY, boolean followCamera, byte remaining, int layer) {
        // Returns the first free slot index, or -1 when all nine slots are taken.
        if (Game.isEffectsDisabled()) {
            return 0;
        }
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] == null) {
                this.effects[i] = new SpriteEffect(spriteId, spriteFrame, worldX, worldY, offsetX, offsetY, followCamera, remaining, layer);
                return i;
            }
        }
        return -1;
    }

    public void removeEffect(int slot) {
        if (this.effects[slot] != null) {
            this.effects[slot] = null;
        }
    }

    public void paintEffects(Graphics g, int x, int y, int layer) {
        for (int i = 0; i < this.effects.length; i++) {
            // A slot is freed once its effect's `draw` returns true.
            if (this.effects[i] != null && this.effects[i].draw(g, x, y, layer)) {
                removeEffect(i);
            }
        }
    }

    public void updateEffect(int slot, short spriteId, short spriteFrame, int worldX, int worldY, boolean followCamera, byte remaining) {
        // A slot of -1 or an empty slot is ignored.
        if (slot != -1 && this.effects[slot] != null) {
            this.effects[slot].reinit(spriteId, spriteFrame, worldX, worldY, followCamera, remaining);
        }
    }

    public static void resetFlags() {
        paused = false;
        // The frame delay is restored to 70 only when slow motion was on.
        if (slowMotion) {
            Game.frameDelay = 70L;
        }
        slowMotion = false;
        enemiesWander = false;
        comboHeld = false;
        blackout = false;
        flashRed = false;
        flashWhite = false;
        cheatMode = false;
    }

    public static void toggleScreenEffect(int flag) {
        // Codes 8-15 are screen effects: 8 shakes, 9 switches the frame delay between 150 and 70,
        // 10-14 flip a flag, 15 clears them all; other codes, including the hit codes 1-7, do
        // nothing.
        switch (flag) {
            case 8:
                Game.shakeScreen(1, 400);
                return;
            case 9:
                slowMotion = !slowMotion;
                if (slowMotion) {
                    Game.frameDelay = 150L;
                    return;
                } else {
                    Game.frameDelay = 70L;
                    return;
                }
            case 10:
                enemiesWander = !enemiesWander;
                return;
            case 11:
                comboHeld = !comboHeld;
                return;
            case 12:
                blackout = !blackout;
                return;
            case 13:
                flashRed = !flashRed;
                return;
            case 14:
                flashWhite = !flashWhite;
                return;
            case 15:
                resetFlags();
                return;
            default:
                return;
        }
    }
}
