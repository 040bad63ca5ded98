/*
 * Runs the inventory panel's update methods without drawing, feeding key masks through
 * InputHandler to walk the attribute, equipment, item and skill categories. setUp builds a fresh
 * Player2 from a hand-made 37-entry row and installs it as the current player in state 4.
 * panelOpen and listOpen are set by hand, because the draw methods that set them never run. Two
 * smaller tests check that only one unit per slot type is active, and Inventory's counting.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// 背包面板 (状态 51-56), 无界面: 只走 InventoryMenu 的 update 方法
public class InventoryMenuTest {

    private Player2 hero;

    @Before
    public void setUp() throws Exception {
        Game.paused = true; // 另一个测试在同一 JVM 里启动的游戏循环不能插手
        Thread.sleep(100);
        // The data tables are reloaded before each test.
        GameData.loadGameData();
        InputHandler.reset();
        // 同 Game.createActor/changeMap: 城镇地图的主角一行 (生命 200, 攻击 10)
        short[] row = new short[37];
        row[2] = 280;
        row[11] = 1;
        row[15] = row[16] = 1;
        row[21] = 200;
        row[22] = 10;
        hero = new Player2();
        hero.init(row);
        Game.player = Game.players[0] = hero;
        Game.setState((byte) 4);
    }

    @After
    public void tearDown() {
        InputHandler.reset();
        Game.paused = false;
    }

    private static void press(int mask) {
        // The mask replaces any earlier one; release clears it and updates, so the next press
        // counts as new.
        InputHandler.keyFlags = mask;
        InputHandler.update();
    }

    private static void release() {
        InputHandler.keyFlags = 0;
        InputHandler.update();
    }

    @Test
    public void panelSpendsPointsEquipsUsesItemsRaisesSkillsAndGoesBack() {
        Game.setState((byte) 51);
        InventoryMenu.panelOpen = true; // drawTabs sets it once the panel is shown

        // 属性: 一点加到生命
        press(0x40000);
        InventoryMenu.updateCategories();
        assertEquals(52, Game.state);
        release();
        // One free point raises max HP from 200 to 210.
        hero.stats[14] = 1;
        press(0x40000);
        InventoryMenu.updateUseMenu();
        assertEquals(0, hero.stats[14]);
        assertEquals(210, hero.stats[5]);
        release();
        press(0x20000);
        InventoryMenu.updateUseMenu();
        assertEquals("back from the points leaves the panel", 4, Game.state);

        // 装备: 开局的青铜剑在 playerStats 里, 装上后攻击 +5
        Game.setState((byte) 51);
        InventoryMenu.panelOpen = true;
        // Mask 2 moves the category cursor one step.
        press(2);
        InventoryMenu.updateCategories();
        release();
        press(0x40000);
        InventoryMenu.updateCategories();
        assertEquals(53, Game.state);
        release();
        press(0x40000);
        InventoryMenu.updateEquipMenu();
        // The only match is the starting sword.
        assertEquals(1, InventoryMenu.matchCount);
        release();
        press(0x40000);
        InventoryMenu.updateEquipMenu();
        release();
        assertTrue(((UnitInfo) hero.playerStats.units.elementAt(0)).active);
        // 10 + 5 = 15.
        assertEquals(15, hero.stats[8]);
        press(0x20000);
        InventoryMenu.updateEquipMenu();
        assertEquals(51, Game.state);
        release();

        // 物品: 用一颗小还丹
        InventoryMenu.panelOpen = true;
        press(2);
        InventoryMenu.updateCategories();
        release();
        press(2);
        InventoryMenu.updateCategories();
        release();
        press(0x40000);
        InventoryMenu.updateCategories();
        assertEquals(54, Game.state);
        release();
        InventoryMenu.listOpen = true; // drawList sets it once the list is shown
        // HP of 100 leaves room to see the potion's +50.
        hero.stats[4] = 100;
        press(0x40000);
        InventoryMenu.updateList();
        release();
        press(0x40000);
        InventoryMenu.updateList();
        release();
        assertEquals(150, hero.stats[4]);
        // Six item records remain after the use.
        assertEquals(6, hero.inventory.items.size());
        Game.setState((byte) 54);
        InventoryMenu.listOpen = true;
        assertEquals("reopened: the starting items come once", 6, hero.inventory.items.size());
        press(0x20000);
        InventoryMenu.updateList();
        assertEquals(4, Game.state);
        release();

        // 技能: 七格, 旋风斩三重
        Game.setState((byte) 51);
        InventoryMenu.panelOpen = true;
        // Three steps reach the skill category, state 56.
        for (int i = 0; i < 3; i++) {
            press(2);
            InventoryMenu.updateCategories();
            release();
        }
        press(0x40000);
        InventoryMenu.updateCategories();
        assertEquals(56, Game.state);
        release();
        assertEquals("旋风斩", InventoryMenu.slots[0].label);
        assertEquals(3, InventoryMenu.slots[0].maxValue);
        press(0x40000);
        InventoryMenu.updateSlotGrid();
        release();
        assertEquals(1, InventoryMenu.slots[0].value);
        // From slot 0, mask 8 lands on slot 6, the last of the seven.
        press(8);
        InventoryMenu.updateSlotGrid();
        release();
        assertEquals(6, InventoryMenu.slotCursor);
        press(0x20000);
        InventoryMenu.updateSlotGrid();
        assertEquals(51, Game.state);
        release();
        InventoryMenu.panelOpen = true;
        press(0x20000);
        InventoryMenu.updateCategories();
        assertEquals(4, Game.state);
    }

    @Test
    public void oneActiveUnitPerSlotTypeAndSoldUnitsLeave() {
        ItemInfo sword = ItemInfo.create((short) 0, (short) 6); // 精铁剑, also a weapon
        hero.addEquip(sword);
        assertEquals(2, hero.playerStats.units.size());
        // Activating the second sword turns off the first, because both use the weapon slot.
        hero.playerStats.activate(0);
        hero.playerStats.activate(6);
        assertFalse(((UnitInfo) hero.playerStats.units.elementAt(0)).active);
        assertTrue(((UnitInfo) hero.playerStats.units.elementAt(1)).active);
        assertEquals("only the second sword's +10", 20, hero.stats[8]);
        // Removing the worn sword must drop it from the unit list and take back its +10; the first
        // sword is not reactivated.
        assertTrue(hero.removeEquip(sword.getKey(), 1)); // 卖掉 (MenuScreen 出售)
        assertEquals(1, hero.playerStats.units.size());
        assertEquals("the worn sword's +10 leaves with it", 10, hero.stats[8]);
    }

    @Test
    public void inventoryCountsAddsAndRemoves() {
        Inventory inv = new Inventory();
        // Adding an id already held raises that record's count instead of adding a record.
        inv.add(0);
        inv.add(0);
        inv.add(1);
        assertEquals(2, inv.items.size());
        assertEquals(2, ((ItemRecord) inv.items.elementAt(0)).count);
        assertTrue(inv.remove(0));
        assertEquals(1, ((ItemRecord) inv.items.elementAt(0)).count);
        // This takes the last piece, so the record leaves the list and a further remove returns
        // false.
        assertTrue(inv.removeAndTally(0));
        assertEquals(1, inv.items.size());
        assertFalse(inv.remove(0));
    }
}
