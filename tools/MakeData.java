/*
 * Writes every data file the game loads (game tables, animation, map and actor data, and a small
 * unit-test file), plus solid-colour PNG sheets and silent MIDI and AMR clips, into one output
 * folder. The nested writer W builds each record. parts joins sections behind an offset table, so
 * a reader can jump straight to section k. SHEETS and FRAMES feed both the PNGs and the frame
 * rectangles written into anim.bin and map.bin, so a frame's x in a record matches where png draws
 * it. main checks that the source was compiled as UTF-8 before anything is written.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 生成 src/main/resources/bin/ 下的全部数据文件与占位图 (纯色 PNG, 无声音乐)。
 * 在仓库根目录运行: java -Dfile.encoding=UTF-8 tools/MakeData.java
 */
public class MakeData {

    static final String OUT = "src/main/resources/bin/";

    // 大端写入的字节缓冲
    static class W extends DataOutputStream {
        /**
         * Everything goes to an in-memory buffer. bytes() returns a copy of what has been written
         * so far, and writing can continue afterwards.
         */
        W() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }

        /**
         * Only the low 16 bits of each value are kept, so values above 32767 read back negative as
         * signed shorts.
         */
        W s(int... v) throws IOException {
            for (int x : v) {
                writeShort(x);
            }
            return this;
        }

        W b(int... v) throws IOException {
            for (int x : v) {
                writeByte(x);
            }
            return this;
        }

        /**
         * writeUTF emits a 2-byte length and then modified UTF-8, so each Chinese character costs
         * three bytes.
         */
        W u(String... v) throws IOException {
            for (String x : v) {
                writeUTF(x);
            }
            return this;
        }

        // byte 个数 + short 值
        W list(int... v) throws IOException {
            // The count goes through writeByte, so a list read back correctly must hold fewer than
            // 256 values.
            return b(v.length).s(v);
        }

        // short 个数 + short 值
        W slist(int... v) throws IOException {
            return s(v.length).s(v);
        }

