import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the pictures of a pack, entries 0, 1, ... until one is missing, three seconds each.
 * FIRE skips the rest once a cutscene has been seen through.
 */
public final class Cutscene extends Scene {
    public static boolean skipAllowed;
    /**
     * Set by a mini-game won in the story; the chapter reads it when the mini-game returns.
     */
    public static boolean miniGameWon;

    private final ImageLoader pack;
    private int entry;
    private Image picture;
    private long shownAt;

    public Cutscene(ImageLoader pack) {
        this.pack = pack;
    }

    public final boolean paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        if (picture != null) {
            g.drawImage(picture, DisplayUtil.screenWidth >> 1, DisplayUtil.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        return true;
    }

    public final void handleInput(int keyCode, int action) {
        if (action == Canvas.FIRE && skipAllowed) {
            GameManager.instance.popScene(0);
        } else if (picture == null || GameManager.now() - shownAt >= 3000) {
            ImageLoader next = new ImageLoader(pack, entry++);
            if (next.readBytes().length == 0) {
                skipAllowed = true;
                GameManager.instance.popScene(0);
            } else {
                picture = next.toImage();
                shownAt = GameManager.now();
            }
        }
    }
}
