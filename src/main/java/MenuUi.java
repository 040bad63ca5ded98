/*
 * Provides static menu drawing helpers for a 240x320 screen. The static initializer sets selection
 * indices to -1, builds groupCache from tileGroups and fills two byte headers. Rectangles are int
 * arrays whose indices 1 to 4 hold x, y, width and height. computeAnchor turns such a rectangle
 * and a Graphics anchor into a point, which drawWrappedText uses for each line. drawFrame draws a
 * dialog frame that grows a little on each call, using getFrameLayout and the shared
 * frameHalfHeight and frameOpen fields. releaseImages drops the cached images.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuUi {
	
	/**
	 * Two column header rows: name, price and count, and name, proficiency and MP cost.
	 */
	private static String[][] headers = new String[][] {
		{"名称", "价格", "数量"}, {"名称", "熟练度", "消耗MP"},
	};
	private static final String[] SKILL_KEYS = new String[] {"xx","yy"};

	private static final int tripleCharWidth = 3 * UiResources.charWidth;

	/**
	 * These work arrays share the five-int rectangle layout that computeAnchor reads.
	 */
	private static int[] slotBounds = new int[5];

	private static int[] panelBounds = new int[5];

	private static final int[] bounds = new int[5];

	private static String[] labels = new String[4];
	
	private static int[] sizes = new int[5];

	private static final short[][] emptyTiles = new short[0][];

	public static final short[][][][] tileGroups = new short[0][][][];

	private static Hashtable groupCache;

	/**
	 * The whole screen in rectangle layout: x 0, y 0, width 240, height 320.
	 */
	private static final int[] screenRect = new int[] {0, 0, 0, 240, 320};

	private static Image[] icons = new Image[15];

	public static int pendingIndex;

	public static int selectedIndex;

	public static int hoverIndex;
	
	private static int[] slotIndices = new int[15];
	
	private static int focusIndex = -1;
	
	private static byte[] skillState = new byte[3];
	private static final String[] mainMenuItems = new String[] {
		"新游戏", "继续游戏", "排行榜", "设置", "帮助", "关于", "退出"
	};
	public static byte[] itemState = new byte[3];
	public static int[] panelRects = new int[] {-1, 5, 5, 230, 275};
	public static int uiMode = 0;
	public static boolean frameOpen = false;
    /**
     * Starts at 8 and is only ever raised by drawFrame, 6 per call, so the frame's growth carries
     * over between calls until the field is changed elsewhere.
     */
    public static int frameHalfHeight = 8;
    private static final short[] SELECT_FRAME = new short[2];
    /**
     * Each entry is a list of rectangles; drawFrame uses only the first one as the frame area.
     */
    private static int[][][] panelLayouts = new int[][][] {
		{{-1, 8, 242, 224, 78},{-1, 0,  246, 16, 16}},
		{{-1, 0, 0, 240, 58},{-1, 224, 246, 16, 16}}, // up
		{{-1, 0, 262, 240, 58},{-1, 0, 246, 16, 16}},  // bottom
		{{-1, UiResources.charWidth, 160 - UiResources.lineHeight, 240-2*UiResources.charWidth, 60}},
	};

	public static boolean needsRefresh;

	public static boolean loaded;

	public static Image[] cachedImages;
	
	public static String[] resourcePaths = new String[] {
		"ui/menu"
	};

	public static short[][] rawRects = new short[][] {
		{0, 0, 0, 240, 320}
	};
	
	public static short[][][][] rawGroups = new short[][][][] 
	{{{{0,0,0}}}, {{{0,0,0}}}};

	static {
		// -1 marks every slot and selection index as empty.
		for (int i = slotIndices.length - 1; i >= 0; --i)
			slotIndices[i] = -1;
		selectedIndex = pendingIndex = hoverIndex = -1;
		
		
		buildGroupCache();

		setHeader(skillState, SKILL_KEYS.length, 0);
		setHeader(itemState, mainMenuItems.length, 0);
	}

	// fills a 3-byte header: 0, entry count, start value
	private static void setHeader(byte[] header, int count, int start) {
		// count and start are cast to byte, so values above 127 wrap to negative numbers.
		header[0] = 0;
		header[1] = (byte) count;
		header[2] = (byte) start;
	}

	private static void buildGroupCache() {
		// First, rows of emptyTiles whose first value is negative are indexed by their row number
		// as a string; if there are none, the cache stays empty. Each tileGroups entry is then
		// read as (tile, centreX, centreY) triples, and every known tile becomes a rectangle
		// centred on the screen centre (120, 160). For example, w = 20, h = 10 at (0, 0) gives x
		// 110 and y 155. The width and height come from index 4 and 5 of the tile row.
		Hashtable tileFrames = new Hashtable();
		groupCache = new Hashtable();
		for (int i = 0; i < emptyTiles.length; ++i) {
			if (emptyTiles[i][0] < 0)
				tileFrames.put(String.valueOf(i), emptyTiles[i]);
		}

		if (tileFrames.size() == 0)
			return;

		for (int formation = 0; formation < tileGroups.length; ++formation) {
			for (int count = 0; count < tileGroups[formation].length; ++count) {
				for (int grade = 0; grade < tileGroups[formation][count].length; ++grade) {
					Vector arr = new Vector();
					int len = tileGroups[formation][count][grade].length / 3;
					// An entry with fewer than three values is still read as one triple.
					if (len == 0)
						len = 1;
					for (int i = 0; i < len; ++i) {
						String tile = String.valueOf(tileGroups[formation][count][grade][3 * i]);
						if (tileFrames.containsKey(tile)) {
							short[] rect = (short[])tileFrames.get(tile);
							short w = rect[4];
							short h = rect[5];
							short centerX = tileGroups[formation][count][grade][3 * i + 1];
							short centerY = tileGroups[formation][count][grade][3 * i + 2];
							arr.addElement(new int[]{rect[0], centerX - (w >> 1) + 120, centerY - (h >> 1) + 160, w, h});
						}
					}
					if (arr.size() != 0) {
						int[][] rectArr = new int[arr.size()][5];
						// The cache key packs the three indices: formation 1, count 2, grade 3
						// gives (1<<16)|(2<<8)|3 = 66051.
						for (int j = 0, k = 0; j < rectArr.length; ++j, ++k) {
							rectArr[j] = (int[])arr.elementAt(k);
						}
						groupCache.put(String.valueOf((formation << 16) | (count << 8) | grade), rectArr);
					}
				}
			}

		}
	}
	
	/**
	 * An anchor not listed leaves the point at (0, 0). BASELINE uses the vertical centre shifted
	 * by textTopOffset; for x = 10 and width 100, any HCENTER anchor gives x 60.
	 */
	private static int[] computeAnchor(int[] rect, int anchor)  {
		int[] pos = new int[2];
		switch (anchor) {
			case Graphics.LEFT | Graphics.TOP: {
				pos[0] = rect[1];
				pos[1] = rect[2];
				break;
			}
			case Graphics.RIGHT | Graphics.TOP: {
				pos[0] = rect[1] + rect[3];
				pos[1] = rect[2];
				break;
			}
			case Graphics.LEFT | Graphics.BOTTOM: {
				pos[0] = rect[1];
				pos[1] = rect[2] + rect[4];
				break;
			}
			case Graphics.RIGHT | Graphics.BOTTOM: {
				pos[0] = rect[1] + rect[3];
				pos[1] = rect[2] + rect[4];
				break;
			}
			case Graphics.HCENTER | Graphics.VCENTER: {
				pos[0] = rect[1] + (rect[3] >> 1);
				pos[1] = rect[2] + (rect[4] >> 1);
				break;
			}
			case Graphics.HCENTER | Graphics.BOTTOM: {
				pos[0] = rect[1] + (rect[3] >> 1);
				pos[1] = rect[2] + rect[4];
				break;
			}
			case Graphics.HCENTER | Graphics.TOP: {
				pos[0] = rect[1] + (rect[3] >> 1);
				pos[1] = rect[2];
				break;
			}
			case Graphics.HCENTER | Graphics.BASELINE: {
				pos[0] = rect[1] + (rect[3] >> 1);
				pos[1] = rect[2] + (rect[4] >> 1) + UiResources.textTopOffset;
				break;
			}
			case Graphics.RIGHT | Graphics.VCENTER: {
				pos[0] = rect[1] + rect[3];
				pos[1] = rect[2] + (rect[4] >> 1);
				break;
			}
			case Graphics.LEFT | Graphics.VCENTER: {
				pos[0] = rect[1];
				pos[1] = rect[2] + (rect[4] >> 1);
				break;
			}
		}
		return pos;
	}

	
	/**
	 * Breaks a line at each '&' or when the running width exceeds rect[3]. On overflow, i steps
	 * back so the overflowing character starts the next line: with a width of 30 and 12-pixel
	 * characters, the third character overflows at 36 and the line keeps two. Returns the y just
	 * below the last line drawn, or 0 when nothing is drawn.
	 */
	public static final int drawWrappedText(Graphics g, String text, int yOffset, int[] rect, int align) {
		final char SPLITCHAR = '&';
		int lineGap = 2;
		int x = rect[1];
		int lineY = rect[2];
		int maxw = rect[3];
		int bottom = 0;
		String lineStr = null;
		int start = 0;
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += g.getFont().charWidth(text.charAt(i));
			if (text.charAt(i) == SPLITCHAR) {
				lineStr = text.substring(start, i);
				start = i + 1;
				width = 0;
			} else if (width > maxw) {
				i--;
				lineStr = text.substring(start, i + 1);
				width = 0;
				start = i + 1;
			} else if (i == text.length() - 1) {
				lineStr = text.substring(start, i + 1);
				width = 0;
			}
			if (lineStr != null) {
				g.setClip(rect[1], rect[2], rect[3], rect[4]);
				// Each line sits in its own box of lineHeight + 2, so the anchor aligns the line
				// within that box and yOffset shifts it. The clip is limited to rect while drawing
				// and reset to the full screen afterward.
				int[] pos = computeAnchor(new int[]{-1, x, lineY, rect[3], UiResources.lineHeight + lineGap},align);
				g.drawString(lineStr, pos[0], pos[1] + yOffset, align);
				lineY += UiResources.lineHeight + lineGap;
				bottom = lineY;
				lineStr = null;

				g.setClip(0, 0, 240, 320);
			}
		}
		return bottom;
	}

	public static final void drawFrame(Graphics g, int type) {

		int[] rect = getFrameLayout(type)[0];
		// The frame follows the player: 170 wide, centred horizontally on the player's screen x,
		// with its top 85 pixels above the player.
		if (type == 4) {
			rect = new int[5]; // 跟着主角的框: 不改动共用的顶部面板布局
			int i = 0;
			rect[1] = Game.players[i].data[8] - 85 - Game.cameraX;
			rect[2] = Game.players[i].data[9] - Game.cameraY - 85;
			rect[3] = 170;
			rect[4] = 60;
		}
		// The box is centred vertically in rect, 2*frameHalfHeight tall, and widened by 4 pixels
		// on each side. It is drawn as a fill, a light outline, a dark inner outline and a black
		// outer edge, with white 6-pixel corner marks.
		Geometry.fillRect(g, rect[1]-4, rect[2] + rect[4] / 2 - frameHalfHeight - 2, rect[3]+8, frameHalfHeight * 2, 0x99280428);
		g.setColor(248, 248, 112);
		g.drawRect(rect[1]-4 - 1, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 1, rect[3]+8+1, frameHalfHeight * 2+1);
		g.setColor(26, 1, 24);
		g.drawRect(rect[1]-4, rect[2] + rect[4] / 2 - frameHalfHeight - 2, rect[3]+8-1, frameHalfHeight*2-1);
		g.setColor(0x000000);
		g.drawRect(rect[1] - 4 - 2, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2, rect[3] + 8+3, frameHalfHeight*2 + 3);

		g.setColor(0xFFFFFF);
		g.drawLine(rect[1] - 4 - 2, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2, rect[1] - 4 - 2, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2 + 6);
		g.drawLine(rect[1] - 4 - 2, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2, rect[1] - 4 - 2 + 6, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2);
		g.drawLine(rect[1] - 4 - 2, rect[2] + rect[4] / 2 - frameHalfHeight - 2 + frameHalfHeight * 2 + 1, rect[1] - 4 - 2 + 6, rect[2] + rect[4] / 2 - frameHalfHeight - 1 + frameHalfHeight * 2);
		g.drawLine(rect[1] - 4 - 2, rect[2] + rect[4] / 2 - frameHalfHeight - 2 + frameHalfHeight * 2 + 1, rect[1] - 4 - 2, rect[2] + rect[4] / 2 - frameHalfHeight - 1 + frameHalfHeight * 2 - 6);
		g.drawLine(rect[1] - 4 - 2 + rect[3] + 8 + 3, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2, rect[1] - 4 - 2 + rect[3] + 8 + 3, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2 + 6);
		g.drawLine(rect[1] - 4 - 2 + rect[3] + 8 + 3, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2, rect[1] - 4 - 2 + rect[3] + 8 + 3 - 6, rect[2] + rect[4] / 2 - frameHalfHeight - 2 - 2);
		g.drawLine(rect[1] - 4 - 2 + rect[3] + 8 + 3, rect[2] + rect[4] / 2 - frameHalfHeight - 2 + frameHalfHeight * 2 + 1, rect[1] - 4 - 2 + rect[3] + 8 + 3 - 6, rect[2] + rect[4] / 2 - frameHalfHeight - 2 + frameHalfHeight * 2 + 1);
		g.drawLine(rect[1] - 4 - 2 + rect[3] + 8 + 3, rect[2] + rect[4] / 2 - frameHalfHeight - 2 + frameHalfHeight * 2 + 1, rect[1] - 4 - 2 + rect[3] + 8 + 3, rect[2] + rect[4] / 2 - frameHalfHeight - 2 + frameHalfHeight * 2 + 1 - 6);
		
		// With rect[4] = 60 the half height goes 8, 14, 20, 26. The next step to 32 would give 65
		// > 60, so it is undone and frameOpen is set; later calls stay at 26.
		frameHalfHeight += 6;
		if (frameHalfHeight * 2 + 1 > rect[4]) {
			frameHalfHeight -= 6;
			frameOpen = true;
		}
	}

	/**
	 * Codes 327680 to 327683 map to layouts 0 to 3, and code 4 reuses layout 1. drawFrame indexes
	 * the result, so it needs one of these five codes, because any other code returns null.
	 */
	public static final int[][] getFrameLayout(int type) {
		switch (type) {
			case 327680: {
				return panelLayouts[0];
			}
			case 327681: {
				return panelLayouts[1];
			}
			case 327682: {
				return panelLayouts[2];
			}
			case 327683: {
				return panelLayouts[3];
			}
			case 4: {
				return panelLayouts[1];
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * Clears each slot and then the array; when cachedImages is already null nothing happens.
	 */
	public static void releaseImages() {

		if (cachedImages != null) {
			for (int i = 0; i < cachedImages.length; ++i) {
				if (cachedImages[i] != null)
					cachedImages[i] = null;
			}
			cachedImages = null;
		}
	}

}