        // int[n+1] 偏移 (相对第一节开头) 与各节
        W parts(byte[]... p) throws IOException {
            // Offsets are cumulative. For sections of 3 and 5 bytes it writes 0, 3, 8 and then the
            // 8 section bytes, so section k runs from offset k to offset k+1.
            int o = 0;
            writeInt(0);
            for (byte[] x : p) {
                writeInt(o += x.length);
            }
            for (byte[] x : p) {
                write(x);
            }
            return this;
        }
    }

    static void save(String name, byte[] data) throws IOException {
        FileOutputStream f = new FileOutputStream(OUT + name);
        f.write(data);
        f.close();
    }

    // 纯色 PNG: 各格 {宽, 高, 颜色} 从左到右排成一行
    static void png(String name, int[][] cells) throws IOException {
        // Width is the sum of cell widths and height is the tallest cell. Below a shorter cell the
        // pixels stay fully transparent, because a new TYPE_INT_ARGB image starts with all zeros.
        int w = 0, h = 0;
        for (int[] c : cells) {
            w += c[0];
            h = Math.max(h, c[1]);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int x = 0;
        for (int[] c : cells) {
            for (int i = 0; i < c[0] * c[1]; i++) {
                // i walks the cell row by row: column i % width, row i / width. OR-ing in
                // 0xFF000000 makes every written pixel opaque.
                img.setRGB(x + i % c[0], i / c[0], 0xFF000000 | c[2]);
            }
            x += c[0];
        }
        ImageIO.write(img, "png", new File(OUT + name + ".png"));
    }

    // n 格 w×h, 颜色轮流取
    static int[][] row(int n, int w, int h, int... colours) {
        int[][] r = new int[n][];
        for (int i = 0; i < n; i++) {
            // Colours repeat in turn, so row(3, 36, 36, a, b) gives the colours a, b, a.
            r[i] = new int[] {w, h, colours[i % colours.length]};
        }
        return r;
    }

    // ---- 图集 (全局编号 = 下标; anim.bin 与 map.bin 里同样的顺序) ----
    static final int HERO = 0, HEAD = 1, SWORD = 2, ENEMY = 6, CRATE = 7, ITEM = 8, FX = 9, TILES = 10, SCENERY = 11,
            ICONS = 12;
    /**
     * Each index constant must match its name's position here. sword1 to sword3 sit at SWORD+1 to
     * SWORD+3 and serve as the hero's alternate weapon sheets in entry 0.
     */
    static final String[] SHEETS = {"hero", "head", "sword0", "sword1", "sword2", "sword3", "enemy", "crate", "item",
            "fx", "tiles", "scenery", "icons"};
    // 每个图集的帧 {宽, 高, 颜色}
    static final int[][][] FRAMES = {{{16, 32, 0x3050C0}}, {{12, 12, 0xF0C090}}, {{20, 4, 0xC0C0C0}},
            {{20, 4, 0x40E0E0}}, {{20, 4, 0xF0D040}}, {{20, 4, 0xF04040}}, {{16, 36, 0xA02020}},
            {{24, 24, 0x906030}}, {{12, 12, 0xF0E000}},
            // fx: 子弹, 火花, 数字, 字条, 闪光
            {{8, 8, 0xFFFFFF}, {16, 16, 0xFF9020}, {8, 10, 0xFFFF00}, {30, 10, 0xFFFFFF}, {32, 32, 0xFFFFA0}},
            // tiles: 草, 墙, 路, 城门, 商摊
            {{16, 16, 0x408030}, {16, 16, 0x505050}, {16, 16, 0xB09060}, {16, 16, 0xC03030}, {16, 16, 0xE0A020}},
            // scenery: 树, 石
            {{16, 32, 0x205020}, {16, 16, 0x707060}},
            // icons: 剑 甲 靴 饰品 红药 蓝药 卷轴 仙符 技能
            row(9, 16, 16, 0xC0C0C0, 0x8080FF, 0x806040, 0x40C040, 0xFF4040, 0x4040FF, 0xE0E0A0, 0xFFD700,
                    0xC040C0)};

    // Animation 记录: UTF 图名, short 帧数, 每帧 x y w h, byte 变体数
    static byte[] sheet(int id) throws IOException {
        // Frames are laid left to right at y 0, so a frame's x is the sum of the widths before it,
        // the same layout png draws. For example, the fx frames sit at x 0, 8, 24, 32 and 62. The
        // closing byte writes zero variants.
        W w = new W();
        w.u(SHEETS[id]).s(FRAMES[id].length);
        int x = 0;
        for (int[] f : FRAMES[id]) {
            w.s(x, 0, f[0], f[1]);
            x += f[0];
        }
        return w.b(0).bytes();
    }

    static byte[][] sheets() throws IOException {
        // One record per sheet in SHEETS order, so a record's position is its global sheet number.
        byte[][] r = new byte[SHEETS.length][];
        for (int i = 0; i < r.length; i++) {
            r[i] = sheet(i);
        }
        return r;
    }

    // ---- 动画条目 (AnimationData.load / MapData.read 的记录) ----
    static int piece(int sprite, int x, int y, int trans) {
        // Packs a piece into one int: transform from bit 28 up, sprite in bits 18 to 27, x and y
        // as 9-bit two's-complement fields. piece(1, -6, -44, 0) gives 1<<18 | 506<<9 | 468.
        return trans << 28 | sprite << 18 | (x & 0x1FF) << 9 | (y & 0x1FF);
    }

    /**
     * sheets/alts: 图集与换装图集; sprites: (图集 << 16) | 帧; cells: {身体框, 打击框, 部件...};
     * acts: 每个动作 {格, 时长, 第二字, ...}; body/strike: 框 x1 y1 x2 y2 (相对脚下); speed: 动作信息字节 0。
     */
    static byte[] entry(int[] sheets, int[][] alts, int[] sprites, int[][] cells, int[][] acts, int[][] body,
            int[][] strike, int speed) throws IOException {
        // A zero short follows for each sheet. Each alts array is then written as a byte-counted
        // list, so alts needs exactly one array per sheet.
        W w = new W();
        w.s(sheets.length).s(sheets);
        for (int i = 0; i < sheets.length; i++) {
            w.s(0);
        }
        for (int[] a : alts) {
            w.list(a);
        }
        w.s(sprites.length);
        for (int s : sprites) {
            w.writeInt(s);
        }
        w.s(cells.length);
        for (int[] c : cells) {
            // The first two values of a cell go out as bytes: its body box index and its strike
            // box index.
            w.b(c[0], c[1]);
        }
        // Piece counts come first, then each cell's start in the flat piece table. For the hero's
        // four three-piece cells that is 0, 3, 6, 9, and n ends at 12, which is written twice.
        int n = 0;
        for (int[] c : cells) {
            w.b(c.length - 2);
        }
        for (int[] c : cells) {
            w.s(n);
            n += c.length - 2;
        }
        w.s(n).s(n);
        for (int[] c : cells) {
            for (int i = 2; i < c.length; i++) {
                w.writeInt(c[i]);
            }
        }
        w.s(acts.length);
        for (int[] a : acts) {
            w.b(0);
        }
        n = 0;
        // An action is triples {cell, duration, second word}, so its frame count is length / 3.
        // Start offsets count shorts, two per frame, and the total n is followed by n/2 as the
        // frame total.
        for (int[] a : acts) {
            w.b(a.length / 3);
        }
        for (int[] a : acts) {
            w.s(n);
            n += a.length / 3 * 2;
        }
        w.s(n).s(n / 2);
        for (int[] a : acts) {
            for (int i = 0; i < a.length; i += 3) {
                // The first short packs the cell into the low 10 bits with the duration above. The
                // walk frame {3, 2, 1} writes 3 | 2<<10 = 2051, then 1.
                w.s(a[i] | a[i + 1] << 10, a[i + 2]);
            }
        }
        w.s(body.length, strike.length);
        for (int[] r : body) {
            w.s(r);
        }
        for (int[] r : strike) {
            w.s(r);
        }
        // Ends with one action-info record whose first byte is speed, followed by four zero bytes.
        return w.s(1).b(speed, 0, 0, 0, 0).bytes();
    }

    static boolean in(int v, int... set) {
        for (int x : set) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    // n 个动作: 格 0 站, 1 出招 (打击框), 2 倒地; 出招动作的中间帧带打击码 1 与受击反应, 它的时长 hit 加重伤害
    // (主角: (时长-1)×攻击, 敌人: (时长-1)×20); 帧数即移动速度
    static int[][] acts(int n, int hit, int[] hits, int[] strong, int[] downs, int walk, int run) {
        // Choices are tried in order: hit, walk, run, down, stand. A hit action gets three frames,
        // and its middle frame uses cell 1 for hit frames with 0x1000 in its second word, plus 1
        // when the action is strong. Passing run -1 means no action gets run frames. For the hero,
        // action 7 gets the middle frame {1, 2, 0x1001}.
        int[][] r = new int[n][];
        for (int a = 0; a < n; a++) {
            r[a] = in(a, hits) ? new int[] {0, 2, 0, 1, hit, 0x1000 | (in(a, strong) ? 1 : 0), 0, 2, 0}
                    : a == walk ? new int[] {0, 2, 0, 0, 2, 0, 0, 2, 0}
                    : a == run ? new int[] {0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0}
                    : in(a, downs) ? new int[] {2, 3, 0, 2, 3, 0} : new int[] {0, 4, 0, 0, 4, 0};
        }
        return r;
    }

    // 每个动作一帧: 动作 a 用格 cellOf[a], 超出的用最后一个 (没有就是格 0)
    static int[][] oneFrame(int n, int dur, int... cellOf) {
        int[][] r = new int[n][];
        for (int a = 0; a < n; a++) {
            // oneFrame(16, 3, 0, 1) gives cell 0 to action 0 and cell 1 to actions 1 through 15.
            r[a] = new int[] {cellOf.length == 0 ? 0 : cellOf[Math.min(a, cellOf.length - 1)], dur, 0};
        }
        return r;
    }

    /**
     * One all-zero box, used where an entry needs a box table but no real box.
     */
    static final int[][] NONE = {{0, 0, 0, 0}};

    static byte[][] entries() throws IOException {
        // Entry indexes match the anim column of the actor rows: hero 0, enemy 1, crate 2 (also
        // the drifting scenery), item 3.
        byte[][] e = new byte[20][];
        // 0 主角: 身体 头 武器 (武器图集 2 有三个换装: 强化等级); 走路 (动作 1) 用格 3, 碰到敌人就抓住 (Player2.onRun),
        // 抓住 (动作 14) 的第二帧摔出
        int[][] heroActs = acts(46, 2, new int[] {5, 6, 7, 9, 11, 12, 13, 19}, new int[] {7, 13},
                new int[] {21, 22, 23, 26, 30, 31, 33}, 1, 2);
        // Replaces the generic walk with three frames on cell 3, whose strike box is index 2, {0,
        // -36, 14, -8}.
        heroActs[1] = new int[] {3, 2, 1, 3, 2, 1, 3, 2, 1};
        // The middle frame of action 14 uses cell 1, so strike box 1, for 3 frames with second
        // word 1.
        heroActs[14] = new int[] {0, 4, 0, 1, 3, 1, 0, 3, 0};
        e[0] = entry(new int[] {HERO, HEAD, SWORD}, new int[][] {{}, {}, {SWORD + 1, SWORD + 2, SWORD + 3}},
                new int[] {HERO << 16, HEAD << 16, SWORD << 16},
                new int[][] {{0, 0, piece(0, -8, -32, 0), piece(1, -6, -44, 0), piece(2, 2, -22, 0)},
                        {0, 1, piece(0, -8, -32, 0), piece(1, -4, -44, 0), piece(2, 8, -26, 0)},
                        {0, 0, piece(0, -16, -16, 1), piece(1, 16, -12, 0), piece(2, -10, -4, 0)},
                        {0, 2, piece(0, -8, -32, 0), piece(1, -6, -44, 0), piece(2, 2, -22, 0)}},
                heroActs, new int[][] {{-8, -44, 8, 0}}, new int[][] {{0, 0, 0, 0}, {0, -40, 36, -8}, {0, -36, 14, -8}}, 3);
        // 1 敌人
        e[1] = entry(new int[] {ENEMY}, new int[][] {{}}, new int[] {ENEMY << 16},
                new int[][] {{0, 0, piece(0, -8, -36, 0)}, {0, 1, piece(0, -4, -36, 0)}, {0, 0, piece(0, -18, -16, 1)}},
                acts(25, 1, new int[] {3, 4, 5, 6, 7, 22}, new int[] {}, new int[] {11, 12, 13, 14, 15, 16}, 1, -1),
                new int[][] {{-8, -40, 8, 0}}, new int[][] {{0, 0, 0, 0}, {0, -36, 30, -8}}, 2);
        // 2 木箱: 0 静止, 1 受击, 2 碎裂 (第二帧移动码 1 = 掉落)
        e[2] = entry(new int[] {CRATE}, new int[][] {{}}, new int[] {CRATE << 16},
                new int[][] {{0, 0, piece(0, -12, -24, 0)}, {0, 0, piece(0, -11, -25, 0)}, {0, 0, piece(0, -12, -12, 0)}},
                new int[][] {{0, 4, 0}, {1, 2, 0, 0, 2, 0}, {2, 2, 0, 2, 2, 0x0100, 2, 2, 0}},
                new int[][] {{-12, -24, 12, 0}}, NONE, 0);
        // 3 掉落物: 0 在地上, 1 落下, 2 消失
        e[3] = entry(new int[] {ITEM}, new int[][] {{}}, new int[] {ITEM << 16},
                new int[][] {{0, 0, piece(0, -6, -12, 0)}, {0, 0, piece(0, -6, -20, 0)}},
                new int[][] {{0, 4, 0, 0, 4, 0}, {1, 2, 0, 0, 2, 0}, {0, 2, 0, 0, 2, 0}},
                new int[][] {{-14, -12, 14, 12}}, NONE, 0);
        // 4 特效与飞行物: 0 子弹, 1 命中火花, 其余 (10/11 水花, 15 连锁) 一朵火花; 火花的打击框远在天上
        int[][] fx = oneFrame(16, 3, 0, 1);
        fx[0] = new int[] {0, 2, 0};
        fx[1] = new int[] {1, 2, 0, 1, 2, 0};
        // The bullet's cell 0 points at strike box 1, a 12×12 square round its centre. The spark's
        // cell 1 points at box 0.
        e[4] = entry(new int[] {FX}, new int[][] {{}}, new int[] {FX << 16, FX << 16 | 1},
                new int[][] {{0, 1, piece(0, -4, -4, 0)}, {0, 0, piece(1, -8, -8, 0)}}, fx, new int[][] {{-4, -4, 4, 4}},
                new int[][] {{0, -999, 0, -999}, {-6, -6, 6, 6}}, 0);
        // 5 菜单图标: 动作 k 画图标 k (物品的 subType)
        int[] icons = new int[9];
        int[][] iconCells = new int[9][];
        // Sprite k, cell k and action k all share index k, so action k draws icon frame k.
        for (int k = 0; k < 9; k++) {
            icons[k] = ICONS << 16 | k;
            iconCells[k] = new int[] {0, 0, piece(k, -8, -8, 0)};
        }
        e[5] = entry(new int[] {ICONS}, new int[][] {{}}, icons, iconCells,
                oneFrame(9, 4, 0, 1, 2, 3, 4, 5, 6, 7, 8), NONE, NONE, 0);
        // 6..18 没有用到的空条目
        for (int i = 6; i < 19; i++) {
            // Each filler keeps the record layout with no sheets, one cell with no pieces, and one
            // one-frame action.
            e[i] = entry(new int[0], new int[0][], new int[0], new int[][] {{0, 0}}, oneFrame(1, 1), NONE, NONE, 0);
        }
        // 19 画面提示: 10..19 连击数字, 31/32 字条, 33 升级闪光 (画在主角身上)
        int[] hud = new int[34];
        // hud maps action to cell: actions 10 to 19 use cell 1 (the digit frame), 31 and 32 use
        // cell 2, 33 uses cell 3, and every other action uses the empty cell 0.
        for (int a = 10; a < 20; a++) {
            hud[a] = 1;
        }
        hud[31] = hud[32] = 2;
        hud[33] = 3;
        e[19] = entry(new int[] {FX}, new int[][] {{}}, new int[] {FX << 16 | 2, FX << 16 | 3, FX << 16 | 4},
                new int[][] {{0, 0}, {0, 0, piece(0, 0, 0, 0)}, {0, 0, piece(1, -15, 0, 0)}, {0, 0, piece(2, -16, -56, 0)}},
                oneFrame(34, 6, hud), NONE, NONE, 0);
        return e;
    }

    // ---- 地图 ----
    // fills: {x1, y1, x2, y2, 底图 (0 草 1 墙 2 路 3 城门 4 商摊), 物件 (-1 无, 0 树, 1 石), 物件间隔}; 墙是实心
    static byte[] map(int w, int h, int[][] fills) throws IOException {
        // Three row-major layers indexed y*w+x: base tile, object (-1 for none), and a flag set to
        // 1 under walls. Later fills overwrite earlier ones, which is why the whole-map grass fill
        // comes first.
        byte[] base = new byte[w * h], obj = new byte[w * h], flag = new byte[w * h];
        java.util.Arrays.fill(obj, (byte) -1);
        for (int[] f : fills) {
            for (int y = f[1]; y <= f[3]; y++) {
                for (int x = f[0]; x <= f[2]; x++) {
                    base[y * w + x] = (byte) f[4];
                    flag[y * w + x] = (byte) (f[4] == 1 ? 1 : 0);
                    // An object is placed where the distance from the fill's left edge is a
                    // multiple of the spacing. {1, 5, 58, 5, 1, 0, 4} puts trees at x 1, 5, 9 and
                    // so on up to 57 on row 5.
                    if (f[5] >= 0 && (x - f[0]) % f[6] == 0) {
                        obj[y * w + x] = (byte) f[5];
                    }
                }
            }
        }
        W o = new W();
        // Width and height are written as bytes, so each must stay below 256 tiles.
        o.b(w, h, 16, 16, 0, 0).write(base);
        o.write(obj);
        o.write(flag);
        return o.bytes();
    }

    static byte[] mapFile() throws IOException {
        W maps = new W();
        // The stage is 60×20 tiles and the town 20×48. Borders and top rows are wall, and the road
        // runs across the stage (rows 11 to 13) and down the town (columns 9 and 10).
        maps.b(2).parts(map(60, 20, new int[][] {{0, 0, 59, 19, 0, -1, 1}, {0, 11, 59, 13, 2, -1, 1}, {0, 0, 59, 5, 1, -1, 1},
                        {1, 5, 58, 5, 1, 0, 4}, {0, 0, 0, 19, 1, -1, 1}, {59, 0, 59, 19, 1, -1, 1},
                        {0, 19, 59, 19, 1, -1, 1}, {20, 8, 20, 8, 1, 1, 1}, {35, 15, 35, 15, 1, 1, 1},
                        {48, 9, 48, 9, 1, 1, 1}}),
                map(20, 48, new int[][] {{0, 0, 19, 47, 0, -1, 1}, {9, 3, 10, 46, 2, -1, 1},
                {0, 0, 19, 2, 1, -1, 1}, {1, 2, 18, 2, 1, 0, 3}, {0, 0, 0, 47, 1, -1, 1}, {19, 0, 19, 47, 1, -1, 1},
                {0, 47, 19, 47, 1, -1, 1}, {4, 20, 4, 20, 1, 1, 1}, {14, 30, 14, 30, 1, 1, 1}, {6, 38, 6, 38, 1, 1, 1},
                {8, 3, 11, 4, 3, -1, 1}, {1, 3, 3, 4, 4, -1, 1}}));
        // 地块集: 图集, 帧表 (空), baseImageFrames (图集, 帧), baseTiles (baseImageFrames 下标, 变换)
        W tiles = new W();
        // Five base image frames, TILES frames 0 to 4, each used untransformed as base tiles 0 to
        // 4. A base-layer value is therefore the frame index in FRAMES[TILES].
        tiles.b(1).parts(new W().list(TILES).s(0).b(5, TILES, 0, TILES, 1, TILES, 2, TILES, 3, TILES, 4).b(5, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0).bytes());
        // 物件集: 图集, 帧表 (空), objectImageFrames (图集, 帧), 物件 {objectImageFrames 下标, 变换, x, y}
        W objs = new W();
        objs.b(1).parts(new W().list(SCENERY).s(0).b(2, SCENERY, 0, SCENERY, 1).b(2, 1, 0, 0, 0, -16, 1, 1, 0, 0, 0)
                .bytes());
        W sheets = new W();
        sheets.parts(sheets());
        W w = new W();
        // map.bin holds four sections: maps, tile sets, object sets, and the same sheet records
        // that anim.bin carries.
        w.b(4).parts(maps.bytes(), tiles.bytes(), objs.bytes(), sheets.bytes());
        return w.bytes();
    }

    // ---- 地图上的角色 (GameObject.data 行) ----
    // 0 类, 1 编号, 2 标志, 3 状态, 4 模式, 5 事件, 6 动画, 7 动作, 8/9 x y, 10-13 范围, 14, 15 方向, 16 朝向, 17+ 各类自己的
    static int[] a(int cls, int id, int flags, int event, int anim, int x, int y, int x1, int y1, int x2, int y2, int dir,
            int... more) {
        // A fixed 17-value head, then class-specific values from index 17. Mode, action and index
        // 14 start at 0, and dir fills both 15 and 16.
        int[] r = new int[17 + more.length];
        int[] head = {cls, id, flags, 0, 0, event, anim, 0, x, y, x1, y1, x2, y2, 0, dir, dir};
        System.arraycopy(head, 0, r, 0, 17);
        System.arraycopy(more, 0, r, 17, more.length);
        return r;
    }

    // 敌人: 21 掉落, 22 几率, 23 巡逻, 24 子弹, 25 生命, 26 攻击, 27 闪避, 28 硬直, 29-40 六个 AI 框, 41-47 几率,
    // 48 巡逻后状态, 49-51 红蓝绿珠; guard > 0 是远程 (守候框里开火)
    static int[] enemy(int id, int x, int y, int drop, int pct, int patrol, int bullet, int guard) {
        // Every enemy shares the same flags (280), anim 1 and AI numbers. Only drop, chance,
        // patrol, bullet and guard differ. A guard above 0 swaps two AI values: 240 in place of 0,
        // and 0 in place of 60.
        return a(1, id, 280, -1, 1, x, y, 0, 0, 0, 0, 0, 0, 0, 0, 0, drop, pct, patrol, bullet, 60, 5, 10, 30, 600, 200,
                300, 100, 80, 40, 0, 0, 120, 40, guard > 0 ? 240 : 0, 40, 40, 0, 30, guard > 0 ? 0 : 60, 40, guard, 10,
                1, 1, 1, 4);
    }

    // 掉落物 (ItemBox): 21 种类 0 拾取, 22 存在秒数, 23 次数, 32 子弹, 33 效果 (ItemBox.itemTypes 下标), 34 数量
    static int[] item(int id, int flags, int x, int y, int life, int type, int amount) {
        // Life lands at 22, type at 33 and amount at 34, with 1 at 23 and -1 at 32, giving 35
        // values in all.
        return a(3, id, flags, -1, 3, x, y, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, life, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, type,
                amount);
    }

    static byte[] key(int t, int frame, int x, int y, int flags) {
        // A nine-byte key: time as a big-endian short, the frame, a -1 byte, x and y as shorts,
        // then flags. Flag 8 ends the track.
        return new byte[] {(byte) (t >> 8), (byte) t, (byte) frame, -1, (byte) (x >> 8), (byte) x, (byte) (y >> 8),
                (byte) y, (byte) flags};
    }

    static byte[] actorsFile() throws IOException {
        W w = new W();
        // 职业: {类, 标志}: 0 主角 (换装绘制), 1 敌人, 2 木箱, 3 掉落物, 4 场景触发, 5 过关条件, 6 事件区, 7 敌潮,
        // 8 飘动的布景 (Enemy2)
        w.s(9).s(0, 4, 1, 0, 3, 0, 5, 0, 6, 1, 7, 1, 4, 1, 8, 1, 2, 0);
        // 布景 50: 一只木箱从天上向右飘过 (不碰撞), 开场的场景也带着它走
        int[] drift = a(8, 50, 24, -1, 2, 40, 40, 0, 0, 0, 0, 1);
        // a() always writes 0 to index 4 (mode), so the drift row's mode is set afterwards.
        drift[4] = 100;
        // 敌潮 40 (ChainTrigger): 主角走进 640-900 时放出藏着的敌人 41, 42 (标志 512), 全灭 1 秒后结束
        int[] wave1 = enemy(41, 820, 180, 0, 50, -1, -1, 0), wave2 = enemy(42, 860, 240, 1, 50, -1, -1, 0);
        // Flag 512 replaces the usual 280 for both wave enemies.
        wave1[2] = wave2[2] = 512;
        int[][][] maps = {
                // 关卡: 主角, 三个敌人 (10 巡逻, 11 由场景带着走, 12 远程), 木箱 20 与它藏着的药 21,
                // 场景触发 30 (范围 10-13), 过关条件 31 (TriggerActor 17+: 19/21/23/25 "全部满足" 的 op 与 20/22/24/26 值,
                // 27/29/31/33 "任一满足"; op 0 是 ==, -1 不用: 这里只有 21 = 0, 22 = 0, 第一组敌人剩 0 个)
                {a(0, 0, 280, -1, 0, 40, 200, 0, 0, 0, 0, 1, 0, 0, 0, 0, 200, 10, 0, 0),
                        enemy(10, 300, 180, 0, 50, 0, -1, 0), enemy(11, 200, 240, 1, 50, -1, -1, 0),
                        enemy(12, 600, 200, 2, 100, -1, 0, 60),
                        a(2, 20, 280, -1, 2, 200, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 21, 100, 30),
                        item(21, 8192, 200, 150, 10, 2, 50), a(4, 30, 8, -1, -1, 60, 200, 16, 96, 120, 304, 0),
                        a(5, 31, 8, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1,
                                0, -1, 0),
                        a(7, 40, 0, -1, -1, 770, 200, 640, 96, 900, 304, 0, 0, 0, 0, 0, 1, 41, 42), wave1, wave2, drift},
                // 城镇: 主角, 地上的药, 出城的门 (事件 0), 商店 (事件 2)
                {a(0, 0, 280, -1, 0, 160, 120, 0, 0, 0, 0, 1, 0, 0, 0, 0, 200, 10, 0, 0),
                        item(1, 24, 120, 200, -1, 6, 0), a(6, 2, 8, 0, -1, 160, 56, 128, 48, 192, 72, 0),
                        a(6, 3, 8, 2, -1, 40, 56, 16, 48, 64, 72, 0)}};
        // Each map is a count byte followed by byte-counted short rows, so a map holds at most 255
        // rows and a row at most 255 values.
        w.b(maps.length);
        for (int[][] m : maps) {
            w.b(m.length);
            for (int[] r : m) {
                w.list(r);
            }
        }
        // 掉落模板 (Game.spawnObject): 0 生命药, 1 随机药加钱, 2 随机装备加钱
        int[][] drops = {item(0, 0, 0, 0, 10, 2, 50), item(0, 0, 0, 0, 10, 6, 0), item(0, 0, 0, 0, 10, 10, 0)};
        w.b(drops.length);
        for (int[] r : drops) {
            w.list(r);
        }
        // 场景: 触发者 30 罩着主角的出生处, 第一帧就开场, 都在画面里; 敌人 11 从原地向左走 40 点 (时间 0..4),
        // 布景从它第一帧飘到的 41 被带着走 40 点, 5 结束
        W track = new W();
        // Enemy 11 moves from (200, 240) at time 0 to (160, 240) at time 4, and the flag-8 key at
        // time 5 ends it.
        track.write(key(0, 1, 200, 240, 0));
        track.write(key(4, 1, 160, 240, 0));
        track.write(key(5, 0, 160, 240, 8));
        W track2 = new W();
        // The drift moves from x 41 to 81 between times 0 and 4, and its flag-8 key at time 5 ends
        // it.
        track2.write(key(0, 0, 41, 40, 2));
        track2.write(key(4, 0, 81, 40, 1));
        track2.write(key(5, 0, 81, 40, 8));
        // One scene tied to trigger 30 with two tracks. Each track is an actor id, a short byte
        // length, then its keys.
        w.b(1).s(30).b(2).s(11).s(track.size());
        w.write(track.bytes());
        w.s(50).s(track2.size());
        w.write(track2.bytes());
        return w.bytes();
    }

    // ---- gameData.bin ----
    static final String[] TIERS = {"青铜", "精铁", "玄铁"};
    // 装备位置: 名字, 槽 (0 武器 1 护甲 2 鞋 4 饰品), 图标, 加成下标 (2 生命上限 4 内力上限 5 攻击 6 防御), 基础值, 价格
    static final String[] EQUIP_NAMES = {"剑", "甲", "靴", "坠", "护心镜", "玉佩"};
    static final int[][] EQUIP = {{0, 0, 5, 5, 200}, {1, 1, 6, 3, 200}, {2, 2, 6, 1, 150}, {4, 3, 4, 20, 150},
            {1, 1, 6, 6, 500}, {4, 3, 2, 40, 500}};
    static final String[] STAT_NAMES = {"", "生命", "生命上限", "内力", "内力上限", "攻击", "防御"};
    // 物品: 名字, 说明, 图标, 价格, 分栏 (0 可用, 4 材料), 生命, 内力, 经验
    static final String[][] GOODS = {{"小还丹", "恢复生命50"}, {"小回气丹", "恢复内力50"}, {"还魂丹", "恢复生命150"},
            {"回气丹", "恢复内力150"}, {"大还丹", "恢复生命300"}, {"大回气丹", "恢复内力300"}, {"九转丹", "恢复生命内力各500"},
            {"修为丹", "经验+20"}, {"回城卷轴", "回到城镇"}, {"一级仙符", "强化武器1-10级用"}, {"二级仙符", "强化武器11-20级用"},
            {"三级仙符", "强化武器21-30级用"}, {"四级仙符", "强化武器31-40级用"}};
    static final int[][] GOODS_STATS = {{4, 20, 0, 50, 0, 0}, {5, 20, 0, 0, 50, 0}, {4, 60, 0, 150, 0, 0},
            {5, 60, 0, 0, 150, 0}, {4, 120, 0, 300, 0, 0}, {5, 120, 0, 0, 300, 0}, {4, 300, 0, 500, 500, 0},
            {8, 100, 0, 0, 0, 20}, {6, 50, 0, 0, 0, 0}, {7, 100, 4, 0, 0, 0}, {7, 200, 4, 0, 0, 0},
            {7, 400, 4, 0, 0, 0}, {7, 800, 4, 0, 0, 0}};
    // 技能: 七个, 第一个有三重 (7, 8 是它的升级)
    static final String[] SKILLS = {"旋风斩", "烈焰掌", "金钟罩", "凌波微步", "狮子吼", "回春术", "破军诀", "", ""};
    /**
     * Skill 0 upgrades to 7, and 7 to 8. -1 means there is no further step.
     */
    static final int[] SKILL_NEXT = {7, -1, -1, -1, -1, -1, -1, 8, -1};

    static short[] twelve(int index, int value) {
        short[] r = new short[12];
        r[index] = (short) value;
        return r;
    }

    static byte[] gameData() throws IOException {
        W header = new W();
        header.b(0, 0, 0, 0, 0);
        W skills = new W();
        skills.b(SKILLS.length);
        for (int i = 0; i < SKILLS.length; i++) {
            // Skills 0 to 6 are level 1, while 7 and 8 become levels 2 and 3. That gives attack +4
            // and +6, and level*3-2 values of 4 and 7.
            int level = i < 7 ? 1 : i - 5;
            skills.u(SKILLS[i], "修炼后提升攻击", level + "重: 攻击+" + level * 2).s(8, 1000, SKILL_NEXT[i], 100, 0, 0, level * 3 - 2, 0, 0, 0,
                    0, 0);
            // The bonus table carries level*2 in slot 5, which STAT_NAMES labels attack.
            skills.b(0).list(toInts(twelve(5, level * 2))).b(0);
        }
        W items = new W();
        items.b(18);
        for (int i = 0; i < 18; i++) {
            int[] e = EQUIP[i % 6];
            // Index i is kind i % 6 at tier i / 6, and value and price scale by tier + 1. For
            // example, i = 7 is tier 1 armour with defence 6 and price 400.
            int t = i / 6, value = e[3] * (t + 1);
            items.u(TIERS[t] + EQUIP_NAMES[i % 6], STAT_NAMES[e[2]] + "+" + value, TIERS[t]);
            // The third short is 1 + 5 × tier, plus 2 for kinds 4 and 5, so the tier 2 jade
            // pendant gets 13.
            items.s(e[1], e[4] * (t + 1), 1 + 5 * t + (i % 6 < 4 ? 0 : 2), e[0], 0, 0, 0, 0, 0).b(0);
            items.list(toInts(twelve(e[2], value)));
        }
        W goods = new W();
        goods.b(GOODS.length);
        for (int i = 0; i < GOODS.length; i++) {
            int[] g = GOODS_STATS[i];
            // The twelve bonus slots get HP in slot 1, MP in slot 3 and experience in slot 11.
            short[] ids = twelve(1, g[3]);
            ids[3] = (short) g[4];
            ids[11] = (short) g[5];
            goods.u(GOODS[i][0], GOODS[i][1], "").s(g[0], g[1], 0, g[2], 0, 0, 0, 0).list(toInts(ids)).b(0);
        }
        // The status and stage tables hold only a zero count byte.
        W status = new W().b(0), stages = new W().b(0);
        // 商店: 名字, 说明, {价格百分比, 0}, 技能, 装备, 物品
        W shops = new W();
        // Lists are short-counted. The general store sells no skills, equipment 0 to 3 and 6 to 9,
        // and goods 0 to 3 and 8 to 12. The martial hall sells skills 0 to 6 only.
        shops.b(2).u("杂货铺", "城里的商店").s(100, 0).slist().slist(0, 1, 2, 3, 6, 7, 8, 9)
                .slist(0, 1, 2, 3, 8, 9, 10, 11, 12);
        shops.u("武馆", "学技能").s(100, 0).slist(0, 1, 2, 3, 4, 5, 6).slist().slist();
        // 地图: 名字, 说明, {类型 (1 城镇 0 关卡), 行走区 x1 y1 x2 y2, 出生点 x y, 0...}
        W maps = new W();
        // The stage is type 0 with walk box 16,104 to 943,295 and spawn (40, 200). The town spawns
        // at (160, 120). Both spawns match the hero rows in actors.bin.
        maps.b(2).u("城外荒野", "关卡").s(0, 16, 104, 943, 295, 40, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0).b(0, 0);
        maps.u("长安城", "城镇").s(1, 16, 48, 303, 751, 160, 120, 0, 0, 0, 0, 0, 0, 0, 0, 0).b(0, 0);
        W w = new W();
        w.b(8).parts(header.bytes(), skills.bytes(), items.bytes(), goods.bytes(), status.bytes(), stages.bytes(),
                shops.bytes(), maps.bytes());
        return w.bytes();
    }

    static int[] toInts(short[] v) {
        // Widens the shorts so they can go through the int varargs writers.
        int[] r = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = v[i];
        }
        return r;
    }

    // 无声 MIDI: 文件头 + 一条只有结束事件的音轨
    static final byte[] MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0,
            (byte) 0xFF, 0x2F, 0};
    // 无声 AMR-NB: 文件头 + 一个 NO_DATA 帧
    static final byte[] AMR = {'#', '!', 'A', 'M', 'R', '\n', 0x7C};

    public static void main(String[] args) throws IOException {
        // Fails fast when the source was not read as UTF-8, since every Chinese string written
        // below would otherwise come out wrong.
        if ("回".charAt(0) != '\u56de') {
            throw new IllegalStateException("run: java -Dfile.encoding=UTF-8 tools/MakeData.java");
        }
        // mkdirs also creates missing parent folders, and it returns false without throwing when
        // the folder already exists.
        new File(OUT).mkdirs();
        save("gameData.bin", gameData());
        save("unitTest.bin", new W().s(1, 0, 0).bytes());
        byte[][] entries = entries();
        // Writes the entry count and sheet count, then the entries and the sheet records, each as
        // an offset-indexed block. sheets() is built again here and again inside mapFile.
        save("anim.bin", new W().s(entries.length, SHEETS.length).parts(entries).parts(sheets()).bytes());
        save("map.bin", mapFile());
        save("actors.bin", actorsFile());
        // The same silent clip is saved under each music and sound name.
        for (String m : new String[] {"map", "7", "battle", "menu"}) {
            save(m + ".mid", MIDI);
        }
        for (String m : new String[] {"dao", "dao1", "dao2", "shuo", "bj", "shuo2"}) {
            save(m + ".amr", AMR);
        }
        for (int i = 0; i < SHEETS.length; i++) {
            // Each image is drawn from the same FRAMES cells that sheet() measured, so rectangles
            // and pixels line up.
            png(SHEETS[i], FRAMES[i]);
        }
        // Each digit strip is ten cells that alternate between two colours.
        png("shuzi1", row(10, 17, 20, 0xFFFFFF, 0xD0D0D0));
        png("shuzi2", row(10, 17, 20, 0xFFD000, 0xD0A000));
        png("shuzi3", row(10, 12, 15, 0x40FF40, 0x20C020));
        png("shuzi4", row(10, 12, 15, 0xFFFF40, 0xC0C020));
        png("shuzi5", row(10, 8, 10, 0xFF4040, 0xC02020));
        png("red", row(1, 26, 26, 0xFF3030));
        png("blue", row(1, 26, 26, 0x3030FF));
        png("green", row(1, 26, 26, 0x30FF30));
        png("red_out", row(3, 36, 36, 0xFF6060, 0xFF9090));
        png("blue_out", row(3, 36, 36, 0x6060FF, 0x9090FF));
        png("green_out", row(3, 36, 36, 0x60FF60, 0x90FF90));
        png("promenu", row(1, 150, 142, 0xE0D0A0));
        png("plussign", row(1, 22, 24, 0xFFD700));
        // ls: 四级仙符的图标在 x 23/46/69/92, 21×21
        png("ls", row(5, 23, 21, 0x000000, 0xFFD700, 0xC0C0C0, 0x40C0FF, 0xFF40FF));
        png("tab_equip", row(1, 38, 20, 0xFF8000));
        png("tab_item", row(1, 38, 20, 0xFF8000));
    }
}
