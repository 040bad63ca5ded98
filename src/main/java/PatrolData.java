// 巡逻路线: paths[路线][路点] = {move, repeat, anim}; moves[move] = {0, 0, dx1, dy1, ...}:
// Enemy.advancePatrol 每一趟从第 1 对开始走到最后一对 (第 0 对不用), 走 repeat 趟后换下一个路点, 动作 anim
public final class PatrolData {
    public static final short[][][] paths = new short[][][] {
            {{0, 20, 1}, {1, 20, 1}}
    };
    public static final short[][] moves = new short[][] {
            {0, 0, -2, 0},
            {0, 0, 2, 0}
    };
}
