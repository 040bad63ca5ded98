/*
 * Plays stage 0 with the game loop paused, calling each object's update methods by hand to check
 * melee hits, kills and drops, orbs, hard-mode scaling, crates and ranged fire. Before each test,
 * load rebuilds the stage, sets the hero's HP and combat stats to known values and rebuilds the
 * object lists through the private buildLists. Helpers place an object next to another, run a
 * state up to its hit frame and feed a key mask through InputHandler before stepping the hero.
 * After clears hard mode and input and restarts the loop, since all of this is static state shared
 * by the other test classes.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.*;

// 关卡 0 (tools/MakeData), 循环暂停; 对象按 Game.updatePlay 的次序逐帧调用
public class EnemyTest {
    Player2 hero;

    @BeforeClass
    public static void start() throws Exception {
        GameStartTest.startMidlet();
    }

    @Before
    public void stage() throws Exception {
        Game.paused = true;
        // Gives the running loop time to see the pause before the test changes shared objects.
        Thread.sleep(150);
        InputHandler.reset();
        load(-1);
    }

    @After
    public void resume() {
        // hardMode is static; left on, it would scale the enemies of every later stage load.
        Game.hardMode = false;
        InputHandler.reset();
        Game.paused = false;
    }

    void load(int x) throws Exception {
        // A negative x passes -1 for both coordinates; any other x places the hero at x, 200.
        Game.changeMap(0, x, x < 0 ? -1 : 200, 1, false);
        hero = Game.player;
        // HP and max HP of 200, with attack 10 and defence 2, are the starting values behind the
        // 197 and 187 damage results below.
        hero.stats[4] = hero.stats[5] = hero.stats[7] = 200;
        hero.stats[8] = 10;
        hero.stats[9] = 2;
        lists();
    }

    static void lists() throws Exception {
        // buildLists is private, so it is called through reflection; it must run again after
        // objects move or change flags so that the game's active lists match.
        Method m = Game.class.getDeclaredMethod("buildLists");
        m.setAccessible(true);
        m.invoke(null);
    }

    static Enemy en(int id) {
        return (Enemy) Game.objects[id];
    }

    static void put(GameObject o, GameObject at, int dx, int dir) {
        // Only x is offset; y is copied. All four direction fields are set to dir, so the object
        // does not turn on its next update.
        o.data[8] = (short) (at.data[8] + dx);
        o.data[9] = at.data[9];
        o.data[15] = o.data[16] = o.actionNew = o.facingNew = (short) dir;
    }

    static void hitFrame(GameObject o, int state) {
        o.setState((short) state);
        // At most 9 frames are advanced; a state whose animation needs longer than that fails the
        // hit-frame assertion.
        for (int i = 0; i < 9 && !o.isFrameReady(); i++) {
            o.updateAnimation();
        }
        assertTrue(o.isHitFrame());
    }

    static void step(GameObject o) {
        // State logic runs first, then the animation frame.
        o.updateState();
        o.updateAnimation();
    }

    void key(int mask) {
        // The whole mask is replaced, so key(0) releases every key; update turns the mask into
        // pressed and held bits before the hero steps once.
        InputHandler.keyFlags = mask;
        InputHandler.update();
        step(hero);
    }

    static void orbs(Enemy e) {
        // Stops at the first frame a missile exists, or after 60 frames.
        for (int i = 0; i < 60 && Game.missiles.isEmpty(); i++) {
            step(e);
        }
    }

    int bag() {
        // attrs[2] is each bag item's count, so this is the total number of pieces in the bag.
        return hero.bagItems.values().stream().mapToInt(o -> ((ItemInfo) o).attrs[2]).sum();
    }

    // 任务: 攻击键打死敌人 11 (掉落几率定为 100), 出数字、掉落和珠子; 站上掉落物按攻击键拾取
    @Test
    public void heroKillsEnemyAndPicksUpItsDrop() throws Exception {
        Enemy e = en(11);
        // stats[45] is the drop chance, set here to 100.
        e.stats[45] = 100;
        for (int i = 0; i < 600 && e.stats[4] > 0; i++) {
            // The enemy is not stepped on the first frame, so the hero acts first.
            if (i > 0) {
                step(e);
            }
            // The hero is placed 20 px behind the enemy again every frame because the enemy may
            // move; the attack key is sent every third frame, with releases in between, so each
            // one is a fresh press.
            put(hero, e, -20, 1);
            key(i % 3 == 0 ? 0x40000 : 0);
        }
        assertTrue(e.hasFlag(16384) && !Game.damageNumbers.isEmpty());
        ItemBox drop = null;
        // Slots 22 to 119 must hold exactly one ItemBox, the enemy's drop.
        for (int i = 22; i < 120; i++) {
            if (Game.objects[i] instanceof ItemBox) {
                assertNull("one drop", drop);
                drop = (ItemBox) Game.objects[i];
            }
        }
        // Flag 8192 is set on a box that is not in play, as on the crate's hidden drop.
        assertFalse("in play", drop == null || drop.hasFlag(8192));
        orbs(e);
        assertEquals("1 red, 1 blue, 4 green orbs", 6, Game.missiles.size());
        // Waits at most 30 frames for the drop and the hero both to return to state 0, so that the
        // pickup press is read in a settled state.
        for (int i = 0; i < 30 && (drop.data[3] != 0 || hero.data[3] != 0); i++) {
            step(drop);
            key(0);
        }
        put(hero, drop, 0, 1);
        lists();
        int gold = hero.stats[13], items = bag();
        key(0x40000);
        assertEquals("drop 1: +10 gold", gold + 10, hero.stats[13]);
        assertEquals("and a potion", items + 1, bag());
        assertTrue(drop.hasFlag(8192));
    }

    @Test
    public void enemyStrikeBoxHitsHeroBody() {
        Enemy e = en(11);
        // With an offset of 0 and the same object, only the facing changes.
        put(e, e, 0, 1);
        hitFrame(e, 4);
        put(hero, e, 60, 0);
        e.hitPlayer();
        assertEquals("out of reach", 200, hero.stats[4]);
        put(hero, e, 30, 0); // 打击框 0..30 之内, 两个身体框不相交
        e.hitPlayer();
        // 200 - 197 = 3, the enemy's attack of 5 minus the hero's defence of 2.
        assertEquals("attack 5 + offset 0 - defence 2", 197, hero.stats[4]);
    }

    @Test
    public void enemyAttackNearbyHurtsAnother() {
        Enemy a = en(11), v = en(12);
        put(a, a, 0, 1);
        put(v, a, 20, 0);
        hitFrame(a, 4);
        a.attackNearby();
        // The victim must be in state 13 with HP not above 60.
        assertTrue("knocked, not healed", v.data[3] == 13 && v.stats[4] <= 60);
        // With attack 25, the second strike must take HP below 60.
        a.stats[8] = 25;
        a.attackNearby();
        assertTrue(v.stats[4] < 60);
    }

    @Test
    public void escapeStrikeLeavesAttackAsItWas() {
        // State 36 must end with attack back at the value load set.
        hero.setState((short) 36);
        step(hero);
        assertEquals(10, hero.stats[8]);
    }

    @Test
    public void hardModeDoublesHpAndStun() throws Exception {
        // The flag must be set before the reload, because load is where the scaling is applied.
        Game.hardMode = true;
        load(-1);
        short[] s = en(10).stats;
        assertArrayEquals(new short[] {120, 120, 60, 60}, new short[] {s[4], s[5], s[19], s[20]});
    }

    void fly() {
        // drawAndStep needs a Graphics, so an off-screen 240x320 image provides one; the loop ends
        // when no missile is left, or after 500 frames.
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 500 && !Game.missiles.isEmpty(); i++) {
            hero.updateInput(); // 主角每帧让珠子飞向自己
            // The loop runs backwards, so removing an element does not skip the one after it.
            for (int k = Game.missiles.size() - 1; k >= 0; k--) {
                if (!((Missile) Game.missiles.elementAt(k)).drawAndStep(g)) {
                    Game.missiles.removeElementAt(k);
                }
            }
        }
    }

    @Test
    public void orbsGiveHpMpAndExperience() {
        Enemy e = en(11);
        // With HP of 1, the 5-point hit kills the enemy; stats[48] is set to 1 before the hit.
        e.stats[48] = 1;
        e.stats[4] = 1;
        e.takeHit(hero, 5);
        orbs(e);
        // HP of 140 leaves room for the red orb's +50 to show as 190, below the 200 maximum.
        hero.stats[4] = 140;
        hero.stats[6] = 0;
        int exp = hero.stats[12];
        fly();
        assertEquals("red +50", 190, hero.stats[4]);
        assertEquals("blue +50", 50, hero.stats[6]);
        assertEquals("green +5", exp + 5, hero.stats[12]);
        // One more orb, built directly, may only raise HP from 190 to the 200 maximum.
        Game.missiles.addElement(new Missile(2, 1, e.data[8], e.data[9]));
        fly();
        assertEquals("capped", 200, hero.stats[4]);
    }

    @Test
    public void crateBreaksAndReleasesDrop() throws Exception {
        // The crate is in slot 20 and its hidden drop in slot 21.
        GameObject c = Game.objects[20], d = Game.objects[21];
        assertTrue(d.hasFlag(8192));
        put(hero, c, -20, 1);
        hitFrame(hero, 5);
        hero.attackNearby();
        for (int i = 0; i < 30 && !c.hasFlag(8192); i++) {
            step(c);
        }
        assertTrue("broken", c.hasFlag(8192));
        // Once shown, the drop must sit at the crate's x.
        assertTrue(!d.hasFlag(8192) && d.data[8] == c.data[8]);
        lists();
        // After the lists are rebuilt, slot 21 must be the last id in the active item-box list,
        // which makes it pickable.
        assertEquals("can be picked up", 21, Game.activeItemBoxIds[Game.activeItemBoxCount - 1]);
    }

    // 敌人 12 只留射击框 (240×40, 几率 100): 框外不开火, 框内开火, 子弹 (模板 0, 伤害 10) 打中主角
    @Test
    public void rangedEnemyShootsHeroInShootBox() throws Exception {
        // Loads with the hero at 540, 200.
        load(540);
        Enemy e = en(12);
        e.stats[33] = e.stats[37] = e.stats[35] = 0;
        e.stats[38] = 100;
        put(hero, e, -150, 1);
        for (int i = 0; i < 10; i++) {
            step(e);
            // State 24 is firing; 150 px away the enemy must not enter it within 10 frames.
            assertTrue(e.data[3] != 24);
        }
        put(hero, e, -60, 1);
        for (int i = 0; i < 10 && e.data[3] != 24; i++) {
            step(e);
        }
        for (int i = 0; i < 10 && Projectile.activeCount == 0; i++) {
            // The bullet must appear while the enemy is still in state 24.
            assertEquals(24, e.data[3]);
            step(e);
        }
        Projectile bullet = null;
        for (Projectile p : Projectile.pool) {
            // A free pool entry has a negative data[0], so this keeps the last entry in use.
            bullet = p.data[0] >= 0 ? p : bullet;
        }
        int x0 = bullet.data[6];
        Projectile.updateAll();
        int x1 = bullet.data[6];
        Projectile.updateAll();
        // data[6] is the bullet's x; two updates must move it by equal steps.
        assertEquals("a steady speed", x1 - x0, bullet.data[6] - x1);
        for (int i = 0; i < 30 && hero.stats[4] == 200; i++) {
            Projectile.updateAll();
        }
        // 200 - 187 = 13, the enemy's attack of 5 plus the bullet's 10 minus defence 2.
        assertEquals("attack 5 + bullet 10 - defence 2", 187, hero.stats[4]);
    }
}
