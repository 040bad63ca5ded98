/*
 * Draws text on a MIDP Graphics canvas. drawWrappedText lays a string out in lines inside a box
 * and returns the height it used. drawScrollingText moves one string leftwards through a rectangle
 * a few pixels per call. Both can outline the text by drawing it four times, one pixel up, down,
 * left and right, in the outline colour before the main colour. Both narrow the clip through
 * saveClip and restoreClip, which share one saved rectangle, so each save must be followed by its
 * restore before the next save.
 */
import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    /**
     * Only one clip rectangle is stored, so a second saveClip before restoreClip overwrites the
     * first.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    // Scrolling text state
    private static short scrollOffset = 0;
    /**
     * Only one marquee is tracked: passing a different string to drawScrollingText restarts the
     * offset, so two marquees drawn every frame keep resetting each other.
     */
    private static String scrollText = "";

    public final static void saveClip(final Graphics graphics) {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
    }

    public final static void restoreClip(final Graphics graphics) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns the height used below y: each emitted line adds the font height plus one pixel, so
     * three lines of a 12-pixel font give 39. yOffset moves only where lines are drawn, not the
     * returned height. Empty text draws nothing and returns 0.
     */
    public static int drawWrappedText(final Graphics graphics, final String text, final int yOffset, final int x, final int y, final int width, final int height, final int anchor, final int color, final int outline) {
        String line = null;
        int lineWidth = 0;
        int tx = x;
        int ty = y;
        int lineStart = 0, bottom = 0;
        final short space = 1;
        int i = 0, lineGap = 0;
        // Widths accumulate per character. With 8-pixel glyphs and width 20, 'a' and 'b' reach 16
        // and 'c' reaches 24, so i steps back, "ab" is emitted, and the loop revisits 'c' as the
        // start of the next line.
        for (i = 0; i < text.length(); i++) {
            lineWidth += graphics.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == '&') {
                // newline
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                lineWidth = 0;
            } else if (lineWidth > width && i > lineStart) {
                // line too wide: wrap before this character (a lone character too wide keeps its line)
                i--;
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
            }
            if (line != null) {
                GraphicsUtil.saveClip(graphics);
                // The clip is narrowed to the box for each line, so lines pushed outside it by
                // yOffset are cut off.
                graphics.setClip(x, y, width, height);
                // Only these two anchors draw; any other still advances ty, so a height is
                // returned but nothing appears.
                switch (anchor) {
                    case Graphics.TOP | Graphics.HCENTER:
                        tx = x + (width >> 1);
                        if (outline >= 0) {
                            graphics.setColor(outline);
                            graphics.drawString(line, tx + 1, ty + yOffset, anchor);
                            graphics.drawString(line, tx - 1, ty + yOffset, anchor);
                            graphics.drawString(line, tx, ty + 1 + yOffset, anchor);
                            graphics.drawString(line, tx, ty - 1 + yOffset, anchor);
                        }
                        graphics.setColor(color);
                        graphics.drawString(line, tx, ty + yOffset, anchor);
                        break;
                    case Graphics.TOP | Graphics.LEFT:
                        if (outline >= 0) {
                            graphics.setColor(outline);
                            graphics.drawString(line, tx + 1, ty + yOffset, anchor);
                            graphics.drawString(line, tx - 1, ty + yOffset, anchor);
                            graphics.drawString(line, tx, ty + 1 + yOffset, anchor);
                            graphics.drawString(line, tx, ty - 1 + yOffset, anchor);
                        }
                        graphics.setColor(color);
                        graphics.drawString(line, tx, ty + yOffset, anchor);
                        break;
                    default:
                        break;
                }
                ty += lineGap + space + graphics.getFont().getHeight();
                bottom = ty;
                line = null;
                GraphicsUtil.restoreClip(graphics);
            }
        }
        return bottom - y;
    }

    /**
     * Each call draws one step. The offset starts at -rect.width, which puts the text's left edge
     * at rect.left + rect.width, just past the right side, and it grows by 5 per call so the text
     * slides left.
     */
    public final static void drawScrollingText(final Graphics graphics, final String text, final Rect rect, final int textColour, final int borderColour) {
        if (text == null || text == "") {
            return;
        }

        // Is this a new string? Reset offset.
        if (!scrollText.equals(text)) {
            // Start off-screen!!
            scrollOffset = (short) -rect.width;
            scrollText = text;
        }

        GraphicsUtil.saveClip(graphics);
		graphics.setClip(rect.left, rect.top, rect.width - 3, rect.height);

        // -------------
        // Draw the string
        if (borderColour >= 0) {
            graphics.setColor(borderColour);
            graphics.drawString(text, rect.left - scrollOffset + 1, rect.top + (rect.height >> 1),
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, rect.left - scrollOffset - 1, rect.top + (rect.height >> 1),
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, rect.left - scrollOffset, rect.top + (rect.height >> 1) + 1,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, rect.left - scrollOffset, rect.top + (rect.height >> 1) - 1,
                    Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(textColour);
        graphics.drawString(text, rect.left - scrollOffset, rect.top + (rect.height >> 1),
                Graphics.TOP | Graphics.LEFT);

        // -------------
        // Advance and reset if required
        scrollOffset += 5;
        // The reset waits until the offset exceeds the string width, so the text's right end has
        // passed rect.left. With rect width 100 and a 60-pixel string, this takes 33 calls from
        // -100.
        if (scrollOffset > graphics.getFont().stringWidth(text)) {

            // We came from off screen, go back offscreen!
            scrollOffset = (short) -rect.width;
        }

        GraphicsUtil.restoreClip(graphics);

    }
}
