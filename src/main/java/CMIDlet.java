/*
 * Lifecycle entry point that keeps the running MIDlet and its Game canvas in static fields. The
 * first startApp builds and starts a Game, and later resumes either re-notify the visible canvas
 * or put the canvas back on the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static Game screen;
    public static CMIDlet midlet;
    public static int startCount = 0;

    public void startApp() {
        // startCount tells the first launch apart from resumes after pauseApp, so the Game is
        // built only once.
        if (startCount == 0) {
            new Game(this).start();
            startCount++;
        } else if (Display.getDisplay(this).getCurrent() == screen) {
            screen.showNotify();
        } else {
            showScreen();
        }
    }

    public void pauseApp() {
        screen.hideNotify();
    }

    public void destroyApp(boolean b) {
        midlet.notifyDestroyed();
        midlet = null;
        screen = null;
    }

    public void showScreen() {
        if (screen == null) {
            screen = new Game();
        }
        // This uses the static midlet, not this, so initMidlet must have bound it before this
        // call.
        Display.getDisplay(midlet).setCurrent(screen);
    }

    // Binds this instance as the shared midlet
    public void initMidlet() {
        midlet = this;
        AppInfo.printBanner();
    }

    public void setup() {
        initMidlet();
    }

    // Delegates to showScreen()
    public void showCurrentScreen() {
        showScreen();
    }
}
