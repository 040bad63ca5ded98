import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布: 主循环, 状态, 地图与角色, 绘制
public class Game extends Canvas implements Runnable {

    // 状态: 0 主菜单, 1 关于, 2 帮助, 3 游戏结束, 4 游戏中, 8/9 游戏菜单, 51-58 背包
    public static byte state;
    public static byte lastState;
    public static long frameDelay = 70L;
    public static int frameCounter;
    public static boolean paused;
    private static Thread thread;
    private static boolean loaded;
    private static int menuIndex;

    // 地图与角色
    public static TileMap map;
    public static int mapId = -1;
    public static int mapType;
    public static int cameraX;
    public static int cameraY;
    public static short[] viewBounds = new short[4];
    public static short[] worldBounds = new short[4];
    public static short[] walkArea = new short[4];
    public static Player2[] players = new Player2[1];
    public static Player2 player;
    public static int currentPlayer;
    public static GameObject[] objects = new GameObject[120];
    public static int objectCount;
    public static short[] objectOrder = new short[120];
    public static int activeCount;
    public static short[] activeIndices = new short[120];
    public static int activeActorCount;
    public static short[] activeActorIds = new short[120];
    public static int triggerCount;
    public static short[] triggerIds = new short[120];
    public static Player2 triggerArg;
    public static Vector extraObjects = new Vector();
    public static Vector missiles = new Vector();
    public static Vector damageNumbers = new Vector();
    public static short[] pendingIds = new short[] {-1, -1, -1};
    public static boolean hardMode;
    public static int bestScore;

    // 职业表: classTypes 选类, classFlags 1 不播放动画, 2 实体, 4 换装绘制, 8/16 叠加层
    public static short[] classTypes;
    public static short[] classFlags;
    private static short[][][] mapActors;
    private static short[][] dropRows;

    // 动画
    public static int animationCount;
    public static AnimationData[] animations;
    public static MapData[] menuSprites;
    public static boolean prepareSprites = true;
    public static short effectImage = 0;
    public static int projectileSpriteId = 0;
    public static int cursorEntryId = 0;

    // 场景脚本与触发
    public static byte[][][] sceneScripts = new byte[0][][];
    private static short[][] sceneActors;
    private static short[] sceneIds;
    public static int sceneIndex = -1;
    public static short scriptTime;
    public static int scriptSubTime;
    public static int scriptParam = -1;
    public static int scriptPointer = -1;
    public static short activeScriptId = -1;
    public static GameObject activeTrigger;
    public static ChainTrigger activeChain;
    public static int gameFlags;
    public static int gameTimer;
    public static int firstGroupCount;
    public static short[] firstGroupIds = new short[120];
    public static int secondGroupCount;
    public static short[] secondGroupIds = new short[120];
    public static int thirdGroupCount;
    public static short[] thirdGroupIds = new short[120];

    // 界面
    public static Image damageDigits;
    public static Image healDigits;
    public static Image equipTabImage;
    public static Image itemTabImage;
    public static short[] statusLevels = new short[] {0, 50, 99, 100};
    public static String[] questTexts = new String[] {"", ""};
    public static int questIndex;
    public static boolean shortcutOpened;
    public static boolean discountActive;
    private static String messageText;
    private static int messageColor;
    private static int messageOutline;
    private static int messageTimer;
    private static int shakeTimer;
    private static int shakePower;
    private static final String[] messageKinds = new String[] {"经验", "过关奖励", "获得", "生命", "", "", "只有一件武器", "",
            "内力不足", "获得装备"};

    public Game(CMIDlet midlet) {
        this();
        midlet.setup();
    }

    public Game() {
        CMIDlet.screen = this;
        setFullScreenMode(true);
    }

