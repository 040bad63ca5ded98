/**
 * Starts a script when the player's point (data[8], data[9]) is inside this object's bounds, or on
 * the first update after activate is called. Taking over clears any other active trigger: its
 * scriptIndex becomes -1, flag 8192 is set, and flags 8 and 16 are cleared. The script found for
 * data[1] is then loaded, and updateState returns true only on that takeover tick. isAlive returns
 * false, so projectile hit checks skip it.
 */
public class TriggerObject extends GameObject {

    private boolean activated = false;

    public void onInit() {
    }

    public void applyAction() {
    }

    public boolean isAlive() {
        return false;
    }

    public byte[][] getFrames() {
        return new byte[][]{GameObject.directionMap, new byte[0]};
    }

    public void activate() {
        activated = true;
    }

    public boolean updateState() {

        // Do we already have activation or are we close enough to activate?
        if (Game.activeTrigger != this) {
            final GameObject player = Game.player;
            final short[] playerBBox = this.getBounds();
            if (activated || Geometry.contains(player.data[8], player.data[9], playerBBox)) {
                // See if any other scriptable are currently executing
                if (Game.activeTrigger != null
                        && Game.activeTrigger != this) {
                    // Clear the active scriptable
                    final GameObject scriptable = Game.activeTrigger;
                    scriptable.scriptIndex = -1;
                    scriptable.setFlag(8192);
                    scriptable.clearFlag(8);
                    scriptable.clearFlag(16);
                }
                // Move to activation state
				Game.scriptPointer = Game.findScript(this.data[1]);
                Game.activeScriptId = this.data[1];
                Game.activeTrigger = this;
                return true;
            }
        }

        return false;
    }

    public boolean isBlocked() {
        return false;
    }
}
