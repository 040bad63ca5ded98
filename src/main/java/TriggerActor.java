/**
 * Checks level conditions on each update and fires when either an all-of group or an any-of group
 * is satisfied. onInit copies the configured values into stats. Each condition compares the game
 * timer, or the count of enemies, guards or enemy2Ids objects without flag 8192, through
 * Game.compareValue, and a -1 entry disables it. On firing, the static triggerState records which
 * group matched, clearBlockFlags runs and updateState returns true.
 */
public class TriggerActor extends GameObject {
    /**
     * Shared by every TriggerActor: 1 after the all-of group fires, -1 after the any-of group;
     * updateState resets it to 0 at the start of each call.
     */
    public static byte triggerState;

    public void onInit() {
        stats = new short[42];
        // stats[24] to stats[31] form the all-of group and stats[33] to stats[40] the any-of
        // group, as value and compare-argument pairs for the timer, enemies, guards and enemy2Ids
        // in that order.
        stats[19] = data[15];
        stats[20] = data[16];
        stats[21] = data[17];
        stats[22] = data[18];
        stats[23] = 0;
        stats[24] = data[19];
        // Scales data[20] by 60000 and divides by Game.frameDelay, so 2 with a delay of 100 gives
        // 1200; the cast to short wraps results above 32767.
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
            boolean met = true;
            // The all-of group requires the player to lack flag 8192 and at least one enabled
            // condition; with all four conditions at -1 it never fires.
            met &= (Game.player.hasFlag(8192) == false);
            if ((stats[24] == -1) && (stats[26] == -1) && (stats[28] == -1) && (stats[30] == -1)) {
                met = false;
            }
            // Each condition is evaluated only while met is still true, so the first failure skips
            // the later counts.
            if (met && (stats[24] != -1)) {
                met &= Game.compareValue(Game.gameTimer, stats[24], stats[25]);
            }
            if (met && (stats[26] != -1)) {
                // Counts listed objects that are present and lack flag 8192; null slots are
                // skipped.
                int alive = 0;
                for (int i = 0; i < Game.enemyCount; i++) {
                    GameObject go = Game.objects[Game.enemyIds[i]];
                    if (go != null) {
                        if (go.hasFlag(8192) == false) {
                            alive++;
                        }
                    }
                }
                met &= Game.compareValue(alive, stats[26], stats[27]);
            }
            if (met && (stats[28] != -1)) {
                int alive = 0;
                for (int i = 0; i < Game.guardCount; i++) {
                    GameObject go = Game.objects[Game.guardIds[i]];
                    if (go != null) {
                        if (go.hasFlag(8192) == false) {
                            alive++;
                        }
                    }
                }
                met &= Game.compareValue(alive, stats[28], stats[29]);
            }
            if (met && (stats[30] != -1)) {
                int alive = 0;
                for (int i = 0; i < Game.enemy2Count; i++) {
                    try {
                        GameObject go = Game.objects[Game.enemy2Ids[i]];
                        if (go != null) {
                            if (go.hasFlag(8192) == false) {
                                alive++;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("" + i);
                    }
                }
                met &= Game.compareValue(alive, stats[30], stats[31]);
            }
            // With only stats[26] enabled, the group fires as soon as the alive enemy count passes
            // compareValue with stats[26] and stats[27].
            if (met) {
                triggerState = 1;
                clearBlockFlags();
                return true;
            }
        }
        // 任一设定的条件满足时触发
        if (triggerState != 1) {
            boolean met = false;
            // In the any-of group, a player with flag 8192 fires the trigger alone; otherwise the
            // first enabled condition that holds ends the checks.
            met |= (Game.player.hasFlag(8192) == true);
            if (met == false) {
                if (stats[33] != -1) {
                    met |= Game.compareValue(Game.gameTimer, stats[33], stats[34]);
                }
            }
            if (met == false) {
                if (stats[35] != -1) {
                    int alive = 0;
                    for (int i = 0; i < Game.enemyCount; i++) {
                        GameObject go = Game.objects[Game.enemyIds[i]];
                        if (go != null) {
                            if (go.hasFlag(8192) == false) {
                                alive++;
                            }
                        }
                    }
                    met |= Game.compareValue(alive, stats[35], stats[36]);
                }
            }
            if (met == false) {
                if (stats[37] != -1) {
                    int alive = 0;
                    for (int i = 0; i < Game.guardCount; i++) {
                        GameObject go = Game.objects[Game.guardIds[i]];
                        if (go != null) {
                            if (go.hasFlag(8192) == false) {
                                alive++;
                            }
                        }
                    }
                    met |= Game.compareValue(alive, stats[37], stats[38]);
                }
            }
            if (met == false) {
                if (stats[39] != -1) {
                    int alive = 0;
                    for (int i = 0; i < Game.enemy2Count; i++) {
                        GameObject go = Game.objects[Game.enemy2Ids[i]];
                        if (go != null) {
                            if (go.hasFlag(8192) == false) {
                                alive++;
                            }
                        }
                    }
                    met |= Game.compareValue(alive, stats[39], stats[40]);
                }
            }
            // Fires like the all-of group, but sets triggerState to -1.
            if (met) {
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
