/**
 * An object with no behaviour: no frames, never alive or blocking; each state update only runs
 * checkEvent and returns false.
 */
public class Hazard extends GameObject {
   public void onInit() {
   }

   public void applyAction() {
   }

   public byte[][] getFrames() {
      return null;
   }

   public boolean isAlive() {
      return false;
   }

   public boolean updateState() {
      this.checkEvent();
      return false;
   }

   public boolean isBlocked() {
      return false;
   }

   public Hazard() {
   }
}
