/*
 * Plays one animation from Game.animations at a fixed screen position or at a world position that
 * follows the camera. frameTimer is the two-value cursor that AnimationData.advanceCursor moves
 * forward. draw advances and paints only on its own layer, counts finished plays down through
 * remaining and returns true once none are left. reinit lets the same object be reused for a new
 * animation.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteEffect {
	public short[] frameTimer = new short[2];
	public short spriteId = 0;//spriteId
	public short spriteFrame = 0;//spriteFrame
	
	public int worldX = -100;
	public int worldY = -100;
	public boolean followCamera;
	public int layer = 0;
	
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Number of plays left: 0 makes draw return true at once, and a negative value never counts
	 * down to 0, so it keeps playing.
	 */
	public int remaining;

	public SpriteEffect(short spriteId, short spriteFrame, int worldX, int worldY, int offsetX, int offsetY, boolean followCamera, int remaining, int layer) {
		this.spriteId = spriteId;
		this.spriteFrame = spriteFrame;
		reset();
		this.worldX = worldX;
		this.worldY = worldY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.followCamera = followCamera;
		this.remaining = remaining;
		this.layer = layer;
	}

	public boolean draw(Graphics g, int x, int y, int drawLayer) {
		if (remaining == 0)
			return true;
		boolean done = false;
		// On any other layer the effect neither advances nor counts down, and draw returns false.
		if (layer == drawLayer) {
			updateSprite();

			try {
				AnimationData sprite = Game.animations[spriteId];
				// World coordinates are turned into screen coordinates by subtracting the camera;
				// otherwise the caller's point plus the offsets is used.
				if (followCamera) {					
					sprite.drawFrame(g, spriteFrame, frameTimer[0], worldX - Game.cameraX , worldY - Game.cameraY, false);
				} else {
					sprite.drawFrame(g, spriteFrame, frameTimer[0], x + offsetX, y + offsetY, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A play counts as complete when both cursor values are back at 0.
			if (isFinished()) {
				--remaining;
				if (remaining == 0) {
					done = true;
				}
			}
		}
		return done;
	}
	
	public void reset() {
		resetFrames();
	}
	public final void resetFrames() {
		frameTimer[1] = frameTimer[0] = 0;
	}
	
	public final boolean isFinished() {
		return frameTimer[0] == 0 && frameTimer[1] == 0;
	}
	
	public final void updateSprite() {
		AnimationData sprite = Game.animations[spriteId];
		sprite.advanceCursor(spriteFrame, frameTimer);
		sprite = null;
	}
	
	/**
	 * Unlike the constructor, this leaves offsetX, offsetY and layer at their previous values.
	 */
	public final void reinit(short spriteId, short spriteFrame, int worldX, int worldY, boolean followCamera, int remaining) {
		this.spriteId = spriteId;
		this.spriteFrame = spriteFrame;
		reset();
		this.worldX = worldX;
		this.worldY = worldY;
		this.followCamera = followCamera;
		this.remaining = remaining;
	}
}
