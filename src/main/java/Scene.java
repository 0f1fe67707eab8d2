import javax.microedition.lcdui.Graphics;

/**
 * A screen on GameManager's scene stack. GameManager calls handleInput once per frame with the
 * key code and its game action (0, 0 when no key came), then paint; paint returns true when the
 * frame counts towards the frame timing.
 */
public abstract class Scene {
    public abstract boolean paint(Graphics g);

    public abstract void handleInput(int keyCode, int action);
}
