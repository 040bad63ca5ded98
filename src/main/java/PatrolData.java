// 巡逻路线: paths[路线][路点] = {move, repeat, anim}; moves[move] = {dx0, dy0, dx1, dy1, ...}
public final class PatrolData {
    public static final short[][][] paths = new short[][][] {
            {{0, 20, 2}, {1, 20, 2}}
    };
    public static final short[][] moves = new short[][] {
            {-2, 0, -2, 0},
            {2, 0, 2, 0}
    };
}
