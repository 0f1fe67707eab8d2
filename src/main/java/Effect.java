import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawn effects: the particles of a named image rising over the screen (the Lovetest's top
 * rating), the sparkles of "Rencontres" and the icons of "Pistes brouillées".
 */
public final class Effect {
    /**
     * Width and height of each of the four icons of "icons.png", side by side in that order.
     */
    public static final int[] iconSizes = { 10, 10, 10, 10, 10, 10, 10, 10 };

    private static Image sparkles;
    private static Image icons;

    private final Image image;
    private final int period;
    private final int[] x;
    private final int[] rise;
    private final long start;

    /**
     * count particles of "name.png" spread across width pixels, each rising one pixel every
     * period milliseconds.
     */
    public Effect(String name, int period, int count, int width) {
        image = ImageLoader.load(name + ".png", true);
        this.period = period;
        x = new int[count];
        rise = new int[count];
        for (int i = 0; i < count; i++) {
            x[i] = GameManager.randomRange(0, width);
            rise[i] = GameManager.randomRange(0, DisplayUtil.screenHeight);
        }
        start = GameManager.now();
    }

    /**
     * Draws the particles behind the scene, or the other half in front of it.
     */
    public final void draw(Graphics g, boolean front) {
        int span = DisplayUtil.screenHeight + image.getHeight();
        int risen = (int) ((GameManager.now() - start) / period);
        for (int i = front ? 1 : 0; i < x.length; i += 2) {
            g.drawImage(image, x[i], DisplayUtil.screenHeight - (rise[i] + risen) % span, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws frame frame of the square frames of "sparkle.png", centred on x, y.
     */
    public static final void drawSparkle(Graphics g, int x, int y, int frame) {
        if (sparkles == null) {
            sparkles = ImageLoader.load("sparkle.png", true);
        }
        int size = sparkles.getHeight();
        drawPart(g, sparkles, frame * size, size, size, x, y);
    }

    /**
     * Draws icon number icon of "icons.png", centred on x, y.
     */
    public static final void drawIcon(Graphics g, int x, int y, int icon) {
        if (icons == null) {
            icons = ImageLoader.load("icons.png", true);
        }
        int offset = 0;
        for (int i = 0; i < icon; i++) {
            offset += iconSizes[2 * i];
        }
        drawPart(g, icons, offset, iconSizes[2 * icon], iconSizes[2 * icon + 1], x, y);
    }

    private static void drawPart(Graphics g, Image strip, int offset, int width, int height, int x, int y) {
        x -= width >> 1;
        y -= height >> 1;
        g.setClip(x, y, width, height);
        g.drawImage(strip, x - offset, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
    }
}
