/*
 * Parses a sliced-image record with read, keeping frame rectangles and image names but loading no
 * images. prepare loads images lazily. applyVariant picks which recolored image is drawn and may
 * borrow a longer rectangle table from a base animation. paintFrame loads the current variant on
 * demand and then draws one frame region.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 一张图集切成若干帧。记录格式: UTF 图名, short 帧数, 每帧 short x, y, w, h,
 * byte 变体数, 每个变体 UTF 图名 (同样大小的换色图)。
 */
public class Animation {

    // 引擎的变换码 -> MIDP: 镜像对 0↔4, 2↔5, 1↔6, 3↔7
    private static final int[] transforms = new int[] {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270,
            Sprite.TRANS_MIRROR_ROT90};

    private String[] names;
    private Image[] images;
    private short[] rects;
    private int variant;

    public static Animation read(DataInputStream dis) throws Exception {
        Animation a = new Animation();
        String name = dis.readUTF();
        short n = dis.readShort();
        // Four shorts per frame: 3 frames give 12 entries, with frame 2 at indices 8 to 11.
        a.rects = new short[n << 2];
        for (int i = 0; i < a.rects.length; i++) {
            a.rects[i] = dis.readShort();
        }
        byte v = dis.readByte();
        // Index 0 holds the base name, so v = 2 gives three names.
        a.names = new String[v + 1];
        a.names[0] = name;
        for (int i = 1; i <= v; i++) {
            a.names[i] = dis.readUTF();
        }
        a.images = new Image[v + 1];
        return a;
    }

    public void prepare(boolean all) {
        for (int i = 0; i < names.length; i++) {
            if (images[i] == null && (all || i == variant)) {
                images[i] = Geometry.loadImage(names[i], true);
            }
        }
    }

    public int getFrameWidth(int frame) {
        return rects[(frame << 2) + 2];
    }

    public int getFrameHeight(int frame) {
        return rects[(frame << 2) + 3];
    }

    public void applyVariant(Animation base, int v) {
        // An out-of-range variant falls back to the base image.
        variant = v < names.length ? v : 0;
        // Shares the base table only when it lists more frames.
        if (base != this && base.rects.length > rects.length) {
            rects = base.rects;
        }
    }

    public void paintFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        prepare(false);
        Image img = images[variant];
        int i = frame << 2;
        // A negative or too-large frame, or an image that failed to load, draws nothing.
        if (img == null || i < 0 || i >= rects.length) {
            return;
        }
        // Masking with 7 keeps any transform code inside the eight-entry table.
        g.drawRegion(img, rects[i], rects[i + 1], rects[i + 2], rects[i + 3], transforms[transform & 7], x, y, anchor);
    }
}
