/*
 * Checks the data files shipped under /bin/ by reading each one through the game's own loaders,
 * then asserting sizes, counts and cross-references between the tables. GameData is loaded once
 * before all tests, since most assertions read its static tables. The animation test splits an
 * offset-framed pack with records. It parses every entry twice, once whole and once a byte per
 * read, so each loader must consume exactly its record however the stream delivers it. The map
 * tests start the emulated MIDlet and pause its loop before loading maps. The last test compares
 * image sizes and parses the music files.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.Test;

// One test per shipped file under /bin/, through the loaders that read it.
public class DataFilesTest {

    @BeforeClass
    public static void loadGameData() {
        // Runs once for the class; every test reads GameData's static tables, which stay loaded
        // for the whole run.
        GameData.loadGameData();
    }

    private static DataInputStream open(String name) {
        // getResourceAsStream returns null for a missing file, so a missing file shows up as a
        // NullPointerException on the first read rather than here.
        return new DataInputStream(DataFilesTest.class.getResourceAsStream("/bin/" + name));
    }

    private static DataInputStream data(byte[] b) {
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    // a stream that hands over one byte per read, as a slow resource stream may
    private static DataInputStream trickle(byte[] b) {
        // Only the bulk read is capped at one byte per call. readFully keeps looping until it has
        // the full length, so a loader that uses it still works. A loader that expects one
        // read(buf) call to fill its buffer gets short data.
        return new DataInputStream(new ByteArrayInputStream(b) {
            public synchronized int read(byte[] buf, int off, int len) {
                return super.read(buf, off, Math.min(len, 1));
            }
        });
    }

    // int[n+1] offsets and the n records they frame
    private static byte[][] records(DataInputStream in, int n) throws Exception {
        // n records need n+1 offsets, because record i spans off[i] to off[i+1]; for example,
        // offsets {0, 4, 10} frame records of 4 and 6 bytes. The records are read back to back
        // after the whole table, so only the differences between offsets matter.
        int[] off = new int[n + 1];
        for (int i = 0; i <= n; i++) {
            off[i] = in.readInt();
        }
        byte[][] r = new byte[n][];
        for (int i = 0; i < n; i++) {
            r[i] = new byte[off[i + 1] - off[i]];
            in.readFully(r[i]);
        }
        return r;
    }

    @Test
    public void gameData() {
        short[] town = GameData.mapStats[1];
        // Index 0 of a mapStats row is the peaceful flag that the town must carry; stage 0 must
        // have 0 there.
        assertEquals("town is peaceful", 1, town[0]);
        assertEquals("stage", 0, GameData.mapStats[0][0]);
        // Indexes 1 to 4 of the town row go to Geometry.contains as its region, and point 80,704
        // must fall inside it.
        assertTrue("return scroll lands in the town", Geometry.contains(80, 704, new short[] {town[1], town[2], town[3], town[4]}));
        int[] perSlot = new int[5];
        for (int i = 0; i < GameData.itemStats.length; i++) {
            // itemStats[i][3] is the item's slot, so it must lie in 0..4, or perSlot overflows;
            // each item also needs at least 12 effect values.
            perSlot[GameData.itemStats[i][3]]++;
            assertTrue(GameData.itemEffects[i].length >= 12);
        }
        // Slot 3 is left out; each of the other four slots needs at least two items.
        for (int slot : new int[] {0, 1, 2, 4}) {
            assertTrue(perSlot[slot] >= 2);
        }
        assertTrue("ItemBox equipment drops 4/10/16, 5/11/17", GameData.itemStats.length >= 18);
        ItemInfo sword = ItemInfo.create((short) 0, (short) 0);
        assertEquals("weapon slot", 0, sword.getSlot());
        assertEquals("level requirement", 1, sword.getStat(2));
        assertTrue("attack", sword.effects[5] > 0);
        assertTrue(ItemInfo.create((short) 1, (short) 0).getStats()[1] > 0);
        assertTrue(ItemInfo.create((short) 1, (short) 1).getStats()[3] > 0);
        assertEquals("回城卷轴", GameData.consumableText[8][0]);
        for (int key = 4105; key <= 4108; key++) {
            // A key packs the type above bit 12 and the id in the low 12 bits: 4105 >> 12 = 1 and
            // 4105 & 4095 = 9, so keys 4105 to 4108 are type 1, ids 9 to 12, and getKey must
            // rebuild the same number.
            ItemInfo talisman = ItemInfo.create((short) (key >> 12), (short) (key & 4095));
            assertEquals(key, talisman.getKey());
            assertTrue(talisman.getName().endsWith("仙符"));
        }
        assertEquals(7, GameData.skillChains.length);
        assertArrayEquals(new short[] {0, 7, 8}, GameData.skillChains[0]);
        assertEquals(GameData.skillText[0][0], GameData.skillText[8][0]);
        assertEquals(100, ItemInfo.getPriceRate((byte) 0));
        // Shop 0 as loaded by loadAll must list as many entries as shopItemIds[0] holds.
        assertEquals(GameData.shopItemIds[0].length, ItemInfo.loadAll((byte) 0, (byte) 1).length);
        assertEquals(GameData.itemText[4][0], new UnitInfo(4).name);
        assertEquals(1, new UnitInfo(4).slot);
        for (int i = 0; i < 7; i++) {
            assertEquals(GameData.consumableText[i][0], new ItemRecord(i).name);
        }
        assertEquals(50, new ItemRecord(0).stats[1]);
    }

    @Test
    public void unitTestPatches() {
        assertTrue(TestDataLoader.load());
        short[] types = {0, 1, 2};
        TestDataLoader.applyPatches(types, new short[3]);
        assertArrayEquals("no patches shipped", new short[] {0, 1, 2}, types);
    }

    @Test
    public void animationPack() throws Exception {
        DataInputStream in = open("anim.bin");
        // The header holds two shorts, the entry count and then the sheet count; the entries'
        // offset table and records come first, then the sheets'.
        AnimationData[] a = new AnimationData[in.readShort()];
        int sheetCount = in.readShort();
        byte[][] entries = records(in, a.length);
        byte[][] sheets = records(in, sheetCount);
        // -1 from read() proves that nothing trails the last sheet.
        assertEquals(-1, in.read());
        // The MapData read from entry 0 is kept so its weapon looks can be checked after the loop.
        MapData hero = new MapData();
        for (int i = 0; i < a.length; i++) {
            DataInputStream d = data(entries[i]);
            // Each entry must parse both as AnimationData and as MapData, and available() of 0
            // shows that each reader stops exactly at the record's end.
            a[i] = AnimationData.load(d);
            assertEquals(0, d.available());
            d = trickle(entries[i]);
            (i == 0 ? hero : new MapData()).read(d);
            assertEquals(0, d.available());
        }
        for (byte[] sheet : sheets) {
            DataInputStream d = data(sheet);
            // A sheet record starts with the UTF name of its png; d keeps reading the header here,
            // while Animation.read gets its own stream over the same bytes.
            BufferedImage img = ImageIO.read(DataFilesTest.class.getResource("/bin/" + d.readUTF() + ".png"));
            Animation anim = Animation.read(data(sheet));
            // After the name comes a frame count, then x, y, width and height as shorts for each
            // frame; the sizes must match what Animation reports, and each rectangle must fit
            // inside the png.
            for (int f = 0, n = d.readShort(); f < n; f++) {
                int x = d.readShort();
                int y = d.readShort();
                assertEquals(anim.getFrameWidth(f), d.readShort());
                assertEquals(anim.getFrameHeight(f), d.readShort());
                assertTrue(x + anim.getFrameWidth(f) <= img.getWidth() && y + anim.getFrameHeight(f) <= img.getHeight());
            }
        }
        for (short[] row : Player2.actionFrames) {
            // The first value of each non-empty action row indexes the hero's animation set, a[0],
            // so it must stay below animCount.
            assertTrue(row.length == 0 || row[0] < a[0].animCount);
        }
        assertTrue("state 33", 31 < a[0].animCount);
        assertEquals(3, a[0].sheetCount);
        assertEquals("weapon looks", 3, hero.altSheetIds[2].length);
        for (int act : new int[] {5, 6, 7, 9, 11, 12, 13}) {
            // Each listed action must mark frame 1 with code 1 and give slot type 2 a positive
            // third value at that frame.
            assertEquals("hit frame", 1, a[0].getFrameCode(act, 1));
            assertTrue("strike box", a[0].getSlotsFor((byte) 2, act, 1)[2] > 0);
        }
        // The same range checks follow for the sets used by Enemy (a[1]), GuardActor (a[2]),
        // ItemBox (a[3]), projectiles (a[4]) and set 19.
        for (short[] row : Enemy.FRAME_TABLE) {
            assertTrue(row.length == 0 || row[0] < a[1].animCount);
        }
        for (int act : new int[] {3, 4, 5, 22}) {
            assertEquals(1, a[1].getFrameCode(act, 1));
        }
        for (short[] row : GuardActor.animTable) {
            assertTrue(row.length == 0 || row[0] < a[2].animCount);
        }
        assertEquals("crate drops on its break frame", 1, a[2].getMoveOffset(2, 1));
        assertTrue("ItemBox states 0..2", 2 < a[3].animCount);
        for (byte[] t : Projectile.templates) {
            // A projectile template's first two bytes are both animation indexes into a[4].
            assertTrue(t[0] < a[4].animCount && t[1] < a[4].animCount);
        }
        assertTrue("ChainTrigger effect 15", 15 < a[4].animCount);
        assertTrue("Player2 effects up to 33", 33 < a[19].animCount);
    }

    @Test
    public void mapsAndActors() throws Exception {
        // Maps are loaded with the game running, so the loop is paused, and the 150 ms sleep gives
        // it time to see the flag before the test touches shared state.
        GameStartTest.startMidlet();
        Game.paused = true;
        Thread.sleep(150);
        // For every map, tiles are 16 wide, mapStats indexes 3 and 4 lie inside the pixel size,
        // and the start point at indexes 5 and 6 is not solid.
        for (int m = 0; m < GameData.mapStats.length; m++) {
            TileMap map = TileMap.loadMap(m);
            short[] info = GameData.mapStats[m];
            assertEquals(16, map.getTileWidth());
            assertTrue(info[3] < map.getPixelWidth() && info[4] < map.getPixelHeight());
            assertFalse("start not solid", map.isSolidAt(info[5], info[6]));
        }
        assertEquals("the town is peaceful", 1, GameData.mapStats[1][0]);
        TileMap town = TileMap.loadMap(1);
        assertFalse("return scroll spot", town.isSolidAt(80, 704));
        assertEquals("the gate's tiles", 3, town.getLayerAtPixel((byte) 0, 160, 60));
        assertEquals("the stall's", 4, town.getLayerAtPixel((byte) 0, 40, 60));
        // Loads stage 0 with -1 for both coordinates, the same form EnemyTest.load uses.
        Game.changeMap(0, -1, -1, 1, false);
        int enemies = 0;
        for (int i = 0; i < Game.objects.length; i++) {
            GameObject o = Game.objects[i];
            if (o != null) {
                // Every object's data[1] must equal its own slot in Game.objects, and its data[6]
                // must index Game.animations.
                assertEquals(i, o.data[1]);
                assertTrue(o.data[6] < Game.animations.length);
                enemies += o instanceof Enemy ? 1 : 0;
            }
        }
        assertEquals("three enemies and a wave of two", 5, enemies);
        assertTrue(Game.objects[30] instanceof TriggerObject);
        assertTrue(Game.objects[31] instanceof TriggerActor);
        assertTrue(Game.objects[40] instanceof ChainTrigger);
        // The crate in slot 20 keeps the slot of its drop in data[21].
        assertTrue("the crate's drop is a hidden ItemBox", Game.objects[Game.objects[20].data[21]] instanceof ItemBox);
        for (int d = 0; d < 3; d++) {
            // Spawn ids 0, 1 and 2 must each build an ItemBox.
            assertTrue(Game.spawnObject(d) instanceof ItemBox);
        }
        assertEquals(0, Game.findScript(30));
        for (byte[] track : Game.sceneScripts[0]) {
            // A scene track is a run of 9-byte records, and its final byte must be 8.
            assertEquals(0, track.length % 9);
            assertEquals("last key ends the track", 8, track[track.length - 1]);
        }
        // The loop is restarted for the tests that share this JVM.
        Game.paused = false;
    }

    // the stage's 16x16 tiles made 16 wide and 8 high
    @Test
    public void nonSquareTilesAndTheirBuffer() throws Exception {
        GameStartTest.startMidlet();
        Game.paused = true;
        Thread.sleep(150);
        TileMap map = TileMap.loadMap(0);
        // tileHeight is private, so it is set to 8 through reflection; resetView then rebuilds the
        // view for the new height.
        java.lang.reflect.Field height = TileMap.class.getDeclaredField("tileHeight");
        height.setAccessible(true);
        height.setByte(map, (byte) 8);
        java.lang.reflect.Method reset = TileMap.class.getDeclaredMethod("resetView");
        reset.setAccessible(true);
        reset.invoke(map);
        java.lang.reflect.Field buffer = TileMap.class.getDeclaredField("bufferHeight");
        buffer.setAccessible(true);
        // bufferHeight is static, hence getInt(null); 320 + 2 * 8 = 336, the screen height plus
        // two rows of the new tile height.
        assertEquals("a new buffer for the new tile height alone", 320 + 2 * 8, buffer.getInt(null));
        // With 16-wide and 8-high tiles, pixel 40,116 maps to column 40/16 = 2 and row 116/8 = 14.
        map.setLayerAtTile((byte) 2, 2, 14, (byte) 1); // column 2 (x 32..47), row 14 (y 112..119)
        assertTrue(map.isSolidAt(40, 116));
        assertEquals(1, map.getLayerAtPixel((byte) 2, 40, 116));
        // The returned index is 14 * 60 + 2 = 842, a row-major index with 60 tiles to a row on
        // stage 0.
        assertEquals(14 * 60 + 2, map.setLayerAtPixel((byte) 2, 40, 116, (byte) 0));
        assertFalse(map.isSolidAt(40, 116));
        // Reloading the game's current map rebuilds the shared static buffer for 16-pixel tiles,
        // so later tests are not left with the 8-pixel one.
        TileMap.loadMap(Game.mapId); // the shared buffer back as the game's map needs it
        Game.paused = false;
    }

    @Test
    public void artAndMusic() throws Exception {
        // Each row gives a png name and its expected width and height.
        Object[][] images = {{"shuzi1", 170, 20}, {"shuzi2", 170, 20}, {"shuzi3", 120, 15}, {"shuzi4", 120, 15},
                {"shuzi5", 80, 10}, {"red", 26, 26}, {"blue", 26, 26}, {"green", 26, 26}, {"red_out", 108, 36},
                {"blue_out", 108, 36}, {"green_out", 108, 36}, {"promenu", 150, 142}, {"plussign", 22, 24},
                {"ls", 115, 21}, {"tab_equip", 38, 20}, {"tab_item", 38, 20}};
        for (Object[] i : images) {
            BufferedImage img = ImageIO.read(DataFilesTest.class.getResource("/bin/" + i[0] + ".png"));
            assertEquals(i[0] + " width", i[1], img.getWidth());
            assertEquals(i[0] + " height", i[2], img.getHeight());
        }
        for (String file : MusicManager.musicFiles) {
            if (file.endsWith(".mid")) {
                assertNotNull(MidiSystem.getSequence(DataFilesTest.class.getResourceAsStream("/bin/" + file)));
            } else {
                // Every music file that is not a .mid must begin with the byte '#'.
                assertEquals('#', open(file).read());
            }
        }
    }
}
