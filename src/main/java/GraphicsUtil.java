import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    // Scrolling text state
    private static short scrollOffset = 0;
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

    public static int drawWrappedText(final javax.microedition.lcdui.Graphics graphics, final String string, final int yoff, final int tpx, final int tpy, final int xLim, final int yLim, final int anchor, final int col, final int bcol) {
        String ttext = null;
        int len = 0;
        int tx = tpx;
        int ty = tpy;
        final int set_x = tpx;
        final int set_y = tpy;
        final int trlen = xLim;
        int xOffset = 0, bottom = 0, trimit = 0;
        final short space = 1;
        int i = 0, lineGap = 0;
        for (i = 0; i < string.length(); i++) {
            len += graphics.getFont().charWidth(string.charAt(i));
            if (string.charAt(i) == '&') {
                // newline
                ttext = string.substring(xOffset, i - 1 + 1);
                xOffset = i + 1;
                len = 0;
            } else if (len > trlen && i > xOffset) {
                // line too wide: wrap before this character (a lone character too wide keeps its line)
                i--;
                ttext = string.substring(xOffset, i + 1);
                len = 0;
                xOffset = i + 1;
            } else if (i == string.length() - 1) {
                ttext = string.substring(xOffset, i + 1);
                len = 0;
            }
            if (ttext != null) {
                GraphicsUtil.saveClip(graphics);
                graphics.setClip(set_x, set_y, trlen, yLim);
                switch (anchor) {
                    case Graphics.TOP | Graphics.HCENTER:
                        tx = set_x + (xLim >> 1);
                        if (bcol >= 0) {
                            graphics.setColor(bcol);
                            graphics.drawString(ttext, tx + 1, ty + yoff, anchor);
                            graphics.drawString(ttext, tx - 1, ty + yoff, anchor);
                            graphics.drawString(ttext, tx, ty + 1 + yoff, anchor);
                            graphics.drawString(ttext, tx, ty - 1 + yoff, anchor);
                        }
                        graphics.setColor(col);
                        graphics.drawString(ttext, tx, ty + yoff, anchor);
                        break;
                    case Graphics.TOP | Graphics.LEFT:
                        if (bcol >= 0) {
                            graphics.setColor(bcol);
                            graphics.drawString(ttext, tx + 1, ty + yoff, anchor);
                            graphics.drawString(ttext, tx - 1, ty + yoff, anchor);
                            graphics.drawString(ttext, tx, ty + 1 + yoff, anchor);
                            graphics.drawString(ttext, tx, ty - 1 + yoff, anchor);
                        }
                        graphics.setColor(col);
                        graphics.drawString(ttext, tx, ty + yoff, anchor);
                        break;
                    default:
                        break;
                }
                ty += lineGap + space + graphics.getFont().getHeight();
                bottom = ty;
                ttext = null;
                GraphicsUtil.restoreClip(graphics);
            }
        }
        return bottom - tpy;
    }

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
        if (scrollOffset > graphics.getFont().stringWidth(text)) {

            // We came from off screen, go back offscreen!
            scrollOffset = (short) -rect.width;
        }

        GraphicsUtil.restoreClip(graphics);

    }
}
