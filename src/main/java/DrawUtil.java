import javax.microedition.lcdui.Graphics;

// 菜单布局: cells[组][格] = {x, y, w, h, frame, style}
public final class DrawUtil {
    public static short[][][] cells = new short[13][0][];
    public static int scrollX;
    public static int scrollY;

    public static short[] getCellRect(int group, int cell) {
        return new short[4];
    }

    public static void drawCell(Graphics g, int group, int cell) {
    }

    public static void drawText(Graphics g, String text, int group, int cell, int anchor, int color, int outline, int key) {
    }

    public static void drawHighlight(Graphics g, int group, int cell, short[] offset) {
    }

    public static void setCellFrame(int group, int cell, short frame) {
    }

    public static void setCellStyle(int group, int cell, short style) {
    }

    public static short getSelectedFrame(int group, int cell) {
        return -1;
    }

    public static short getSelectedStyle(int group, int cell) {
        return -1;
    }
}
