public class GuardActor extends GameObject {
    public static final short[][] animTable = { { 0 }, {}, {}, {}, {}, {}, { 1 }, {}, { 2 } };

    public void onInit() {
        stats = new short[21];
        stats[5] = (stats[4] = props[23]);
        stats[19] = props[21];
        stats[20] = props[22];
        setState((short) 0);
    }

    public boolean updateState() {
        if (ensureLoaded()) {
            return false;
        }
        super.updateState();
        return false;
    }

    public void applyAction() {
        super.setFrame(animTable[props[3]][0]);
    }

    public boolean canBeBlockedBy(GameObject t, int dmg) {
        if ((props[3] != 6) && (props[3] != 8)) {
            addCurrentHp(-(t.getMaxSpeed() + dmg));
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

    public void onRecover() {
        if ((isFrameReady()) && (hasFrameEnded())) {
            findTargets();
        }
        if ((isFrameReady()) && (getFrameDuration() == 1) && (stats[4] <= 0)) {
            short itmid = stats[20];
            if (GameUtil.canDrop(itmid)) {
                GameObject tp = GameWorld.getObject(stats[19]);
                if ((tp instanceof ItemBox)) {
                    ItemBox fb = (ItemBox) GameWorld.spawnObject(tp, false);
                    fb.setPosition(props[8], (short) (props[9] + 3));
                }
            }
        }
        if (isIdle()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
    }

    private boolean findTargets() {
        boolean hit = false;
        short[] hitBox = getHitBox();
        if ((GameWorld.player != null) && (!GameWorld.player.hasFlag(8192)) && (GameWorld.player.isAlive())
                && (isNear(GameWorld.player)) && (GameUtil.intersects(hitBox, GameWorld.player.getAttackBox()))) {
            GameWorld.player.actionNew = greaterAsShort((int) GameWorld.player.props[8], (int) props[8]);
            GameWorld.player.setState((short) (23 + getFrameTime()));
            GameWorld.player.canBeBlockedBy(this, 100);
            hit = true;
        }
        for (int i = 0; i < GameWorld.activeCount; i++) {
            GameObject tp = GameWorld.getObject(GameWorld.activeIds[i]);
            if ((tp != null) && (!tp.hasFlag(8192))
                    && (tp.isAlive())
                    && (isNear(tp))
                    && (GameUtil.intersects(hitBox, tp.getAttackBox()))) {
                if ((tp instanceof Enemy)) {
                    tp.actionNew = greaterAsShort((int) tp.props[8], (int) props[8]);
                    tp.setState((short) (13 + getFrameTime()));
                    tp.canBeBlockedBy(this, 200);
                    hit = true;
                }
                if ((tp instanceof GuardActor)) {
                    tp.actionNew = greaterAsShort((int) tp.props[8], (int) props[8]);
                    tp.canBeBlockedBy(this, 200);
                    hit = true;
                }
            }
        }
        return hit;
    }

    public boolean isAlive() {
        return (props[3] != 6) && (props[3] != 8) && (!hasFlag(8192));
    }

    public byte[][] getFrames() {
        return null;
    }

    public boolean isBlocked() {
        return false;
    }
}
