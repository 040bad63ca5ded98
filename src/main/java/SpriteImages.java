/*
 * Holds six shared orb images, a plain image and a burst strip for each of blue, red and green,
 * loaded from /bin on demand.
 */
import javax.microedition.lcdui.Image;

public class SpriteImages {
   public static Image blueImage = null;
   public static Image blueOutImage = null;
   public static Image redImage = null;
   public static Image redOutImage = null;
   public static Image greenImage = null;
   public static Image greenOutImage = null;

   /**
    * Loads only the images that are still null, so repeat calls are cheap. A failed load is
    * swallowed and leaves its field null; the next call tries it again, and drawing code sees null
    * in the meantime.
    */
   public static void loadImages() {
      if (blueImage == null) {
         try {
            blueImage = Image.createImage("/bin/blue.png");
         } catch (Exception e) {
         }
      }

      if (blueOutImage == null) {
         try {
            blueOutImage = Image.createImage("/bin/blue_out.png");
         } catch (Exception e) {
         }
      }

      if (redImage == null) {
         try {
            redImage = Image.createImage("/bin/red.png");
         } catch (Exception e) {
         }
      }

      if (redOutImage == null) {
         try {
            redOutImage = Image.createImage("/bin/red_out.png");
         } catch (Exception e) {
         }
      }

      if (greenImage == null) {
         try {
            greenImage = Image.createImage("/bin/green.png");
         } catch (Exception e) {
         }
      }

      if (greenOutImage == null) {
         try {
            greenOutImage = Image.createImage("/bin/green_out.png");
         } catch (Exception e) {
         }
      }

   }

   public SpriteImages() {
   }
}
