/*
 * Draws an animated actor's current action and sequence frame at a fixed offset, mirrored when
 * getState() returns -1. The four-argument constructor sets the offset and starts the given action
 * at once.
 */
import javax.microedition.lcdui.Graphics;

public class TextItem extends AnimatedActor {

    private int offsetX;
    private int offsetY;

    public TextItem(final MapData pool) {
        super(pool);
    }

    public TextItem(final MapData pool, int offsetX, int offsetY, int action) {
        super(pool);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        startAction(action);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void render(Graphics graphics) {
        boolean mirrored = getState() == -1;
        drawWithPalette(graphics, actionId, sequenceIndex, offsetX, offsetY, mirrored, null);
    }
}
