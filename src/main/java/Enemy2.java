/*
 * Drives a non-combat actor that moves in its stored direction on every update and draws its
 * current frame. updateState sets facing from data[15], takes a step size from the frame's move
 * offset into stats[2], and yields to checkEvent. It then calls onIdle for states 0 to 14, which
 * moves the actor by stats[2]. It ignores hits and reports itself as not alive.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy2 extends GameObject implements ScriptImmuneActor {
    // 每个动作对应的帧编号
    public static final short[][] actionTable = {
            { 0 },
            { 1 },
            { 2 },
            { 3 },
            { 4 },
            { 5 },
            { 6 },
            { 7 },
            { 8 },
            { 10 },
            { 11 },
            { 12 },
            { 13 },
            { 14 },
            { 15 }
    };

    /**
     * stats[2] starts at the value of getFrameCount and serves as the step size until a move
     * offset replaces it.
     */
    public void onInit() {
        stats = new short[19];
        stats[2] = (short) getFrameCount();
    }

    public boolean updateState() {
        updateFacing();
        // Only a ready frame with a non-zero move offset changes the step; an offset of 3 makes
        // each later onIdle move by 3.
        if ((isFrameReady()) && (getMoveOffset() != 0)) {
            stats[2] = (short) getMoveOffset();
        }
        if (checkEvent()) {
            return false;
        }
        switch (data[3]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                onIdle();
                break;
        }
        return false;
    }

    public void applyAction() {
        // data[3] indexes actionTable; state 9 maps to frame 10, and each later state is one frame
        // higher.
        super.setFrame(actionTable[data[3]][0]);
    }

    public boolean takeHit(GameObject attacker, int dmg) {
        return false;
    }

    public void onIdle() {
        stateTimer++;
        moveBy(data[15], stats[2], stats[2]);
    }

    public boolean isAlive() {
        return false;
    }

    public byte[][] getFrames() {
        return null;
    }

    public boolean isBlocked() {
        return false;
    }

    public void updateFacing() {
        // Directions 0, 4 and 6 set data[16] to 1, and directions 1, 5 and 7 set it to 0; other
        // directions keep the old facing. A value of 0 is drawn flipped.
        switch (data[15]) {
            case 0:
            case 4:
            case 6:
                data[16] = 1;
                break;
            case 1:
            case 5:
            case 7:
                data[16] = 0;
                break;
        }
    }

    public void paint(Graphics g, int cx, int cy) {
        AnimationData anim = getAnimation2();
        if (anim == null)
            return;
        if (hasClassFlag(4))
            anim.drawWithPose(g, data[7], frameTimes[0], cx, cy, data[16] == 0, poseTable);
        else
            anim.drawFrame(g, data[7], frameTimes[0], cx, cy, data[16] == 0);
        // Flag 8192 suppresses popups, overlay, hover and status; state 8 also skips the overlay.
        if (!hasFlag(8192)) {
            paintPopups(g, cx, cy);
            if (data[3] != 8 && (hasClassFlag(8) || hasClassFlag(16))) {
                paintOverlay(g, cx, cy);
            }
            paintHover(g, cx, cy - 50);
            paintStatus(g, cx, cy - 55);
        }
    }
}
