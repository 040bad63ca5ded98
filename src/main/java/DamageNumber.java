import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class DamageNumber {
    public int value;
    public int enterSpan;
    public int leaveSpan;
    public int XLenths;
    public boolean isRealElement;
    public int State;
    public Random onfor;
    public int X;
    public int Y;

    public DamageNumber(int _value, boolean _RealElement, int X, int Y) {
        this.value = _value;
        this.isRealElement = _RealElement;
        this.enterSpan = 0;
        this.leaveSpan = 4;
        this.XLenths = 6;
        this.State = 1;
        this.X = X;
        this.Y = Y - 10;
        this.onfor = new Random();
    }

    public boolean drawAndAdvance(Graphics g) {
        if (this.State == 1) {
            int r = Math.abs(this.onfor.nextInt()) % 5;
            this.X = (this.X + (r - 2));
            r = Math.abs(this.onfor.nextInt()) % 5;
            this.Y = (this.Y + (r - 2));
        }// 改变数字位置
        int l = this.value;
        int num = 0;
        while (l > 0) {
            if (!isRealElement) { // 如果不是真元素伤
                g.drawRegion(((this.State == 1) ? DigitImages.shuziImage4 : DigitImages.shuziImage3), 12 * (l % 10), 0, 12, 15, 0,
                        this.X - Game.cameraX - (num++) * 12, this.Y - Game.cameraY, 0);
            }
            if (isRealElement) { // 如果是真元素伤
                g.drawRegion(((this.State == 1) ? DigitImages.shuziImage2 : DigitImages.shuziImage1), 17 * (l % 10), 0, 17, 20, 0,
                        this.X - Game.cameraX - (num++) * 17, this.Y - Game.cameraY, 0);
            }
            l /= 10;
        }// 根据元素与非元素加载图片
        this.enterSpan++;
        if (this.State == 1 && this.enterSpan == this.leaveSpan) {
            this.enterSpan = 0;
            this.State = 2;
            this.X -= 3;
            this.Y -= 3;
        }
        if (this.State == 2) {
            if (this.enterSpan == this.XLenths) {
                return false;
            }
            drift();
        }
        return true;
    }

    public void drift() {
        this.Y -= this.XLenths - this.enterSpan;
    }
}
