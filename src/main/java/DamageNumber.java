/*
 * Animates one floating damage number drawn from digit strip images and tells the caller when to
 * drop it. Each drawAndAdvance call jitters the position while in state 1, draws the digits and
 * counts the call in enterSpan. After leaveSpan calls it enters state 2 and rises until enterSpan
 * reaches riseSpan, then returns false.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class DamageNumber {
    public int value;
    public int enterSpan;
    public int leaveSpan;
    public int riseSpan;
    public boolean isCritical;
    public int state;
    public Random random;
    public int x;
    public int y;

    public DamageNumber(int value, boolean critical, int x, int y) {
        this.value = value;
        this.isCritical = critical;
        this.enterSpan = 0;
        this.leaveSpan = 4;
        this.riseSpan = 6;
        this.state = 1;
        this.x = x;
        // Starts 10 above the given y.
        this.y = y - 10;
        this.random = new Random();
    }

    public boolean drawAndAdvance(Graphics g) {
        if (this.state == 1) {
            // Jitter shifts x and y each by -2 to +2.
            int r = Math.abs(this.random.nextInt()) % 5;
            this.x = (this.x + (r - 2));
            r = Math.abs(this.random.nextInt()) % 5;
            this.y = (this.y + (r - 2));
        }// 改变数字位置
        int l = this.value;
        int num = 0;
        // Digits are drawn least significant first, each one digit width further left: 12 for
        // normal numbers and 17 for critical ones. A value of 0 or less draws nothing.
        while (l > 0) {
            if (!isCritical) { // 如果不是真元素伤
                g.drawRegion(((this.state == 1) ? DigitImages.shuziImage4 : DigitImages.shuziImage3), 12 * (l % 10), 0, 12, 15, 0,
                        this.x - Game.cameraX - (num++) * 12, this.y - Game.cameraY, 0);
            }
            if (isCritical) { // 如果是真元素伤
                g.drawRegion(((this.state == 1) ? DigitImages.shuziImage2 : DigitImages.shuziImage1), 17 * (l % 10), 0, 17, 20, 0,
                        this.x - Game.cameraX - (num++) * 17, this.y - Game.cameraY, 0);
            }
            l /= 10;
        }// 根据元素与非元素加载图片
        // With leaveSpan 4, the fourth call switches to state 2 and lowers both x and y by 3.
        this.enterSpan++;
        if (this.state == 1 && this.enterSpan == this.leaveSpan) {
            this.enterSpan = 0;
            this.state = 2;
            this.x -= 3;
            this.y -= 3;
        }
        if (this.state == 2) {
            if (this.enterSpan == this.riseSpan) {
                return false;
            }
            drift();
        }
        return true;
    }

    /**
     * On the switching call enterSpan is 0, so y decreases by 6, then by 5, 4, 3, 2 and 1 on later
     * calls, 21 in all; the call that brings enterSpan to 6 returns false.
     */
    public void drift() {
        this.y -= this.riseSpan - this.enterSpan;
    }
}
