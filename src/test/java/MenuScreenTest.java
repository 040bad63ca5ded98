/*
 * Drives the game menu's pages on data from gameData.bin, with a fresh hero for each test. press
 * sets a key mask, runs one MenuScreen.updateCurrent and releases, so each press is a single new
 * press. The emulator is started only for Image and Graphics, and the game loop stays paused for
 * the whole class. The tests cover training, equipping, using items, the level check on equipment,
 * selling, buying, drawing, and weapon enhancement with talismans.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// 游戏菜单 (MenuScreen) 的各页, 用 gameData.bin 的数据, 按键直接交给 MenuScreen.updateCurrent
public class MenuScreenTest {

    /**
     * Key masks as InputHandler reports them.
     */
    static final int DOWN = 2, RIGHT = 8, OK = 0x40000, BACK = 0x20000;
    Player2 hero;

    @BeforeClass
    public static void loadData() throws Exception {
        GameStartTest.startMidlet(); // Image 与 Graphics 要 MicroEmulator
        Game.paused = true; // GameStartTest 的游戏循环若还在跑, 别让它抢按键
        Thread.sleep(150);
        GameData.loadGameData();
    }

    @AfterClass
    public static void resume() {
        Game.paused = false;
    }

    @Before
    public void newHero() {
        InputHandler.reset();
        hero = new Player2();
        // A 25-entry row with HP 200 and attack 10; row[6] is -1.
        short[] row = new short[25];
        row[6] = -1;
        row[21] = 200;
        row[22] = 10;
        hero.init(row);
        Game.players[0] = Game.player = hero;
        // Entering state 8 from play state 4 opens the menu; the static tab and page are reset so
        // no test inherits another's place.
        Game.setState((byte) 4);
        Game.setState((byte) 8);
        MenuScreen.tabIndex = 0;
        MenuScreen.openPage(0);
    }

    static void press(int mask) {
        InputHandler.keyFlags = mask;
        InputHandler.update();
        MenuScreen.updateCurrent();
        // Releasing after each update makes every press a new one.
        InputHandler.keyFlags = 0;
        InputHandler.update();
    }

    ItemInfo give(int type, int id, int count) {
        ItemInfo item = ItemInfo.create((short) type, (short) id);
        for (int i = 0; i < count; i++) {
            // Type 0 is equipment and goes through addEquip; any other type goes to the bag, count
            // times with the same instance.
            if (type == 0) {
                hero.addEquip(item);
            } else {
                hero.addItem(item);
            }
        }
        return item;
    }

    @Test
    public void trainEquipUseAndBackToPlay() {
        hero.stats[14] = 1;
        press(OK);
        assertEquals("人物属性", 1, MenuScreen.screenState);
        press(OK);
        assertEquals(0, hero.stats[14]);
        // Here one point raises max HP from 200 to 220.
        assertEquals(220, hero.stats[5]);
        press(OK);
        assertEquals("no free points: back to the tabs", 0, MenuScreen.screenState);

        give(0, 1, 1); // 青铜甲, 防御+3
        press(DOWN);
        press(OK);
        press(OK);
        press(DOWN);
        press(OK);
        assertEquals(1, hero.stats[28]);
        // stats[28] goes from -1 to 1 and defence from 0 to 3.
        assertEquals(3, hero.stats[9]);
        assertTrue("青铜剑 gives attack +5", ItemInfo.create((short) 0, (short) 0).getDescription().startsWith("攻击+ 5"));
        press(BACK);

        give(1, 0, 1); // 小还丹, 生命+50
        hero.stats[4] = 100;
        press(DOWN);
        press(OK);
        press(OK);
        press(OK);
        assertEquals(150, hero.stats[4]);
        // Bag keys are type << 12 plus id, so 1 << 12 + 0 = 4096; the key is gone once its only
        // piece is used.
        assertNull(hero.bagItems.get("4096"));
        press(BACK);
        press(BACK);
        assertEquals(4, Game.state);
    }

    @Test
    public void equipmentAboveTheLevelIsRefused() {
        give(0, 7, 1); // 精铁甲, 6 级
        MenuScreen.openPage(2);
        press(OK);
        press(DOWN);
        press(OK);
        assertTrue(MenuScreen.confirmShowing);
        // The refused armour leaves stats[28] at -1 and defence at 0.
        assertEquals(-1, hero.stats[28]);
        assertEquals(0, hero.stats[9]);
        press(OK);
        assertFalse(MenuScreen.confirmShowing);
        press(BACK);
    }

    @Test
    public void sellingPaysHalfThePricePerPiece() {
        ItemInfo boots = give(0, 2, 3); // 青铜靴 150
        MenuScreen.openPage(3);
        press(RIGHT);
        press(OK);
        press(RIGHT);
        press(OK);
        // Two of three boots priced 150 sell for 75 each, 150 in all, which leaves one pair.
        assertEquals(150, hero.stats[13]);
        assertEquals(1, boots.attrs[2]);

        // GameData is static and shared, so the zeroed price is restored in finally.
        short price = GameData.consumableStats[9][1];
        GameData.consumableStats[9][1] = 0;
        try {
            give(1, 9, 1); // 一级仙符, 没有价钱就卖不掉
            MenuScreen.openPage(3);
            press(RIGHT);
            press(RIGHT);
            press(OK);
            press(OK);
            assertEquals(150, hero.stats[13]);
            assertEquals(1, hero.getTalismanCount(0));
        } finally {
            GameData.consumableStats[9][1] = price;
        }
    }

    @Test
    public void buyingCostsPriceTimesQuantityAndNeedsTheGold() {
        hero.stats[13] = 100;
        MenuScreen.openPage(11);
        press(RIGHT); // 道具, 第一行小还丹 20
        press(OK);
        press(RIGHT);
        press(OK);
        // Two potions at 20 cost 40, leaving 60 gold.
        assertEquals(60, hero.stats[13]);
        assertEquals(2, ((ItemInfo) hero.bagItems.get("4096")).attrs[2]);
        press(OK);

        press(OK);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(OK);
        // Four at 20 is 80, more than the 60 held, so gold and count stay unchanged.
        assertEquals("80 > 60: not enough gold", 60, hero.stats[13]);
        assertEquals(2, ((ItemInfo) hero.bagItems.get("4096")).attrs[2]);
    }

    // 画面: 没有图标的商店行, 比一个字还窄的折行, 跟着主角的消息框
    @Test(timeout = 5000)
    public void drawingIconlessShopRowsNarrowTextAndTheMessageFrame() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        short[] icons = new short[GameData.itemStats.length];
        // Every item's icon is set to -1 to draw rows without icons; finally restores them even if
        // drawing throws.
        for (int i = 0; i < icons.length; i++) {
            icons[i] = GameData.itemStats[i][0];
            GameData.itemStats[i][0] = -1;
        }
        MenuScreen.cursor = null;
        try {
            MenuScreen.openPage(11);
            MenuScreen.drawScreen(g);
        } finally {
            for (int i = 0; i < icons.length; i++) {
                GameData.itemStats[i][0] = icons[i];
            }
        }
        int line = g.getFont().getHeight() + 1;
        // A width of 1 forces one character per line, so two characters return two line heights.
        assertEquals("one character a line", 2 * line, GraphicsUtil.drawWrappedText(g, "宽宽", 0, 0, 0, 1, 320, 20, 0, -1));
        MenuUi.drawFrame(g, 4);
        assertArrayEquals("the top panel keeps its place", new int[] {-1, 0, 0, 240, 58}, MenuUi.getFrameLayout(327681)[0]);
    }

    @Test
    public void enhanceTakesTalismansUpToThePlayerLevel() {
        give(1, 9, 3);
        MenuScreen.openPage(4);
        press(OK);
        // Each talisman raises weapon level stats[32] by one while it stays within player level
        // stats[0]; level 1 brings attack from 10 to 13.
        assertEquals(1, hero.stats[32]);
        assertEquals(13, hero.stats[8]);
        assertEquals(2, hero.getTalismanCount(0));
        press(OK);
        press(OK);
        assertEquals("weapon level reached the player level", 1, hero.stats[32]);
        press(OK);

        // Raising the player level to 2 allows one more step.
        hero.stats[0] = 2;
        MenuScreen.openPage(4);
        press(OK);
        assertEquals(2, hero.stats[32]);
        press(OK);
    }

    @Test
    public void enhanceBreaksThroughAtNine() {
        hero.stats[0] = 20;
        hero.stats[32] = 9;
        give(1, 9, 1);
        MenuScreen.openPage(4);
        press(OK);
        // At level 9, one talisman reaches 10 with attack 13 and uses the only talisman; the game
        // stays in menu state 8.
        assertEquals(10, hero.stats[32]);
        assertEquals(13, hero.stats[8]);
        assertEquals(0, hero.getTalismanCount(0));
        assertEquals(8, Game.state);
        press(OK);
        press(BACK);
        assertEquals("back still leads to the tabs", 0, MenuScreen.screenState);
    }
}
