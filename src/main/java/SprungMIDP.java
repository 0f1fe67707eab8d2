import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts GameManager on the game canvas, pauses and resumes it with the phone, and
 * holds the sound setting that the sound prompt and the pause menus switch.
 */
public final class SprungMIDP extends MIDlet {
    public static SprungMIDP midlet;

    public static boolean soundEnabled;

    private DisplayUtil canvas;

    public SprungMIDP() {
        midlet = this;
    }

    /**
     * Switching sound off also silences what is playing.
     */
    public static final void setSoundEnabled(boolean on) {
        soundEnabled = on;
        if (!on) {
            Audio.stop();
        }
    }

    protected void startApp() {
        if (canvas == null) {
            GameManager.instance = new GameManager();
            canvas = new DisplayUtil();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            GameManager.instance.resume();
        }
    }

    protected void pauseApp() {
        GameManager.instance.pause();
    }

    /**
     * Ends the MIDlet, whether the phone or the game asks: the phone then shows its launcher, and
     * calls this no more.
     */
    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
        Audio.stop();
        notifyDestroyed();
    }

    public static final void exit() {
        midlet.destroyApp(true);
    }
}
