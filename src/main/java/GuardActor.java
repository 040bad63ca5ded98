/**
 * Implements a breakable guard with hit points, a death animation that strikes nearby actors, and
 * a chance to drop an item box. takeHit subtracts damage and enters state 6. onFall, once idle,
 * picks state 8 when hit points are gone and state 0 otherwise. onDying runs the strike and the
 * drop, and sets flag 8192 once idle.
 */
public class GuardActor extends GameObject {
    /**
     * Only states 0, 6 and 8 have a frame, and applyAction reads element 0, so data[3] must be one
     * of these states.
     */
    public static final short[][] animTable = { { 0 }, {}, {}, {}, {}, {}, { 1 }, {}, { 2 } };

    public void onInit() {
        stats = new short[21];
        // stats[4] and stats[5] both start at data[23]; stats[19] is the object id looked up for
        // the drop and stats[20] is the drop percentage.
        stats[5] = (stats[4] = data[23]);
        stats[19] = data[21];
        stats[20] = data[22];
        setState((short) 0);
    }

    public boolean updateState() {
        if (checkEvent()) {
            return false;
        }
        super.updateState();
        return false;
    }

    public void applyAction() {
        super.setFrame(animTable[data[3]][0]);
    }

    public boolean takeHit(GameObject attacker, int dmg) {
        // States 6 and 8 ignore hits. Otherwise the attacker's attack plus dmg is passed, negated,
        // to changeHp: 40 + 200 gives -240.
        if ((data[3] != 6) && (data[3] != 8)) {
            changeHp(-(attacker.getAttack() + dmg));
            setState((short) 6);
            return true;
        }
        return false;
    }

    public void onIdle() {
    }

    public void onFall() {
        if (isIdle()) {
            if (stats[4] <= 0) {
                setState((short) 8);
            } else {
                setState((short) 0);
            }
        }
    }

    public void onDying() {
        if ((isFrameReady()) && (isHitFrame())) {
            hitTargets();
        }
        // The drop check runs on a ready frame with move offset 1, and only while hit points are
        // at or below 0; the box is placed at data[9] + 3.
        if ((isFrameReady()) && (getMoveOffset() == 1) && (stats[4] <= 0)) {
            if (Geometry.percentChance(stats[20])) {
                GameObject drop = Game.findObject(stats[19]);
                if ((drop instanceof ItemBox)) {
                    ItemBox box = (ItemBox) Game.addObject(drop, false);
                    box.setPosition(data[8], (short) (data[9] + 3));
                }
            }
        }
        // Once idle, flags 16 and 8 are cleared and flag 8192 is set, which isAlive and the hit
        // checks treat as gone.
        if (isIdle()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
    }

    /**
     * Strikes each overlapping living target once. The player takes 100 and state 23 plus the hit
     * reaction; enemies take 200 and state 13 plus the reaction; guards take 200 with no state
     * change. Returns whether anything was hit.
     */
    private boolean hitTargets() {
        boolean hit = false;
        short[] hitBox = getStrikeBox();
        if ((Game.player != null) && (!Game.player.hasFlag(8192)) && (Game.player.isAlive())
                && (isNear(Game.player)) && (Geometry.intersects(hitBox, Game.player.getBodyBox()))) {
            Game.player.actionNew = compareGreater(Game.player.data[8], data[8]);
            Game.player.setState((short) (23 + getHitReaction()));
            Game.player.takeHit(this, 100);
            hit = true;
        }
        for (int i = 0; i < Game.activeActorCount; i++) {
            GameObject target = Game.findObject(Game.activeActorIds[i]);
            if ((target != null) && (!target.hasFlag(8192))
                    && (target.isAlive())
                    && (isNear(target))
                    && (Geometry.intersects(hitBox, target.getBodyBox()))) {
                if ((target instanceof Enemy)) {
                    target.actionNew = compareGreater(target.data[8], data[8]);
                    target.setState((short) (13 + getHitReaction()));
                    target.takeHit(this, 200);
                    hit = true;
                }
                if ((target instanceof GuardActor)) {
                    target.actionNew = compareGreater(target.data[8], data[8]);
                    target.takeHit(this, 200);
                    hit = true;
                }
            }
        }
        return hit;
    }

    public boolean isAlive() {
        return (data[3] != 6) && (data[3] != 8) && (!hasFlag(8192));
    }

    public byte[][] getFrames() {
        return null;
    }

    public boolean isBlocked() {
        return false;
    }
}
