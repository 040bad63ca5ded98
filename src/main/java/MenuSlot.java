/*
 * Plain holder of a slot's value, maximum, icon, position and label.
 */
import javax.microedition.lcdui.Image;

// 七格技能栏的一格
public class MenuSlot {
    public int value;
    public int maxValue;
    public Image icon;
    public int x;
    public int y;
    public String label;
}