    public void start() {
        if (!loaded) {
            loadResources();
        }
        Display.getDisplay(CMIDlet.midlet).setCurrent(this);
        paused = false;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void loadResources() {
        loaded = true;
        GameData.loadGameData();
        if (TestDataLoader.load()) {
            TestDataLoader.applyPatches(classTypes, classFlags);
        }
        new DigitImages();
        new MusicManager();
        damageDigits = Geometry.loadImage("shuzi5", true);
        healDigits = DigitImages.shuziImage3;
        equipTabImage = Geometry.loadImage("tab_equip", true);
        itemTabImage = Geometry.loadImage("tab_item", true);
    }

    public void hideNotify() {
        paused = true;
    }

    public void showNotify() {
        paused = false;
    }

    public void run() {
        while (CMIDlet.screen == this) {
            long t = System.currentTimeMillis();
            if (!paused) {
                InputHandler.update();
                update();
                repaint();
                serviceRepaints();
                frameCounter++;
            }
            long rest = frameDelay - (System.currentTimeMillis() - t);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
        thread = null;
    }

    protected void keyPressed(int keyCode) {
        InputHandler.lastValue |= InputHandler.keyToFlag(keyCode < 0 ? -keyCode : keyCode);
    }

    protected void keyReleased(int keyCode) {
        InputHandler.lastValue &= ~InputHandler.keyToFlag(keyCode < 0 ? -keyCode : keyCode);
    }

    public static void setState(byte s) {
        lastState = state;
        state = s;
    }

    private static void update() {
        switch (state) {
            case 0:
                if (InputHandler.isPressed(1)) {
                    menuIndex = (menuIndex + UiResources.menuLabels.length - 1) % UiResources.menuLabels.length;
                } else if (InputHandler.isPressed(2)) {
                    menuIndex = (menuIndex + 1) % UiResources.menuLabels.length;
                } else if (InputHandler.isPressed(327680)) {
                    switch (menuIndex) {
                        case 0:
                        case 1:
                            newGame(menuIndex == 1);
                            break;
                        case 2:
                        case 3:
                            setState((byte) menuIndex);
                            break;
                        default:
                            CMIDlet.midlet.destroyApp(true);
                            break;
                    }
                }
                return;
            case 1:
            case 2:
            case 3:
                if (InputHandler.isPressed(131072) || state == 3 && InputHandler.isPressed(327680)) {
                    setState((byte) 0);
                }
                return;
            case 4:
                updatePlay();
                return;
            default:
                return;
        }
    }

    public static void newGame(boolean hard) {
        hardMode = hard;
        players[0] = null;
        player = null;
        changeMap(0, -1, -1, 1, false);
        setState((byte) 4);
    }

    public static void changeMap(int id, int x, int y, int dir, boolean keep) {
        Player2 old = players[0];
        map = TileMap.loadMap(id);
        mapId = id;
    }

    private static void updatePlay() {
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (state) {
            case 0:
                g.setFont(UiResources.titleFont);
                Geometry.drawText(g, AppInfo.gameTitle, 120, 60, 17, 0xFFFF00, 0x800000);
                g.setFont(UiResources.boldFont);
                for (int i = 0; i < UiResources.menuLabels.length; i++) {
                    Geometry.drawText(g, UiResources.menuLabels[i], 120, 140 + i * 30, 17,
                            i == menuIndex ? 0xFF0000 : 0xFFFFFF, 0);
                }
                return;
            case 1:
                g.setFont(UiResources.boldFont);
                Geometry.drawText(g, AppInfo.gameTitle, 120, 100, 17, 0xFFFFFF, -1);
                Geometry.drawText(g, "v" + AppInfo.majorVersion + "." + AppInfo.minorVersion + "." + AppInfo.patchVersion,
                        120, 140, 17, 0xFFFFFF, -1);
                Geometry.drawText(g, "返回", 238, 318, 40, 0xFFFFFF, -1);
                return;
            case 2:
                g.setFont(UiResources.smallFont);
                GraphicsUtil.drawWrappedText(g, "方向键: 移动, 双击奔跑&5/确定: 攻击, 拾取&*、#: 绝招 (耗内力200)&0: 防御&左软键: 菜单&右软键: 背包/返回",
                        0, 20, 40, 200, 240, 20, 0xFFFFFF, -1);
                Geometry.drawText(g, "返回", 238, 318, 40, 0xFFFFFF, -1);
                return;
            case 3:
                g.setFont(UiResources.titleFont);
                Geometry.drawText(g, "游戏结束", 120, 140, 17, 0xFF0000, 0xFFFFFF);
                return;
            default:
                return;
        }
    }

    public static DataInputStream openStream(String name) {
        return new DataInputStream("".getClass().getResourceAsStream("/bin/" + name));
    }

    public static short toShort(byte hi, byte lo) {
        return (short) ((hi << 8) | (lo & 0xff));
    }

    public static GameObject findObject(int id) {
        return id >= 0 && id < objects.length ? objects[id] : null;
    }

    public static void registerActor(GameObject obj) {
        objects[obj.data[1]] = obj;
    }

    public static GameObject spawnObject(int id) {
        return null;
    }

    public static GameObject addObject(GameObject obj, boolean flag) {
        return obj;
    }

    public static void handleEvent(GameObject obj) {
    }

    public static int findScript(int id) {
        return -1;
    }

    public static boolean compareValue(int value, int op, int ref) {
        return false;
    }

    public static void playEffect(short[] rect, int id) {
    }

    public static void setGameFlags(int flags) {
        gameFlags = flags;
    }

    public static void shakeScreen(int power, int millis) {
        shakePower = power;
        shakeTimer = (int) (millis / frameDelay);
    }

    public static void showMessage(int kind, String text, int color, int outline) {
        messageText = messageKinds[kind] + text;
        messageColor = color;
        messageOutline = outline;
        messageTimer = 20;
    }

    public static void drawBackground(Graphics g, int n) {
        g.setColor(0x102030);
        g.fillRect(0, 0, 240, 320);
    }

    public static void drawHealthBar(Graphics g, int classId, int hp, int maxHp, boolean dead) {
    }

    public static void drawItemIcon(Graphics g, int classId, int ammo, int maxAmmo, boolean flag) {
    }

    public static boolean drawIcon(Graphics g, byte set, int idx, int x, int y) {
        return true;
    }

    public static boolean isHalted() {
        return false;
    }

    public static boolean isSuspended() {
        return false;
    }

    public static boolean isPaused() {
        return false;
    }

    public static boolean isLocked() {
        return false;
    }

    public static boolean isEffectsDisabled() {
        return false;
    }

    public static boolean isRenderDisabled() {
        return false;
    }

    public static boolean isRedrawDisabled() {
        return false;
    }

    public static boolean checkGuard0() {
        return false;
    }

    public static boolean checkGuard1() {
        return false;
    }
}
