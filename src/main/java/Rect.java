/**
 * Builds a rectangle from origin and size and derives right and bottom; all six values are
 * truncated to short, so sums past 32767 wrap.
 */
public class Rect
{
  public short left;
  public short top;
  public short right;
  public short bottom;
  public short width;
  public short height;
  
  public Rect(int l, int t, int pw, int ph)
  {
    this.left = ((short)l);
    this.top = ((short)t);
    this.right = ((short)(l + pw));
    this.bottom = ((short)(t + ph));
    
    this.width = ((short)pw);
    this.height = ((short)ph);
  }
}
