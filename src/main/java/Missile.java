/*
 * Models a coloured orb that rises from its start point, hovers with a small random jitter, then
 * curves toward a point near Game.objects[0] and plays a three-frame burst that adds to one of
 * that object's stats. The constructor fixes which side the curve bulges toward from where the
 * target starts. drawAndStep, called once per frame, refreshes the target, draws the orb, advances
 * its state and ages it. moveTowardTarget steers it and switches it to the burst state on arrival.
 * After lifetime the orb blinks, and after maxAge or the last burst frame drawAndStep returns
 * false.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Missile {
   public int type;
   public int state;
   public int x;
   public int y;
   /**
    * Frame limits: after lifetime the orb blinks, and after maxAge it expires; age counts calls to
    * drawAndStep.
    */
   public int lifetime;
   public int maxAge;
   public int age;
   /**
    * Frame counter within the current state; it is reset to 0 on each state change.
    */
   public int stateFrame;
   public int tick;
   public int startX;
   public int targetX;
   public int targetY;
   /**
    * True when the target started at a smaller x than the orb; moveTowardTarget uses it to pick
    * the side of the curve.
    */
   public boolean movingRight;
   /**
    * Lift subtracted from the drawn y in state 1 while visible is true.
    */
   public int drawOffset;
   public boolean visible;
   public int lastDirection;
   /**
    * Shared by every orb; each constructor replaces it with a new Random.
    */
   public static Random random;
   public int imageOffset;

   public Missile(int t, int sx, int x, int y) {
      maxAge = 400;
      age = 0;
      lifetime = 300;
      type = t;
      startX = sx;
      this.x = x;
      this.y = y;
      state = 0;
      stateFrame = 0;
      tick = 0;
      drawOffset = 0;
      lastDirection = -1;
      imageOffset = 13;
      visible = true;
      random = new Random();
      // Aim 13 pixels left of data[8] of Game.objects[0]; drawAndStep reapplies the same offset
      // every frame.
      targetX = Game.objects[0].data[8] - 13;
      if (targetX < x) {
         movingRight = true;
      } else {
         movingRight = false;
      }

   }

   private int abs(int value) {
      return value < 0 ? -value : value;
   }

   public boolean drawAndStep(Graphics g) {
      age++;
      // Between lifetime and maxAge the orb skips drawing and stepping on ages ending in 6 to 9,
      // so with lifetime 300 it is hidden at ages 306-309, 316-319 and so on, which makes it
      // blink.
      if (age > lifetime && age < maxAge && age % 10 > 5) {
         return true;
      } else if (age > maxAge) {
         return false;
      } else {
         // Refresh the target every frame so moveTowardTarget chases a moving position.
         targetX = Game.objects[0].data[8] - 13;
         targetY = Game.objects[0].data[9] - 30;

         // The burst state draws its own strip below, so the plain orb image is skipped there.
         if (state != 2) {
            switch (type) {
               case 1: // 파란색
                  g.drawImage(
                        Enemy.orbImages.blueImage,
                        x - Game.cameraX,
                        state == 1 ? (visible ? y - Game.cameraY - drawOffset : y - Game.cameraY) : y - Game.cameraY,
                        0);
                  break;
               case 2: // 빨간색
                  g.drawImage(
                        Enemy.orbImages.redImage,
                        x - Game.cameraX,
                        state == 1 ? (visible ? y - Game.cameraY - drawOffset : y - Game.cameraY) : y - Game.cameraY,
                        0);
                  break;
               case 3: // 녹색
                  g.drawImage(
                        Enemy.orbImages.greenImage,
                        x - Game.cameraX,
                        state == 1 ? (visible ? y - Game.cameraY - drawOffset : y - Game.cameraY) : y - Game.cameraY,
                        0);
                  break;
               default:
                  break;
            }
         }

         // Forced back to true after drawing, so a false value affects only the one frame it was
         // set for.
         visible = true;

         if (state == 0) {
            // Rise phase: moves up 5 + stateFrame pixels per frame for 7 frames (5, 6, ... 11), 56
            // pixels in all, then starts hovering.
            y -= 5 + stateFrame;
            stateFrame++;
            if (stateFrame == 7) {
               state = 1;
               stateFrame = 0;
            }
         } else if (state == 1) {
            // Jitter on every other tick: each random int is folded to nonnegative, and for such a
            // value mod 3 minus 1 gives -1, 0 or 1 on that axis.
            if (tick % 2 == 0) {
               int xOffset = random.nextInt();
               if (xOffset < 0) {
                  xOffset = -xOffset;
               }
               xOffset %= 3;
               xOffset--;
               x += xOffset;
               int yOffset = random.nextInt();
               if (yOffset < 0) {
                  yOffset = -yOffset;
               }
               yOffset %= 3;
               yOffset--;
               y += yOffset;
            }
            tick++;
         } else if (state == 2) {
            switch (type) {
               case 1:
                  // Burst frame stateFrame is cut from a horizontal strip of 36x36 cells and drawn
                  // 10 pixels up and left of the orb.
                  g.drawRegion(
                        Enemy.orbImages.blueOutImage,
                        36 * stateFrame,
                        0,
                        36,
                        36,
                        0,
                        x - Game.cameraX - 10,
                        y - Game.cameraY - 10,
                        0);
                  // The bonus is granted once, on burst frame 1; the cap check after it runs every
                  // frame and clamps stats[6] to stats[7], e.g. 180 + 50 with a cap of 200 ends at
                  // 200.
                  if (stateFrame == 1) {
                     Game.objects[0].stats[6] = (short) (Game.objects[0].stats[6] + 50);
                  }
                  if (Game.objects[0].stats[6] > Game.objects[0].stats[7]) {
                     Game.objects[0].stats[6] = Game.objects[0].stats[7];
                  }
                  break;
               case 2:
                  g.drawRegion(
                        Enemy.orbImages.redOutImage,
                        36 * stateFrame,
                        0,
                        36,
                        36,
                        0,
                        x - Game.cameraX - 10,
                        y - Game.cameraY - 10,
                        0);
                  // Red follows the blue pattern: +50 to stats[4], capped by stats[5].
                  if (stateFrame == 1) {
                     Game.objects[0].stats[4] = (short) (Game.objects[0].stats[4] + 50);
                  }
                  if (Game.objects[0].stats[4] > Game.objects[0].stats[5]) {
                     Game.objects[0].stats[4] = Game.objects[0].stats[5];
                  }
                  break;
               case 3:
                  g.drawRegion(
                        Enemy.orbImages.greenOutImage,
                        36 * stateFrame,
                        0,
                        36,
                        36,
                        0,
                        x - Game.cameraX - 10,
                        y - Game.cameraY - 10,
                        0);
                  // Green adds 5 to stats[12] once, with no cap.
                  if (stateFrame == 1) {
                     Game.objects[0].stats[12] = (short) (Game.objects[0].stats[12] + 5);
                  }
                  break;
               default:
                  break;
            }
            stateFrame++;
            // Burst frames 0, 1 and 2 are shown; on the call that would show frame 3 the orb
            // reports false.
            if (stateFrame == 3) {
               return false;
            }
         }

         return true;
      }
   }

   public boolean moveTowardTarget() {
      int distX = targetX - x;
      int distY = targetY - y;
      // Integer length of the offset, at least 1 so the divisions below never divide by zero when
      // the orb sits on the target.
      int distance = Math.max(1, Geometry.sqrt((distX) * (distX) + (distY) * (distY)));
      
      int speed = 10;
      
      // 방향 벡터 계산
      int deltaX = (speed * distX) / distance;
      // Direction scaled to a length of about 10, e.g. a target 30 right and 40 down gives
      // distance 50 and a step of (6, 8).
      int deltaY = (speed * distY) / distance;
      
      // 수직 방향 벡터 계산
      int perpX = -deltaY;
      // A quarter-turn rotation, (-deltaY, deltaX), so (6, 8) gives (-8, 6).
      int perpY = deltaX;
      
      // 외적 계산
      int cross = perpX * deltaY - deltaX * perpY;
      
      // 외적 부호와 movingRight에 따라 수직 벡터 반전
      if ((cross > 0 && movingRight) || (cross < 0 && !movingRight)) {
         // The cross product works out to -(deltaX² + deltaY²), which is never positive, so this
         // flip runs only when movingRight is false and the step is nonzero.
         perpX = -perpX;
         perpY = -perpY;
      }
      
      // 방향 벡터와 수직 벡터 합성
      int finalX = deltaX + perpX;
      // The orb moves along and across the line by equal amounts, e.g. (6, 8) + (-8, 6) = (-2,
      // 14).
      int finalY = deltaY + perpY;
      
      x += finalX;
      y += finalY;
      
      // 목표에 충분히 가까우면 도착 상태로 전환
      if (abs(x - targetX) <= 15 && abs(y - targetY) <= 15) {
         // Within 15 pixels on both axes the orb enters the burst state, which drawAndStep plays
         // out.
         state = 2;
         stateFrame = 0;
      }
      
      return true;
   }
}
