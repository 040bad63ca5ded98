/*
 * Static helpers shared by the game: random numbers from one Random, tests on rectangles stored as
 * {x1, y1, x2, y2} with inclusive edges, integer square root, one-byte angles, and drawing and
 * resource loading from /bin/.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 几何与绘图工具: 矩形 {x1, y1, x2, y2}
public final class Geometry {

    private static final Random rnd = new Random();

    public static int random(int n) {
        // Returns a value from 0 to n - 1, or 0 when n is zero or negative.
        return n <= 0 ? 0 : Math.abs(rnd.nextInt() % n);
    }

    public static boolean chance(int a, int b) {
        // True a times in b; for example, chance(1, 4) holds only when random(4) returns 0.
        return random(b) < a;
    }

    public static boolean percentChance(int p) {
        return chance(p, 100);
    }

    public static boolean intersects(short[] a, short[] b) {
        // Edges are inclusive, so rectangles that only touch still count as intersecting.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static boolean contains(int x, int y, short[] r) {
        return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }

    public static void translate(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    public static int sqrt(int n) {
        int r = (int) Math.sqrt(n);
        // Steps down to correct floating-point rounding, so the result is always the floor of the
        // exact root.
        while (r * r > n) {
            r--;
        }
        return r;
    }

    // 0..255, 0 = +x, 64 = +y
    public static int angle(int dx, int dy) {
        // Maps a full turn to 256 steps: (0, 1) gives 64, (-1, 0) gives 128, and (0, -1) gives -64
        // masked to 192.
        double a = Math.atan2(dy, dx);
        return ((int) Math.floor(a * 128 / Math.PI + 0.5)) & 0xff;
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        // Clips to the current clip rectangle by hand and fills a w*h pixel buffer on every call;
        // drawRGB with alpha processing on gives the blending.
        int x2 = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int y2 = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        w = x2 - x;
        h = y2 - y;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    // 数字条: 每格 cellW×cellH, 0..9; 开头的 '-' '+' 占一格不画
    public static void drawNumber(Graphics g, Image strip, String s, int[] rect, int cellW, int cellH) {
        if (strip == null) {
            return;
        }
        // Drawing starts at x = rect[1] and y = rect[2]. Non-digit characters, and digits whose
        // cell would fall outside the strip, advance one cell without being drawn.
        int x = rect[1];
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            if (d >= 0 && d <= 9 && (d + 1) * cellW <= strip.getWidth()) {
                g.drawRegion(strip, d * cellW, 0, cellW, cellH, 0, x, rect[2], 20);
            }
            x += cellW;
        }
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        // A negative outline colour turns off the four one-pixel offset copies.
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x, y + 1, anchor);
            g.drawString(s, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void showDialog(Graphics g, String msg, String left, String right, int color, int outline) {
        // The 0xC0 alpha makes the dialog box partly see-through.
        fillRect(g, 20, 120, 200, 80, 0xC0000000);
        g.setColor(color);
        g.drawRect(20, 120, 200, 80);
        GraphicsUtil.drawWrappedText(g, msg, 0, 30, 130, 180, 50, 20, color, outline);
        if (left != null) {
            drawText(g, left, 2, 318, 36, color, outline);
        }
        if (right != null) {
            drawText(g, right, 238, 318, 40, color, outline);
        }
    }

    public static Image loadImage(String name, boolean required) {
        try {
            return Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
            // Returns null on any failure; required only decides whether the error is printed.
            if (required) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static Player loadPlayer(String file) {
        InputStream in = null;
        try {
            in = Game.class.getResourceAsStream("/bin/" + file);
            if (in == null) {
                return null;
            }
            // Chooses MIDI for .mid files and AMR for everything else; the player is realized
            // before it is returned, and null is returned if the resource is missing or creation
            // fails.
            String type = file.endsWith(".mid") ? "audio/midi" : "audio/amr";
            Player p = Manager.createPlayer(in, type);
            p.realize();
            return p;
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception closed) {
            }
            return null;
        }
    }
}
