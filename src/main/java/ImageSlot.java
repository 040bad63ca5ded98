/*
 * Plain holder for one Image with its name, size, offsets and a loaded flag.
 */
import javax.microedition.lcdui.Image;

public class ImageSlot {
	public Image image;
	public boolean loaded=false;
	public String name;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
}
