/*
 * Steps the game one frame at a time through reflection to check triggers: the opening scene, an
 * enemy wave and stage clear, hero death, the town door and shop events, returning to town with
 * the same hero, and TriggerActor's condition logic and a script key ending a track. Before each
 * test the loop is paused and a new game starts on map 0. The tests then call update and paint
 * themselves, so every change they see is one they caused.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.*;

// 触发, 场景, 敌潮, 事件, 过关与换图
public class TriggerTest {

    static Method update, paint;
    static javax.microedition.lcdui.Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        GameStartTest.startMidlet();
        // update and paint are reached by reflection with access turned on, so the tests can run
        // single frames by hand.
        update = Game.class.getDeclaredMethod("update");
        update.setAccessible(true);
        paint = Game.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
        paint.setAccessible(true);
        g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
    }

    @AfterClass
    public static void resume() {
        InputHandler.reset();
        Game.shortcutOpened = false; // or MenuScreen's back key goes to play
        Game.setState((byte) 0);
        Game.paused = false;
    }

    @Before // the game loop stays paused: the tests tick it
    public void stage() throws Exception {
        Game.paused = true;
        // The sleep gives the running loop time to see the pause before the game is rebuilt under
        // it.
        Thread.sleep(150);
        InputHandler.reset();
        Game.newGame(false); // changeMap(0, -1, -1, 1, false), fresh hero
    }

    static void tick(int n) throws Exception {
        tickUntil(() -> false, n);
    }

    static void tickUntil(java.util.function.BooleanSupplier done, int max) throws Exception {
        // Each frame reads input, updates, then paints, in that order. The stop test is checked
        // before every frame, so a condition that is already true runs no frames.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            InputHandler.update();
            update.invoke(null);
            paint.invoke(CMIDlet.screen, g); // orbs move as they are drawn
        }
    }

    static void heroAt(int x, int y) {
        Game.player.data[8] = (short) x;
        Game.player.data[9] = (short) y;
    }

    static void fireAt(int x, int y) throws Exception {
        // Moves to map 1 and places the hero. Two frames without a key must leave the map
        // unchanged. Pressing key -5 around one more frame then fires whatever event covers that
        // spot.
        Game.changeMap(1, -1, -1, 1, false);
        heroAt(x, y);
        tick(2);
        assertEquals("no key, no event", 1, Game.mapId);
        CMIDlet.screen.keyPressed(-5);
        tick(1);
        CMIDlet.screen.keyReleased(-5);
    }

    @Test
    public void sceneAtTheStartPlaysInViewThenPlayGoesOn() throws Exception {
        GameObject trigger = Game.objects[30], e = Game.objects[11], d = Game.objects[50];
        tick(1);
        assertSame("the hero starts inside it", trigger, Game.activeTrigger);
        assertEquals(30, Game.activeScriptId);
        assertEquals("the scene drives enemy 11 from where it stands", 0, e.scriptIndex);
        assertEquals(200, e.data[8]);
        assertEquals(41, d.data[8]);
        tick(6);
        // Six frames in, enemy 11 is between its start at 200 and its target of 160, and the
        // camera has stayed at 0.
        assertTrue("walking left in view: " + e.data[8], e.data[8] < 200 && e.data[8] > 160 && Game.cameraX == 0);
        tickUntil(() -> e.scriptIndex < 0, 40);
        assertEquals(160, e.data[8]);
        assertEquals(240, e.data[9]);
        tick(2);
        assertNull("scene over, fires once", Game.activeTrigger);
        assertTrue(trigger.hasFlag(8192) && !trigger.hasFlag(8));
        assertEquals(4, Game.state);
    }

    @Test
    public void waveComesThenKillingEveryEnemyClearsStage() throws Exception {
        GameObject a = Game.objects[41], b = Game.objects[42];
        assertFalse(a.hasFlag(8) || b.hasFlag(8));
        heroAt(650, 200);
        tick(1);
        assertTrue(a.hasFlag(8) && a.hasFlag(16) && b.hasFlag(8) && b.hasFlag(16));
        assertSame(Game.objects[40], Game.activeChain);
        // Holding key -3 for 30 frames shows that the camera stays at 640 and the hero is kept at
        // or right of 648.
        CMIDlet.screen.keyPressed(-3);
        tick(30);
        CMIDlet.screen.keyReleased(-3);
        assertEquals("the camera holds", 640, Game.cameraX);
        assertTrue("the hero stays in its view: " + Game.player.data[8], Game.player.data[8] >= 648);
        heroAt(40, 200);
        // Every Enemy object is killed at once. The loop then runs until the clear condition sends
        // the game to map 1.
        for (GameObject o : Game.objects) {
            if (o instanceof Enemy) {
                o.takeHit(Game.player, 9999);
            }
        }
        tickUntil(() -> Game.mapId != 0, 200);
        assertEquals("the town", 1, Game.mapId);
        assertEquals("the kills' 20 green orbs (+5 each) arrived first: Lv2", 2, Game.player.stats[0]);
        assertEquals(50, Game.player.stats[12]);
        assertEquals(4, Game.state);
    }

    @Test
    public void heroDeathIsGameOver() throws Exception {
        Game.player.takeDamage(9999);
        tickUntil(() -> Game.state != 4, 200);
        assertEquals(3, Game.state);
    }

    @Test
    public void townDoorLeadsToStage() throws Exception {
        fireAt(160, 60);
        assertEquals(0, Game.mapId);
        assertEquals(4, Game.state);
    }

    @Test
    public void shopEventOpensShop() throws Exception {
        fireAt(40, 60);
        assertEquals(8, Game.state);
        assertEquals(11, MenuScreen.screenState);
        assertTrue(Game.shortcutOpened);
        assertFalse(Game.discountActive);
    }

    @Test
    public void returnScrollLandsInTown() throws Exception {
        Game.player.stats[13] = 1234;
        Game.player.setPoseEntry(2, 1, 0); // LV10 的剑
        Game.changeMap(1, 80, 704, 1, false);
        tick(2);
        assertEquals(1, Game.mapId);
        assertEquals(4, Game.state);
        assertEquals(80, Game.player.data[8]);
        assertEquals(704, Game.player.data[9]);
        assertEquals("same hero", 1234, Game.player.stats[13]);
        assertEquals("same sword", 1 << 8, Game.player.poseTable[2]);
    }

    @Test
    public void compareValueOps() {
        // Each group of three digits is one op, and index op*4 + v-1 skips the spaces. For op 0,
        // "010" means only 2 passes against 2. For op 5, "011" means 2 and 3 pass.
        String want = "010 101 100 110 001 011"; // ops 0..5, values 1, 2, 3 against 2
        for (int op = 0; op < 6; op++) {
            for (int v = 1; v <= 3; v++) {
                assertEquals(op + ":" + v, want.charAt(op * 4 + v - 1) == '1', Game.compareValue(v, op, 2));
            }
        }
    }

    // TriggerActor row: AND op/value 19/20 timer (minutes), 21/22 group 1, 23/24 group 2, 25/26 group 3;
    // OR the same at 27..34; op -1 unused. Group 1 = enemy 10, group 2 = crate 20
    static TriggerActor cond(int... pairs) {
        // A length of 35 covers indexes up to 34. row[5], row[6] and every odd op slot from 19 to
        // 33 start at -1, and the given pairs then overwrite them.
        short[] row = new short[35];
        row[1] = 100;
        row[5] = row[6] = -1;
        for (int i = 19; i < 35; i += 2) {
            row[i] = -1;
        }
        for (int i = 0; i < pairs.length; i += 2) {
            row[pairs[i]] = (short) pairs[i + 1];
        }
        TriggerActor t = new TriggerActor();
        t.init(row);
        // The counts and id tables are set after init, so each condition sees one object in group
        // 1 (id 10), one in group 2 (id 20), none in group 3, and a timer of 0.
        Game.enemyCount = Game.guardCount = 1;
        Game.enemy2Count = Game.gameTimer = 0;
        Game.enemyIds[0] = 10;
        Game.guardIds[0] = 20;
        return t;
    }

    static void fires(TriggerActor t, int state) {
        assertEquals(state != 0, t.updateState());
        assertEquals(state, TriggerActor.triggerState);
    }

    /**
     * Frames in one minute: 60000 ms divided by the frame delay.
     */
    static final int MINUTE = (int) (60000 / Game.frameDelay);

    @Test
    public void andNeedsEverySetCondition() {
        fires(cond(), 0);
        TriggerActor t = cond(19, 5, 20, 1, 21, 0, 22, 0); // timer >= 1 min and group 1 == 0
        Game.gameTimer = MINUTE;
        // The timer is met, but object 10 is not yet flagged 8192, so group 1 is not 0 and the AND
        // fails.
        fires(t, 0);
        Game.objects[10].setFlag(8192);
        fires(t, 1);
        // One frame short of a minute makes op 5 (>=) false.
        Game.gameTimer = MINUTE - 1;
        fires(t, 0);
    }

    @Test
    public void orNeedsAnyCondition() {
        TriggerActor t = cond(27, 5, 28, 1, 29, 0, 30, 0, 31, 0, 32, 1); // timer >= 1 min, group 1 == 0, group 2 == 1
        Game.objects[20].setFlag(8192);
        // With object 20 flagged 8192, group 2 counts 0, so no OR term holds. Clearing the flag
        // makes group 2 equal 1 and fires with state -1.
        fires(t, 0);
        Game.objects[20].clearFlag(8192);
        fires(t, -1);
        Game.objects[20].setFlag(8192);
        Game.gameTimer = MINUTE;
        fires(t, -1);
        Game.player.setFlag(8192);
        fires(cond(), -1);
    }

    @Test
    public void scriptKeyWithFlag8EndsTrack() { // scene 0, track 0: keys at time 0, 4 and 5 (flags 8)
        GameObject e = Game.objects[11];
        Game.sceneIndex = e.scriptIndex = e.frameIndex = 0;
        // At time 4 the key at time 4 is reached, so the enemy sits at x 160 and the track goes
        // on. At time 5 the flag-8 key sets scriptIndex to -1.
        Game.scriptTime = 4;
        Game.scriptSubTime = 12;
        e.updateScript();
        assertEquals(0, e.scriptIndex);
        assertEquals(160, e.data[8]);
        Game.scriptTime = 5;
        Game.scriptSubTime = 15;
        e.updateScript();
        assertEquals(-1, e.scriptIndex);
        Game.sceneIndex = -1;
    }
}
