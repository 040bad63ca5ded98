/*
 * Boots the MIDlet in a headless MicroEmulator at 240x320 and works the main menu by key codes.
 * startMidlet is shared with the other test classes: it boots the emulator only once, then waits
 * for the screen and sets the game to state 0. The test visits About and Help, pauses and resumes
 * the app, and starts play.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.junit.Test;

// 通过 MicroEmulator 无界面运行 MIDlet, 按键走主菜单
public class GameStartTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        // A later class calling this again reuses the MIDlet that is already running.
        if (CMIDlet.screen == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "CMIDlet"});
        }
        // Waits up to 10 s for the screen to exist.
        for (int i = 0; i < 100 && CMIDlet.screen == null; i++) {
            Thread.sleep(100);
        }
        // Every caller starts from the main menu, state 0.
        Game.setState((byte) 0);
    }

    static void press(int keyCode) throws InterruptedException {
        CMIDlet.screen.keyPressed(keyCode);
        // The sleeps give the game loop a frame to poll the key while it is down and again once it
        // is up.
        Thread.sleep(160);
        CMIDlet.screen.keyReleased(keyCode);
        Thread.sleep(160);
    }

    @Test
    public void menuEntriesAboutHelpBackAndPause() throws Exception {
        assertEquals(0, Game.state);
        press(-2);
        press(-2);
        press(-5);
        assertEquals("关于", 1, Game.state);
        press(-7);
        assertEquals(0, Game.state);
        press(-2);
        press(-5);
        assertEquals("帮助", 2, Game.state);
        press(-7);
        MIDletAccess host = MIDletBridge.getMIDletAccess(CMIDlet.midlet);
        host.pauseApp();
        assertTrue(Game.paused);
        // While paused, a key press must leave the state at 0.
        press(-2);
        assertEquals("a paused loop reads no keys", 0, Game.state);
        host.startApp();
        // After startApp, the frame counter must advance within 300 ms.
        int frames = Game.frameCounter;
        Thread.sleep(300);
        assertFalse(Game.paused);
        assertTrue("frames advance after startApp", Game.frameCounter > frames);
        press(-1);
        press(-1);
        press(-1);
        press(-5);
        assertEquals("初入江湖 starts play", 4, Game.state);
        assertFalse(Game.hardMode);
        assertSame(Game.players[0], Game.player);
        assertEquals(0, Game.mapId);
    }
}
