/*
 * Turns key input into per-frame bit masks. keyToFlag maps a key code to a bit. Each update takes
 * one snapshot, from a six-slot ring queue when that queue holds entries and from the live
 * keyFlags otherwise. update then derives the pressed and released edges and a repeat mask. Call
 * update once per frame before isHeld, anyPressed or isPressed are queried; reset clears every
 * field and the queue.
 */
import javax.microedition.lcdui.Canvas;

public class InputHandler {

	private static int keys;
	private static int pressed;
	private static int released;
	private static int repeat;
	private static int pending;
	private static int holdCount;
	public static int keyFlags;

	private static int[] queue=new int[6];
	private static int tail;
	private static int head;

	public static void reset(){
		keys = 0;
		pressed = 0;
		released = 0;
		repeat = 0;
		pending = 0;
		holdCount = 0;
		keyFlags = 0;
		int i;
		for (i=0;i<6;i++) {
			queue[i]=0;
		}
		head=0;
		tail=0;
	}

	private static int poll() {
		// When the queue is empty (tail equals head), the current keyFlags are used. Otherwise the
		// oldest queued mask is returned and head wraps modulo 6.
		if (tail==head){
			return keyFlags;
		} else {
			int value = queue[head];
			head = (head + 1) % 6;
			return value;
		}
	}

	public static void update() {
    	int current = poll();
    	// Edges come from a comparison with the previous snapshot. For example, keys=0b0101 and
    	// current=0b0110 give pressed=0b0010 and released=0b0001.
    	pressed = ~keys & current;
    	released = keys & ~current;
    	keys = current;
    	holdCount++;
    	if (pressed != 0) {
    		// A second press of the same mask within three updates of the first becomes repeat. A
    		// first press, a different mask or a slower press restarts holdCount and stores the
    		// mask as pending.
    		if (pending == 0 || holdCount >= 4 || pending != pressed) {
    			holdCount = 0;
    			repeat = 0;
    			pending = pressed;
    		} else {
    			repeat = pressed;
    			pending = 0;
    		}
    	} else if (repeat != 0) {
    		repeat = 0;
    	}
    }

	public static boolean isHeld(int keyMask) {
	    return (keys & keyMask) != 0;
	}

	public static boolean anyPressed() {
	    return pressed != 0;
	}

	public static boolean isPressed(int mask) {
	    // A zero mask asks whether nothing was newly pressed. Any other mask tests for a new press
	    // of any of its bits.
	    return (mask == 0 && pressed == 0) || (pressed & mask) != 0;
	}


	public static int keyToFlag(int keyCode) {
    	switch (keyCode) {
    		// Digit keys and the small codes 1 to 7 share bits, so KEY_NUM2 and code 1 both give
    		// 1. Unmapped codes give 0.
    		case -1: return 0x80000;
    		case Canvas.KEY_NUM8: return 2;
    		case Canvas.KEY_NUM6: return 8;
    		case Canvas.KEY_NUM2: return 1;
    		case Canvas.KEY_NUM4: return 4;
    		case Canvas.KEY_NUM5: return 0x40000;
    		case Canvas.KEY_NUM3: return 0x80;
    		case Canvas.KEY_NUM7: return 0x800;
    		case Canvas.KEY_NUM9: return 0x2000;
    		case Canvas.KEY_STAR: return 0x4000;
    		case Canvas.KEY_POUND: return 0x8000;
    		case Canvas.KEY_NUM0: return 16;
    		case Canvas.KEY_NUM1: return 32;

    		case 1: return 1;
    		case 2: return 2;
    		case 4: return 8;
    		case 3: return 4;
    		case 5: return 0x40000;
			case 6: return 0x10000;
			case 7: return 0x20000;

    		default:
    			return 0;
    	}
    }


}
