public class TriggerActor extends GameObject {
    public static byte triggerState;

    public void onInit() {
        stats = new short[42];
        stats[19] = props[15];
        stats[20] = props[16];
        stats[21] = props[17];
        stats[22] = props[18];
        stats[23] = 0;
        stats[24] = props[19];
        stats[25] = (short) (props[20] * 60000 / GameWorld.frameMillis);
        stats[26] = props[21];
        stats[27] = props[22];
        stats[28] = props[23];
        stats[29] = props[24];
        stats[30] = props[25];
        stats[31] = props[26];
        stats[32] = 0;
        stats[33] = props[27];
        stats[34] = (short) (props[28] * 60000 / GameWorld.frameMillis);
        stats[35] = props[29];
        stats[36] = props[30];
        stats[37] = props[31];
        stats[38] = props[32];
        stats[39] = props[33];
        stats[40] = props[34];
        clearFlag(16);
    }

    public void applyAction() {
    }

    public boolean updateState() {
        triggerState = 0;
        // 所有设定的条件同时满足时触发
        if (triggerState != -1) {
            boolean f = true;
            f &= (GameWorld.player.hasFlag(8192) == false);
            if ((stats[24] == -1) && (stats[26] == -1) && (stats[28] == -1) && (stats[30] == -1)) {
                f = false;
            }
            if (f && (stats[24] != -1)) {
                f &= GameWorld.compareValue(GameWorld.gameTimer, stats[24], stats[25]);
            }
            if (f && (stats[26] != -1)) {
                int v = 0;
                for (int i = 0; i < GameWorld.firstGroupCount; i++) {
                    GameObject tp2 = GameWorld.objects[GameWorld.firstGroupIds[i]];
                    if (tp2 != null) {
                        if (tp2.hasFlag(8192) == false) {
                            v++;
                        }
                    }
                }
                f &= GameWorld.compareValue(v, stats[26], stats[27]);
            }
            if (f && (stats[28] != -1)) {
                int v = 0;
                for (int i = 0; i < GameWorld.secondGroupCount; i++) {
                    GameObject tp2 = GameWorld.objects[GameWorld.secondGroupIds[i]];
                    if (tp2 != null) {
                        if (tp2.hasFlag(8192) == false) {
                            v++;
                        }
                    }
                }
                f &= GameWorld.compareValue(v, stats[28], stats[29]);
            }
            if (f && (stats[30] != -1)) {
                int v = 0;
                for (int i = 0; i < GameWorld.thirdGroupCount; i++) {
                    try {
                        GameObject tp2 = GameWorld.objects[GameWorld.thirdGroupIds[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("" + i);
                    }
                }
                f &= GameWorld.compareValue(v, stats[30], stats[31]);
            }
            if (f) {
                triggerState = 1;
                clearBlockFlags();
                return true;
            }
        }
        // 任一设定的条件满足时触发
        if (triggerState != 1) {
            boolean f = false;
            f |= (GameWorld.player.hasFlag(8192) == true);
            if (f == false) {
                if (stats[33] != -1) {
                    f |= GameWorld.compareValue(GameWorld.gameTimer, stats[33], stats[34]);
                }
            }
            if (f == false) {
                if (stats[35] != -1) {
                    int v = 0;
                    for (int i = 0; i < GameWorld.firstGroupCount; i++) {
                        GameObject tp2 = GameWorld.objects[GameWorld.firstGroupIds[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    }
                    f |= GameWorld.compareValue(v, stats[35], stats[36]);
                }
            }
            if (f == false) {
                if (stats[37] != -1) {
                    int v = 0;
                    for (int i = 0; i < GameWorld.secondGroupCount; i++) {
                        GameObject tp2 = GameWorld.objects[GameWorld.secondGroupIds[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    }
                    f |= GameWorld.compareValue(v, stats[37], stats[38]);
                }
            }
            if (f == false) {
                if (stats[39] != -1) {
                    int v = 0;
                    for (int i = 0; i < GameWorld.thirdGroupCount; i++) {
                        GameObject tp2 = GameWorld.objects[GameWorld.thirdGroupIds[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    }
                    f |= GameWorld.compareValue(v, stats[39], stats[40]);
                }
            }
            if (f) {
                triggerState = -1;
                clearBlockFlags();
                return true;
            }
        }
        return false;
    }

    public byte[][] getFrames() {
        return null;
    }

    public boolean isAlive() {
        return false;
    }

    public boolean isBlocked() {
        return false;
    }
}
