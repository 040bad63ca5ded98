public class TriggerActor extends GameObject {
    public static byte triggerState;

    public void onInit() {
        stats = new short[42];
        stats[19] = data[15];
        stats[20] = data[16];
        stats[21] = data[17];
        stats[22] = data[18];
        stats[23] = 0;
        stats[24] = data[19];
        stats[25] = (short) (data[20] * 60000 / Game.frameDelay);
        stats[26] = data[21];
        stats[27] = data[22];
        stats[28] = data[23];
        stats[29] = data[24];
        stats[30] = data[25];
        stats[31] = data[26];
        stats[32] = 0;
        stats[33] = data[27];
        stats[34] = (short) (data[28] * 60000 / Game.frameDelay);
        stats[35] = data[29];
        stats[36] = data[30];
        stats[37] = data[31];
        stats[38] = data[32];
        stats[39] = data[33];
        stats[40] = data[34];
        clearFlag(16);
    }

    public void applyAction() {
    }

    public boolean updateState() {
        triggerState = 0;
        // 所有设定的条件同时满足时触发
        if (triggerState != -1) {
            boolean f = true;
            f &= (Game.player.hasFlag(8192) == false);
            if ((stats[24] == -1) && (stats[26] == -1) && (stats[28] == -1) && (stats[30] == -1)) {
                f = false;
            }
            if (f && (stats[24] != -1)) {
                f &= Game.compareValue(Game.gameTimer, stats[24], stats[25]);
            }
            if (f && (stats[26] != -1)) {
                int v = 0;
                for (int i = 0; i < Game.enemyCount; i++) {
                    GameObject tp2 = Game.objects[Game.enemyIds[i]];
                    if (tp2 != null) {
                        if (tp2.hasFlag(8192) == false) {
                            v++;
                        }
                    }
                }
                f &= Game.compareValue(v, stats[26], stats[27]);
            }
            if (f && (stats[28] != -1)) {
                int v = 0;
                for (int i = 0; i < Game.guardCount; i++) {
                    GameObject tp2 = Game.objects[Game.guardIds[i]];
                    if (tp2 != null) {
                        if (tp2.hasFlag(8192) == false) {
                            v++;
                        }
                    }
                }
                f &= Game.compareValue(v, stats[28], stats[29]);
            }
            if (f && (stats[30] != -1)) {
                int v = 0;
                for (int i = 0; i < Game.enemy2Count; i++) {
                    try {
                        GameObject tp2 = Game.objects[Game.enemy2Ids[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("" + i);
                    }
                }
                f &= Game.compareValue(v, stats[30], stats[31]);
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
            f |= (Game.player.hasFlag(8192) == true);
            if (f == false) {
                if (stats[33] != -1) {
                    f |= Game.compareValue(Game.gameTimer, stats[33], stats[34]);
                }
            }
            if (f == false) {
                if (stats[35] != -1) {
                    int v = 0;
                    for (int i = 0; i < Game.enemyCount; i++) {
                        GameObject tp2 = Game.objects[Game.enemyIds[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    }
                    f |= Game.compareValue(v, stats[35], stats[36]);
                }
            }
            if (f == false) {
                if (stats[37] != -1) {
                    int v = 0;
                    for (int i = 0; i < Game.guardCount; i++) {
                        GameObject tp2 = Game.objects[Game.guardIds[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    }
                    f |= Game.compareValue(v, stats[37], stats[38]);
                }
            }
            if (f == false) {
                if (stats[39] != -1) {
                    int v = 0;
                    for (int i = 0; i < Game.enemy2Count; i++) {
                        GameObject tp2 = Game.objects[Game.enemy2Ids[i]];
                        if (tp2 != null) {
                            if (tp2.hasFlag(8192) == false) {
                                v++;
                            }
                        }
                    }
                    f |= Game.compareValue(v, stats[39], stats[40]);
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
