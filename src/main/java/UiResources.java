/*
 * Holds shared UI constants: four system fonts, line and character metrics measured on the bold
 * small font, the main-menu labels and indents, and a sixteen-entry colour palette.
 */
import javax.microedition.lcdui.Font;

public final class UiResources {
    // Java ME 预定义字体
    public static final Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    // 字体度测量
    public static final int lineHeight = boldSmallFont.getHeight() - 1;
    /**
     * Measured on one full-width CJK glyph, giving the width of a single such character.
     */
    public static final int charWidth = boldSmallFont.stringWidth("宽");
    private static final int baseline = boldSmallFont.getBaselinePosition();
    /**
     * Baseline minus half the line height: font height 14 and baseline 11 give lineHeight 13 and
     * 11 - 6 = 5.
     */
    public static final int textTopOffset = baseline - (lineHeight >> 1);

    public static final int[] menuIndents = new int[] { 20, 33, 17 };
    // 主菜单文字
    public static final String[] menuLabels = new String[] { "初入江湖", "再征沙场", "关于", "帮助", "卸甲归田" };

    // 颜色调色板
    public static final int[] colorPalette = new int[] { // 00-0F
            0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, 0x808080, 0x008000, 0x00FF00, 0x800000, //
            0x000080, 0x808000, 0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00
    };
}
