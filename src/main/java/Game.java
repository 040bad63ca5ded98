/*
 * Runs the game as a full-screen canvas with a fixed-rate loop on its own thread: each frame polls
 * input, advances whatever the byte state selects, then repaints and waits out the rest of
 * frameDelay. On first start, loadResources fills the animation, actor-class, per-map actor, drop
 * and scene tables from two binary resources. changeMap empties every per-map list, loads the map,
 * builds actors from that map's rows, links chain triggers, and carries the old player's stats
 * over to the new one in slot 0. During play, buildLists indexes live objects by kind, then
 * objects, scene scripts and projectiles update and the camera follows the player. paintPlay
 * temporarily groups objects by tile so that TileMap can draw them together with the map.
 */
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
    /**
     * Holds the state that was current before the last setState call; state 58 uses it to return
     * to the screen it came from.
     */
    public static byte lastState;
    /**
     * Target frame length in milliseconds. run sleeps whatever is left of it, and shakeScreen
     * converts milliseconds to frames by dividing by it.
     */
    public static long frameDelay = 70L;
    /**
     * Counts only unpaused frames; paintPlay uses its parity for the shake direction and drawIcon
     * uses it modulo 20.
     */
    public static int frameCounter;
    public static boolean paused;
    /**
     * Cleared when run exits, so start can spawn a fresh loop thread.
     */
    private static Thread thread;
    private static boolean loaded;
    /**
     * Selected main-menu entry, always kept in 0 to menuLabels.length - 1 by modular stepping.
     */
    private static int menuIndex;

    // 地图与角色
    public static TileMap map;
    /**
     * Stays -1 until the first changeMap call.
     */
    public static int mapId = -1;
    /**
     * Read from mapStats; playMusic uses it to choose between map and battle music.
     */
    public static int mapType;
    /**
     * Top-left corner of the 240x320 view in map pixels, recomputed by updateCamera.
     */
    public static int cameraX;
    public static int cameraY;
    public static short[] viewBounds = new short[4];
    public static short[] worldBounds = new short[4];
    /**
     * Filled from entries 1 to 4 of the map's mapStats row on every map change.
     */
    public static short[] walkArea = new short[4];
    public static Player2[] players = new Player2[1];
    public static Player2 player;
    public static int currentPlayer;
    /**
     * Actor slots indexed by actor id. changeMap treats slot 0 as the player, and spawnObject
     * never hands out slot 0.
     */
    public static GameObject[] objects = new GameObject[120];
    /**
     * The active* lists are rebuilt at the start of every play frame and only hold objects that
     * have flag 16 and lack flag 8192.
     */
    public static int activeEnemyCount;
    public static short[] activeEnemyIds = new short[120];
    public static int activeGuardCount;
    public static short[] activeGuardIds = new short[120];
    public static int activeActorCount;
    public static short[] activeActorIds = new short[120];
    public static int activeItemBoxCount;
    public static short[] activeItemBoxIds = new short[120];
    public static Player2 triggerArg;
    public static Vector extraObjects = new Vector();
    public static Vector missiles = new Vector();
    public static Vector damageNumbers = new Vector();
    private static Vector effects = new Vector();
    /**
     * Values of stats 28, 29 and 31 saved from the leaving player in changeMap; they stay -1 until
     * the first map change that has an old player.
     */
    public static short[] pendingIds = new short[] {-1, -1, -1};
    public static boolean hardMode;
    public static int bestScore;

    // 职业表: classTypes 选类, classFlags 1 不播放动画, 2 实体, 4 换装绘制, 8/16 叠加层
    public static short[] classTypes;
    public static short[] classFlags;
    /**
     * One table of actor rows per map id. Each row is copied and passed to the new object's init.
     */
    private static short[][][] mapActors;
    /**
     * Row templates for spawnObject, indexed by the id it is given.
     */
    private static short[][] dropRows;

    // 动画
    public static int animationCount;
    public static AnimationData[] animations;
    public static MapData[] menuSprites;
    public static boolean prepareSprites = true;
    public static short effectSpriteId = 4;
    public static int projectileSpriteId = 4;
    public static int cursorEntryId = 5;

    // 场景脚本与触发
    public static byte[][][] sceneScripts = new byte[0][][];
    /**
     * Object id driven by each track of each scene.
     */
    private static short[][] sceneActors;
    private static short[] sceneIds;
    /**
     * Scene currently set up by updateScene; -1 when none. A mismatch with scriptPointer makes
     * updateScene initialise the new scene.
     */
    public static int sceneIndex = -1;
    /**
     * Derived as scriptSubTime / 3, so script time advances one unit every three frames.
     */
    public static short scriptTime;
    public static int scriptSubTime;
    public static int scriptParam = -1;
    /**
     * Scene requested to run; -1 means idle. updateScene resets it to -1 when the scene ends.
     */
    public static int scriptPointer = -1;
    public static short activeScriptId = -1;
    public static GameObject activeTrigger;
    public static ChainTrigger activeChain;
    /**
     * Bit 2 makes updateCamera keep the view inside the active chain trigger's bounds.
     */
    public static int gameFlags;
    /**
     * Frames spent in play since the last map load.
     */
    public static int gameTimer;
    public static int enemyCount;
    /**
     * Unlike the active* lists, these three id lists include every object of their kind, whether
     * or not it is visible or removed.
     */
    public static short[] enemyIds = new short[120];
    public static int guardCount;
    public static short[] guardIds = new short[120];
    public static int enemy2Count;
    public static short[] enemy2Ids = new short[120];

    // 界面
    public static Image damageDigits;
    public static Image healDigits;
    public static Image equipTabImage;
    public static Image itemTabImage;
    public static short[] statusLevels = new short[] {0, 50, 99, 100};
    public static String[] questTexts = new String[] {"初入江湖", "出城闯荡，&击败关外的敌人，&再回城中休整。"};
    public static int questIndex;
    public static boolean shortcutOpened;
    public static boolean discountActive;
    private static String messageText;
    private static int messageColor;
    private static int messageOutline;
    /**
     * Frames left for the floating message; showMessage sets it to 20 and updatePlay counts it
     * down.
     */
    private static int messageTimer;
    private static int shakeTimer;
    /**
     * Sign alternates every frame; paintPlay shifts the view horizontally by three times this
     * value.
     */
    private static int shakePower;
    /**
     * Prefix placed before the message text, indexed by the kind passed to showMessage.
     */
    private static final String[] messageKinds = new String[] {"积分", "积分升阶", "获得", "生命", "", "", "只有一件武器", "",
            "内力不足", "获得装备"};

    /**
     * Runs the no-argument constructor first, so the canvas is already registered before
     * midlet.setup runs.
     */
    public Game(CMIDlet midlet) {
        this();
        midlet.setup();
    }

    /**
     * Registers itself as CMIDlet.screen; run keeps looping only while this canvas is still that
     * screen.
     */
    public Game() {
        CMIDlet.screen = this;
        setFullScreenMode(true);
    }

    /**
     * Resources load only once. The loop thread is created only if none is running, so repeated
     * calls only re-show the canvas and restart the music.
     */
    public void start() {
        if (!loaded) {
            loadResources();
        }
        Display.getDisplay(CMIDlet.midlet).setCurrent(this);
        paused = false;
        playMusic();
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void loadResources() {
        // Set before loading, so a failure does not cause a retry on the next start.
        loaded = true;
        GameData.loadGameData();
        new DigitImages();
        new MusicManager();
        damageDigits = Geometry.loadImage("shuzi5", true);
        healDigits = DigitImages.shuziImage3;
        equipTabImage = Geometry.loadImage("tab_equip", true);
        itemTabImage = Geometry.loadImage("tab_item", true);
        // Any exception while reading tables is printed and swallowed, which can leave later
        // tables null. Patches are applied only when TestDataLoader.load returns true.
        try {
            loadTables();
            if (TestDataLoader.load()) {
                TestDataLoader.applyPatches(classTypes, classFlags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideNotify() {
        paused = true;
    }

    public void showNotify() {
        paused = false;
    }

    /**
     * Fixed-step loop. When paused it skips input, update and paint but still sleeps, so the
     * thread stays alive until the screen is replaced.
     */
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
            // Sleeps the rest of the frame but at least 5 ms; for example, a 50 ms frame sleeps 20
            // ms and a 90 ms frame sleeps 5 ms.
            long rest = frameDelay - (System.currentTimeMillis() - t);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
        thread = null;
    }

    protected void keyPressed(int keyCode) {
        // Negative key codes are negated before mapping, so a code and its negative set the same
        // flag bit.
        InputHandler.keyFlags |= InputHandler.keyToFlag(keyCode < 0 ? -keyCode : keyCode);
    }

    protected void keyReleased(int keyCode) {
        InputHandler.keyFlags &= ~InputHandler.keyToFlag(keyCode < 0 ? -keyCode : keyCode);
    }

    /**
     * Entering an inventory state runs that panel's setup. State 58 is a one-shot action that
     * performs a weapon upgrade and does not remain current.
     */
    public static void setState(byte s) {
        lastState = state;
        state = s;
        switch (s) {
            case 51:
                InventoryMenu.resetPanel();
                return;
            case 52:
                InventoryMenu.loadImages();
                return;
            case 53:
                InventoryMenu.resetEquipMenu();
                return;
            case 54:
                InventoryMenu.resetList();
                return;
            case 56:
                InventoryMenu.onEnter();
                return;
            case 58:
                // 武器突破 (强化页在 9/19/29/39 级进入): 同一级仙符与加成, 换新外观, 回到菜单
                int tier = player.stats[32] / 10;
                player.discardItem(4105 + tier, tier + 1);
                player.stats[8] += 3 + tier;
                player.setPoseEntry(2, Math.min(3, ++player.stats[32] / 10), 0);
                MenuScreen.upgradeAttempted = true;
                // Goes back to the state that was current before 58, then pretends that play mode
                // came before it.
                state = lastState;
                lastState = 4;
                return;
            default:
                return;
        }
    }

    private static void update() {
        switch (state) {
            case 0:
                if (InputHandler.isPressed(1)) {
                    // Adding length - 1 before taking the modulus keeps the index non-negative;
                    // with five labels, moving back from 0 gives 4.
                    menuIndex = (menuIndex + UiResources.menuLabels.length - 1) % UiResources.menuLabels.length;
                } else if (InputHandler.isPressed(2)) {
                    menuIndex = (menuIndex + 1) % UiResources.menuLabels.length;
                } else if (InputHandler.isPressed(327680)) {
                    // Entries 0 and 1 start a normal or hard game, entries 2 and 3 map to states 1
                    // and 2, and any later entry exits.
                    switch (menuIndex) {
                        case 0:
                        case 1:
                            newGame(menuIndex == 1);
                            break;
                        case 2:
                        case 3:
                            setState((byte) (menuIndex - 1));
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
                // About and help return on key flag 131072; game over also accepts 327680.
                if (InputHandler.isPressed(131072) || state == 3 && InputHandler.isPressed(327680)) {
                    setState((byte) 0);
                    playMusic();
                }
                return;
            case 4:
                updatePlay();
                return;
            case 8:
            case 9:
                MenuScreen.updateCurrent();
                return;
            case 51:
                InventoryMenu.updateCategories();
                return;
            case 52:
                InventoryMenu.updateUseMenu();
                return;
            case 53:
                InventoryMenu.updateEquipMenu();
                return;
            case 54:
                InventoryMenu.updateList();
                return;
            case 56:
                InventoryMenu.updateSlotGrid();
                return;
            default:
                return;
        }
    }

    public static void newGame(boolean hard) {
        hardMode = hard;
        // Clearing the player means changeMap has no old player to copy from, so the new game
        // starts with fresh stats at map 0's default spawn.
        players[0] = null;
        player = null;
        changeMap(0, -1, -1, 1, false);
    }

    /**
     * anim.bin begins with two shorts, the record count and the sheet count. Then (count + 1) * 4
     * bytes are skipped, and count AnimationData records follow. actors.bin holds class pairs,
     * per-map rows, drop rows, and scenes made of tracks with byte scripts.
     */
    private static void loadTables() throws Exception {
        DataInputStream in = openStream("anim.bin");
        short count = in.readShort();
        animationCount = in.readShort();
        in.skip((count + 1) * 4);
        animations = new AnimationData[count];
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            animations[i] = AnimationData.load(in);
            ids[i] = i;
        }
        in.close();
        Animation[] sheets = new Animation[animationCount];
        // Reads the same file a second time through its path and fills the shared sheet array that
        // both loaders are then given.
        menuSprites = MapData.loadAll("/bin/anim.bin", ids, new MapData[count], sheets);
        AnimationData.setSheets(sheets);
        MapData.setSheets(sheets);
        TileMap.tileImages = new Animation[animationCount];
        in = openStream("actors.bin");
        classTypes = new short[in.readShort()];
        classFlags = new short[classTypes.length];
        for (int i = 0; i < classTypes.length; i++) {
            classTypes[i] = in.readShort();
            classFlags[i] = in.readShort();
        }
        mapActors = new short[in.readByte()][][];
        for (int m = 0; m < mapActors.length; m++) {
            mapActors[m] = readRows(in);
        }
        dropRows = readRows(in);
        // The count variable is reused here for the number of scenes.
        count = in.readByte();
        sceneIds = new short[count];
        sceneActors = new short[count][];
        sceneScripts = new byte[count][][];
        for (int i = 0; i < count; i++) {
            sceneIds[i] = in.readShort();
            sceneActors[i] = new short[in.readByte()];
            sceneScripts[i] = new byte[sceneActors[i].length][];
            for (int t = 0; t < sceneActors[i].length; t++) {
                sceneActors[i][t] = in.readShort();
                sceneScripts[i][t] = new byte[in.readShort()];
                in.readFully(sceneScripts[i][t]);
            }
        }
        in.close();
    }

    /**
     * Layout: a byte row count, then for each row a byte length followed by that many shorts.
     */
    private static short[][] readRows(DataInputStream in) throws Exception {
        short[][] rows = new short[in.readByte()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[in.readByte()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = in.readShort();
            }
        }
        return rows;
    }

    /**
     * Class codes 0 to 7 select a concrete type and any other code builds a ChainTrigger. The row
     * is copied so that init cannot change the shared table, and scriptIndex -1 marks the object
     * as free of scene control.
     */
    private static GameObject createActor(short[] row) {
        GameObject obj;
        switch (classTypes[row[0]]) {
            case 0:
                obj = new Player2();
                break;
            case 1:
                obj = new Enemy();
                break;
            case 2:
                obj = new Enemy2();
                break;
            case 3:
                obj = new GuardActor();
                break;
            case 4:
                obj = new Hazard();
                break;
            case 5:
                obj = new ItemBox();
                break;
            case 6:
                obj = new TriggerObject();
                break;
            case 7:
                obj = new TriggerActor();
                break;
            default:
                obj = new ChainTrigger();
                break;
        }
        short[] data = new short[row.length];
        System.arraycopy(row, 0, data, 0, row.length);
        obj.init(data);
        obj.scriptIndex = -1;
        return obj;
    }

    public static void changeMap(int id, int x, int y, int dir, boolean keep) {
        // Captured before the slots are cleared, because the new player needs the old one's stats
        // and tables.
        Player2 old = players[0];
        if (old != null) {
            pendingIds[0] = old.stats[28];
            pendingIds[1] = old.stats[29];
            pendingIds[2] = old.stats[31];
        }
        for (int i = 0; i < objects.length; i++) {
            objects[i] = null;
        }
        extraObjects.removeAllElements();
        missiles.removeAllElements();
        damageNumbers.removeAllElements();
        effects.removeAllElements();
        Projectile.destroyAll();
        activeTrigger = null;
        activeChain = null;
        sceneIndex = -1;
        gameTimer = 0;
        TriggerActor.triggerState = 0;
        map = TileMap.loadMap(id);
        mapId = id;
        short[] info = GameData.mapStats[id];
        mapType = info[0];
        walkArea = new short[] {info[1], info[2], info[3], info[4]};
        worldBounds = new short[] {0, 0, (short) map.getPixelWidth(), (short) map.getPixelHeight()};
        // The returned objects are not stored here; the player lookup below expects slot 0 to be
        // filled once all rows are built.
        for (int i = 0; i < mapActors[id].length; i++) {
            createActor(mapActors[id][i]);
        }
        // Chain targets are linked only after every actor exists. Entries from index 22 on in a
        // chain's data are object ids.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof ChainTrigger) {
                for (int k = 22; k < objects[i].data.length; k++) {
                    ((ChainTrigger) objects[i]).addTarget(objects[objects[i].data[k]]);
                }
            }
        }
        player = players[0] = (Player2) objects[0];
        triggerArg = player;
        // A negative coordinate means the map's default spawn from mapStats entries 5 and 6.
        player.data[8] = (short) (x < 0 ? info[5] : x);
        player.data[9] = (short) (y < 0 ? info[6] : y);
        player.data[15] = player.data[16] = (short) dir;
        player.actionNew = player.facingNew = (short) dir;
        // The inventory, playerStats and poseTable references are handed over, so the old and new
        // player share those objects.
        if (old != null) {
            System.arraycopy(old.stats, 0, player.stats, 0, player.stats.length);
            player.inventory = old.inventory;
            player.playerStats = old.playerStats;
            player.poseTable = old.poseTable;
            player.copyFrom(old);
        }
        // The camera must be computed before the full view refresh, and the state must be 4 before
        // playMusic so that map or battle music is chosen.
        updateCamera();
        map.updateView(cameraX, cameraY, true);
        setState((byte) 4);
        playMusic();
    }

    private static void updateCamera() {
        // Places the player 120 px from the left, which is half the view width, then clamps. For
        // example, with a 480 px map and the player at x 400, min(280, 240) gives 240.
        cameraX = Math.max(0, Math.min(player.data[8] - 120, map.getPixelWidth() - 240));
        // A chain trigger that has been marked removed stops constraining the camera.
        if (activeChain != null && activeChain.hasFlag(8192)) {
            activeChain = null;
        }
        if (activeChain != null && (gameFlags & 2) != 0) {
            short[] b = activeChain.getBounds();
            cameraX = Math.max(b[0], Math.min(cameraX, b[2] - 240));
        }
        // Places the player 200 px below the top of the view rather than centring them, clamped to
        // the map height minus 320.
        cameraY = Math.max(0, Math.min(player.data[9] - 200, map.getPixelHeight() - 320));
        viewBounds[0] = (short) cameraX;
        viewBounds[1] = (short) cameraY;
        viewBounds[2] = (short) (cameraX + 240);
        viewBounds[3] = (short) (cameraY + 320);
    }

    private static void buildLists() {
        activeEnemyCount = activeGuardCount = activeActorCount = activeItemBoxCount = 0;
        enemyCount = guardCount = enemy2Count = 0;
        for (short i = 0; i < objects.length; i++) {
            GameObject o = objects[i];
            if (o == null) {
                continue;
            }
            // Enemy2 objects go only into the full list, and ItemBox objects only into the active
            // list.
            if (o instanceof Enemy) {
                enemyIds[enemyCount++] = i;
            } else if (o instanceof GuardActor) {
                guardIds[guardCount++] = i;
            } else if (o instanceof Enemy2) {
                enemy2Ids[enemy2Count++] = i;
            }
            if (!o.hasFlag(16) || o.hasFlag(8192)) {
                continue;
            }
            if (o instanceof Enemy) {
                activeEnemyIds[activeEnemyCount++] = i;
                activeActorIds[activeActorCount++] = i;
            } else if (o instanceof GuardActor) {
                activeGuardIds[activeGuardCount++] = i;
                activeActorIds[activeActorCount++] = i;
            } else if (o instanceof ItemBox) {
                activeItemBoxIds[activeItemBoxCount++] = i;
            }
        }
    }

    private static void updatePlay() {
        // Opening the menu or the inventory returns at once, so the world does not advance on that
        // frame.
        if (InputHandler.isPressed(0x10000)) {
            MenuScreen.openPage(0);
            setState((byte) 8);
            return;
        }
        if (InputHandler.isPressed(0x20000)) {
            setState((byte) 51);
            return;
        }
        gameTimer++;
        buildLists();
        TileMap m = map;
        // Stops early if an object's update switched maps, since objects now belongs to the new
        // map.
        for (int i = 0; i < objects.length && map == m; i++) {
            GameObject o = objects[i];
            // Chain triggers are activated on every frame the player's position lies inside their
            // bounds.
            if (o instanceof ChainTrigger && Geometry.contains(player.data[8], player.data[9], o.getBounds())) {
                ((ChainTrigger) o).activate();
            }
            // Objects update only when flag 8 is set, flag 8192 is clear, no scene script controls
            // them, and checkEvent returns false.
            if (o != null && o.hasFlag(8) && !o.hasFlag(8192) && o.scriptIndex < 0 && !o.checkEvent()) {
                o.updateAnimation();
                o.updateState();
            }
        }
        if (map != m) {
            return;
        }
        updateScene();
        Projectile.updateAll();
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        // The player being marked removed, or triggerState -1, means game over. triggerState 1
        // switches between maps 0 and 1, but only once no missiles remain.
        if (player.hasFlag(8192) || TriggerActor.triggerState == -1) {
            setState((byte) 3);
            playMusic();
        } else if (TriggerActor.triggerState == 1 && missiles.isEmpty()) {
            changeMap(mapId == 0 ? 1 : 0, -1, -1, 1, false);
            return;
        }
        // The map view is refreshed only when the camera actually moved.
        int cx = cameraX;
        int cy = cameraY;
        updateCamera();
        if (cx != cameraX || cy != cameraY) {
            map.updateView(cameraX, cameraY, false);
        }
    }

    private static void playMusic() {
        // Stops every loaded track first and ignores player errors, so only one tune plays at a
        // time.
        for (int i = 0; i < MusicManager.musicPlayers.length; i++) {
            try {
                if (MusicManager.musicPlayers[i] != null) {
                    MusicManager.musicPlayers[i].stop();
                }
            } catch (Exception e) {
            }
        }
        // In play, map types 1, 2 and 8 to 11 use map.mid and the rest use battle.mid; every other
        // state uses menu.mid.
        String name = state == 4 ? (mapType == 1 || mapType == 2 || mapType >= 8 && mapType <= 11 ? "map.mid" : "battle.mid") : "menu.mid";
        for (int i = 0; i < MusicManager.musicFiles.length; i++) {
            if (MusicManager.musicFiles[i].equals(name) && MusicManager.musicPlayers[i] != null) {
                try {
                    MusicManager.musicPlayers[i].setLoopCount(-1);
                    MusicManager.musicPlayers[i].start();
                } catch (Exception e) {
                }
            }
        }
    }

    // 按所在格分组, 交给 TileMap 按行深度绘制
    private static void paintPlay(Graphics g) {
        // Layer 1 of the map serves as scratch space: -1 marks a free cell, and -(g + 2) marks
        // group g, with up to five object ids per group in tileSpriteIds[g * 5 ...]. For example,
        // the first object on a free cell makes group 0 and writes -2 there, and a second object
        // on that cell joins group 0.
        int shake = shakeTimer > 0 ? (frameCounter % 2 == 0 ? shakePower * 3 : -shakePower * 3) : 0;
        byte groups = 0;
        for (int i = 0; i < objects.length && groups < 121; i++) {
            GameObject o = objects[i];
            if (o == null || !o.hasFlag(16) || o.hasFlag(8192) || o.data[6] < 0) {
                continue;
            }
            int v = map.getLayerAtPixel((byte) 1, o.data[8], o.data[9]);
            if (v == -1) {
                map.setLayerAtPixel((byte) 1, o.data[8], o.data[9], (byte) -(groups + 2));
                TileMap.tileSpriteCounts[groups] = 0;
                v = -(groups++ + 2);
            }
            int gi = -v - 2;
            // Cells whose value is neither -1 nor a group marker, and groups that already hold
            // five objects, leave the object out of the grouped drawing.
            if (v < -1 && TileMap.tileSpriteCounts[gi] < 5) {
                TileMap.tileSpriteIds[gi * 5 + TileMap.tileSpriteCounts[gi]++] = (short) i;
            }
        }
        map.render(g, cameraX - shake, cameraY);
        // Restores every marked cell to -1 and zeroes the group counts, so the next frame starts
        // again from free cells.
        for (int i = 0; i < objects.length; i++) {
            GameObject o = objects[i];
            if (o != null && o.data[6] >= 0 && map.getLayerAtPixel((byte) 1, o.data[8], o.data[9]) < -1) {
                map.setLayerAtPixel((byte) 1, o.data[8], o.data[9], (byte) -1);
            }
        }
        for (int i = 0; i < groups; i++) {
            TileMap.tileSpriteCounts[i] = 0;
        }
        // Walks the list backwards so that removing an element does not skip the next one.
        // Missiles and damage numbers are dropped when their call returns false; effects are
        // dropped when it returns true.
        for (int i = missiles.size() - 1; i >= 0; i--) {
            if (!((Missile) missiles.elementAt(i)).drawAndStep(g)) {
                missiles.removeElementAt(i);
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (((SpriteEffect) effects.elementAt(i)).draw(g, 0, 0, 100)) {
                effects.removeElementAt(i);
            }
        }
        for (int i = damageNumbers.size() - 1; i >= 0; i--) {
            if (!((DamageNumber) damageNumbers.elementAt(i)).drawAndAdvance(g)) {
                damageNumbers.removeElementAt(i);
            }
        }
        // Resets the clip to the whole screen before the HUD is drawn.
        g.setClip(0, 0, 240, 320);
        // Red bar for stats 4 over 5, blue bar for stats 6 over 7, and the level from stats 0 in
        // the top-right corner.
        drawBar(g, 4, 4, player.stats[4], player.stats[5], 0xFF0000);
        drawBar(g, 4, 16, player.stats[6], player.stats[7], 0x0000FF);
        g.setFont(UiResources.smallFont);
        Geometry.drawText(g, "Lv" + player.stats[0], 236, 4, 24, 0xFFFFFF, 0);
        if (messageTimer > 0) {
            MenuUi.drawFrame(g, 4);
            // The message floats 62 px above the player's position on screen.
            Geometry.drawText(g, messageText, player.data[8] - cameraX, player.data[9] - cameraY - 62, 17, messageColor,
                    messageOutline);
        }
    }

    /**
     * The fill is proportional to a 100 px width; for example, 30 out of 120 fills 25 px. A max of
     * 0 or less draws an empty bar.
     */
    private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x404040);
        g.fillRect(x, y, 100, 8);
        g.setColor(color);
        g.fillRect(x, y, max > 0 ? value * 100 / max : 0, 8);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, 100, 8);
    }

    /**
     * Clears to black every frame. The inventory states draw the play scene first and their panel
     * on top of it.
     */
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
                GraphicsUtil.drawWrappedText(g, "方向键: 移动, 双击奔跑&5/确定: 攻击, 拾取&*、#: 绝招 (耗内力200)&0: 按住前冲, 撞击敌人&左软键: 菜单&右软键: 背包/返回",
                        0, 20, 40, 200, 240, 20, 0xFFFFFF, -1);
                Geometry.drawText(g, "返回", 238, 318, 40, 0xFFFFFF, -1);
                return;
            case 4:
                paintPlay(g);
                return;
            case 8:
            case 9:
                MenuScreen.drawScreen(g);
                return;
            case 51:
                paintPlay(g);
                InventoryMenu.drawTabs(g);
                return;
            case 52:
                paintPlay(g);
                InventoryMenu.drawPopup(g);
                return;
            case 53:
                paintPlay(g);
                InventoryMenu.drawEquipMenu(g);
                return;
            case 54:
                paintPlay(g);
                InventoryMenu.drawList(g);
                return;
            case 56:
                paintPlay(g);
                InventoryMenu.drawSlotGrid(g);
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
        return new DataInputStream(Game.class.getResourceAsStream("/bin/" + name));
    }

    /**
     * Combines two bytes big-endian and masks the low byte to stop sign extension; hi 1 and lo
     * (byte) 0x80 give 384.
     */
    public static short toShort(byte hi, byte lo) {
        return (short) ((hi << 8) | (lo & 0xff));
    }

    public static GameObject findObject(int id) {
        // Any id outside 0 to 119 yields null instead of throwing.
        return id >= 0 && id < objects.length ? objects[id] : null;
    }

    public static void registerActor(GameObject obj) {
        // Places the object at the slot named by data[1], replacing whatever was there.
        objects[obj.data[1]] = obj;
    }

    // 掉落物: 按模板新建一个 ItemBox, 放在空位上
    public static GameObject spawnObject(int id) {
        // Searches downward from slot 119 and stops before slot 0. It returns null for an unknown
        // id or when slots 1 to 119 are all taken; writing the slot into row[1] makes the actor's
        // id match its slot.
        if (id < 0 || id >= dropRows.length) {
            return null;
        }
        short slot = (short) objects.length;
        while (--slot > 0 && objects[slot] != null) {
        }
        if (slot == 0) {
            return null;
        }
        short[] row = new short[dropRows[id].length];
        System.arraycopy(dropRows[id], 0, row, 0, row.length);
        row[1] = slot;
        return createActor(row);
    }

    public static GameObject addObject(GameObject obj, boolean flag) {
        // Clears the removed flag 8192 and then calls setBlockFlags; the same object is returned.
        obj.clearFlag(8192);
        obj.setBlockFlags();
        return obj;
    }

    // 事件: {种类, 参数...}; 0 门 (地图, x, y, 方向), 1 商店 (是否打折), 2 提示 (文字)
    private static final short[][] events = new short[][] {{0, 0, -1, -1, 1}, {0, 1, 80, 704, 1}, {1, 0}, {1, 1},
            {2, 0}};
    private static final String[] eventTexts = new String[] {"前方有敌人, 小心!"};

    public static void handleEvent(GameObject obj) {
        // The event is chosen by the object's data[5], and nothing happens unless the player
        // stands inside the object's bounds.
        short[] e = events[obj.data[5]];
        if (!Geometry.contains(player.data[8], player.data[9], obj.getBounds())) {
            return;
        }
        // Hint events fire on contact alone, while doors and shops also need key flag 0x40000.
        if (e[0] == 2) {
            showMessage(4, eventTexts[e[1]], 0xFFFFFF, 0);
            obj.finished = true;
        } else if (InputHandler.isPressed(0x40000)) {
            if (e[0] == 0) {
                obj.finished = true;
                // For example, {0, 1, 80, 704, 1} sends the player to map 1 at (80, 704) facing 1,
                // and {0, 0, -1, -1, 1} sends them to map 0's default spawn.
                changeMap(e[1], e[2], e[3], e[4], false);
            } else {
                // A shop opens menu page 11 in state 8; its second entry being 1 turns on the
                // discount.
                discountActive = e[1] == 1;
                shortcutOpened = true;
                MenuScreen.openPage(11);
                setState((byte) 8);
            }
        }
    }

    public static int findScript(int id) {
        // Linear search over sceneIds that returns the scene index, or -1 when no scene has that
        // id.
        for (int i = 0; i < sceneIds.length; i++) {
            if (sceneIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // 场景: 触发后按 scriptTime 驱动各轨道的角色, 全部走完后结束
    private static void updateScene() {
        // Runs only while a trigger is active and a scene is requested.
        if (activeTrigger == null || scriptPointer < 0) {
            return;
        }
        if (sceneIndex != scriptPointer) {
            sceneIndex = scriptPointer;
            scriptTime = 0;
            scriptSubTime = 0;
            // Each track's actor records its track number as scriptIndex and restarts its
            // animation frame.
            for (int t = 0; t < sceneActors[sceneIndex].length; t++) {
                GameObject o = objects[sceneActors[sceneIndex][t]];
                o.scriptIndex = t;
                o.frameIndex = 0;
            }
        }
        boolean running = false;
        for (int t = 0; t < sceneActors[sceneIndex].length; t++) {
            GameObject o = objects[sceneActors[sceneIndex][t]];
            if (o.scriptIndex >= 0) {
                byte[] s = sceneScripts[sceneIndex][t];
                // A track runs while scriptTime is at most its end time. With an end time of 10,
                // the actor is released on the frame whose subtime is 33, after 33 frames of
                // script.
                if (scriptTime > toShort(s[s.length - 9], s[s.length - 8])) {
                    o.scriptIndex = -1;
                } else {
                    o.updateScript();
                    o.updateAnimation();
                    running = true;
                }
            }
        }
        scriptSubTime++;
        scriptTime = (short) (scriptSubTime / 3);
        // Once no track is running, the trigger is marked removed, stops updating and drawing, and
        // the scene slots reset to idle.
        if (!running) {
            activeTrigger.scriptIndex = -1;
            activeTrigger.setFlag(8192);
            activeTrigger.clearFlag(8);
            activeTrigger.clearFlag(16);
            activeTrigger = null;
            scriptPointer = -1;
            sceneIndex = -1;
        }
    }

    // op: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=
    public static boolean compareValue(int value, int op, int ref) {
        // Any op code above 4 is treated as >=.
        switch (op) {
            case 0:
                return value == ref;
            case 1:
                return value != ref;
            case 2:
                return value < ref;
            case 3:
                return value <= ref;
            case 4:
                return value > ref;
            default:
                return value >= ref;
        }
    }

    public static void playEffect(short[] rect, int id) {
        // The effect is centred horizontally on rect and anchored at its bottom edge.
        effects.addElement(new SpriteEffect(effectSpriteId, (short) id, (rect[0] + rect[2]) >> 1, rect[3], 0, 0, true, 1, 100));
    }

    public static void setGameFlags(int flags) {
        // Replaces every flag bit at once rather than setting individual bits.
        gameFlags = flags;
    }

    public static void shakeScreen(int power, int millis) {
        shakePower = power;
        // Converts milliseconds to whole frames; 700 ms at 70 ms per frame gives 10, and anything
        // under one frame gives 0, so there is no shake.
        shakeTimer = (int) (millis / frameDelay);
    }

    public static void showMessage(int kind, String text, int color, int outline) {
        messageText = messageKinds[kind] + text;
        messageColor = color;
        messageOutline = outline;
        // 20 frames, which is about 1.4 s at the default frame delay.
        messageTimer = 20;
        MenuUi.frameHalfHeight = 8;
    }

    public static void drawBackground(Graphics g, int n) {
        g.setColor(0x102030);
        g.fillRect(0, 0, 240, 320);
    }

    // 被击中的敌人与首领的血条, 画在右上角
    public static void drawHealthBar(Graphics g, int classId, int hp, int maxHp, boolean dead) {
        // A 100 px bar starting at x 136, so it ends 4 px from the right edge. A dead target shows
        // an empty bar.
        drawBar(g, 136, 4, dead ? 0 : hp, maxHp, 0xFF8000);
    }

    // 手持道具与剩余次数
    public static void drawItemIcon(Graphics g, int classId, int ammo, int maxAmmo, boolean flag) {
        g.setColor(0xC0C000);
        g.fillRect(4, 28, 16, 16);
        // Shows the remaining uses as ammo/max to the right of a 16 px square.
        Geometry.drawText(g, ammo + "/" + maxAmmo, 24, 30, 20, 0xFFFFFF, 0);
    }

    // 角色头上的提示标记; 画完返回 true
    public static boolean drawIcon(Graphics g, byte set, int idx, int x, int y) {
        // Yellow when idx is negative and cyan otherwise, drawn as a triangle pointing down at (x,
        // y). The return value is true on one frame out of every 20.
        g.setColor(idx < 0 ? 0xFFFF00 : 0x00FFFF);
        g.fillTriangle(x - 4, y - 6, x + 4, y - 6, x, y);
        return frameCounter % 20 == 0;
    }

    /**
     * This check and the ones after it each return false unconditionally.
     */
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
