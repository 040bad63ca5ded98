/*
 * Drives the running game with real key presses and direct field writes, then checks the hero's
 * walking, camera, specials, death, hit damage, level-up and gear carried across a map change. The
 * MIDlet is started once for the class. Unpausing after each test lets the next one run against a
 * live loop.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// 关卡里的主角: 行走与镜头, 绝招与内力, 死亡; 伤害, 升级, 换地图时带上装备与等级
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        GameStartTest.startMidlet();
    }

    @After
    public void resume() {
        Game.paused = false;
    }

    /**
     * Holds the key down for the given time so several live frames see it, releases it, then waits
     * 150 ms more so the release is handled before the caller asserts.
     */
    static void hold(int keyCode, int millis) throws InterruptedException {
        CMIDlet.screen.keyPressed(keyCode);
        Thread.sleep(millis);
        CMIDlet.screen.keyReleased(keyCode);
        Thread.sleep(150);
    }

    @Test
    public void walkSpecialsAndDeath() throws Exception {
        Game.newGame(false);
        Thread.sleep(150);
        int x = Game.player.data[8];
        // Starting at x 200 puts the hero where the camera can follow, so after walking right the
        // camera sits exactly 120 left of it.
        Game.player.data[8] = 200;
        hold(-4, 700);
        assertTrue("walks right", Game.player.data[8] > 200);
        assertEquals("the camera follows", Game.player.data[8] - 120, Game.cameraX);
        assertTrue(x < Game.player.data[8]);
        hold('*', 150);
        assertFalse("no MP: no special", Game.player.data[3] == 11);
        Game.player.stats[6] = Game.player.stats[7] = 400;
        hold('*', 150);
        assertEquals("a special costs 200 MP", 200, Game.player.stats[6]);
        Game.player.stats[4] = 0;
        Game.player.takeDamage(1);
        // Death plays out over live frames, so this polls for state 3 for up to 40 × 100 ms.
        for (int i = 0; i < 40 && Game.state != 3; i++) {
            Thread.sleep(100);
        }
        assertEquals("game over", 3, Game.state);
        hold(-5, 150);
        assertEquals("back to the main menu", 0, Game.state);
    }

    @Test
    public void defenceLevelUpAndMapChange() throws Exception {
        Game.changeMap(0, -1, -1, 1, false);
        // Pausing stops the loop, so the hit and level-up checks below see only these direct
        // calls.
        Game.paused = true;
        Thread.sleep(150);
        Player2 hero = Game.player;
        hero.stats[9] = 3;
        int hp = hero.stats[4];
        hero.takeHit(Game.objects[10], 0);
        assertEquals("attack 5 less defence 3", hp - 2, hero.stats[4]);

        hero.stats[12] = 50;
        hero.paint(Image.createImage(240, 320).getGraphics(), 100, 100);
        assertEquals(2, hero.stats[0]);
        assertEquals(10, hero.stats[14]);
        assertEquals(hero.stats[5], hero.stats[4]);

        int armour = -1;
        // Scanning downwards keeps the lowest index with slot 1 and stat 2 of at most 2.
        for (int i = GameData.itemStats.length - 1; i >= 0; i--) {
            ItemInfo item = ItemInfo.create((short) 0, (short) i);
            if (item.getStat(2) <= 2 && item.getSlot() == 1) {
                armour = i;
            }
        }
        hero.addEquip(ItemInfo.create((short) 0, (short) armour));
        assertTrue(hero.equipItem(armour));
        assertEquals(armour, hero.stats[28]);
        Game.changeMap(1, 80, 704, 1, false);
        assertNotSame(hero, Game.player);
        assertEquals("the armour stays on", armour, Game.player.stats[28]);
        assertEquals("and so does the level", 2, Game.player.stats[0]);
    }
}
