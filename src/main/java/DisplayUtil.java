import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's full-screen canvas and its drawing helpers. Its thread steps GameManager and draws
 * each frame into the canvas buffer, which flush() shows; keys reach the game as
 * setKey(keyCode, action), the action being the game action, 98 for back and 99 for the
 * debug menu.
 */
public final class DisplayUtil extends GameCanvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Top of the game area on the display; 0 in full screen mode.
     */
    public static int offsetY;
    /**
     * The tinted row that drawFade repeats; cleared when a screen changes.
     */
    public static int[] cachedTints;

    private static final String[] commandLabels = { "OK", "Menu", "", "Retour" };
    private static final int[] digitActions = { UP, LEFT, FIRE, RIGHT, DOWN };
    private static DisplayUtil canvas;
    private static Graphics graphics;
    private static Image fadeRow;
    private Thread thread;

    public DisplayUtil() {
        super(false);
        setFullScreenMode(true);
        canvas = this;
        sizeChanged(getWidth(), getHeight());
    }

    protected void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        graphics = getGraphics();
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            if (!GameManager.instance.paused) {
                GameManager.instance.update();
                GameManager.instance.render(graphics);
                flush();
            }
            sleep((int) (start + 40 - System.currentTimeMillis()));
        }
    }

    protected void keyPressed(int keyCode) {
        int action;
        if (keyCode == KEY_STAR) {
            action = 99;
        } else if (keyCode == -7 || keyCode == -8) {
            // The right soft key and CLEAR go back.
            action = 98;
        } else if (keyCode == -6) {
            action = FIRE;
        } else if ((action = getGameAction(keyCode)) == 0 && "24568".indexOf(keyCode) >= 0) {
            action = digitActions["24568".indexOf(keyCode)];
        }
        GameManager.instance.setKey(keyCode, action);
    }

    public static final Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    /**
     * A vertical gradient from the top colour to the bottom colour.
     */
    public static final Image createGradient(int width, int height, int topColor, int bottomColor) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        for (int y = 0; y < height; y++) {
            g.setColor(blend(topColor, bottomColor, y * 255 / height));
            g.drawLine(0, y, width, y);
        }
        return image;
    }

    /**
     * Colour a moved part way (0 to 255) towards colour b.
     */
    static final int blend(int a, int b, int part) {
        int colour = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int from = a >> shift & 0xFF;
            colour |= from + ((b >> shift & 0xFF) - from) * part / 255 << shift;
        }
        return colour;
    }

    /**
     * Fills the rows from top to bottom with the art's background colour, then draws the art at y,
     * horizontally at x with the anchor given, or centred when x is negative.
     */
    public static final void drawTitleArt(Graphics g, Image image, int top, int bottom, int background, int anchor, int x, int y) {
        g.setColor(background);
        g.fillRect(0, top, screenWidth, bottom - top);
        g.drawImage(image, x < 0 ? screenWidth >> 1 : x, y, anchor | Graphics.TOP);
    }

    /**
     * A black area with the image, if any, in its top left corner.
     */
    public static final void drawBackdrop(Graphics g, Image image, int x, int y, int width, int height) {
        g.setColor(0);
        g.fillRect(x, y, width, height);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills the rows from y to bottom with the colour and tiles the image down them, centred,
     * moving one pixel every period milliseconds.
     */
    public static final void drawTiled(Graphics g, Image image, int y, int bottom, int colour, int period) {
        g.setColor(colour);
        g.fillRect(0, y, screenWidth, bottom - y);
        int height = image.getHeight();
        for (int tileY = y - height + (int) (GameManager.now() / period % height); tileY < bottom; tileY += height) {
            g.drawImage(image, screenWidth >> 1, tileY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Covers the rows from top to bottom: levels 17 to 31 with white and 1 to 15 with black, the
     * higher the level the more opaque.
     */
    public static final void drawFade(Graphics g, int level, int top, int bottom) {
        int argb = level > 16 ? (level - 16) * 17 << 24 | 0xFFFFFF : level * 17 << 24;
        if (cachedTints == null || cachedTints.length != screenWidth || cachedTints[0] != argb) {
            cachedTints = new int[screenWidth];
            for (int i = 0; i < screenWidth; i++) {
                cachedTints[i] = argb;
            }
            // Drawn as an image, which blends its alpha where the phone's drawRGB may not.
            fadeRow = Image.createRGBImage(cachedTints, screenWidth, 1, true);
        }
        for (int y = top; y < bottom; y++) {
            g.drawImage(fadeRow, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Shows what has been drawn so far.
     */
    public static final void flush() {
        canvas.flushGraphics();
    }

    /**
     * Draws the command's label over its soft key: "OK" (FIRE) on the left, the others (back) on
     * the right. The canvas loop shows it with the rest of the frame.
     */
    public static final void drawCommand(byte command) {
        drawLabel(command, command == 0 ? 2 : screenWidth - 2 - MenuDialog.charsWidth(commandLabels[command].toCharArray(), 0, commandLabels[command].length(), true));
    }

    /**
     * Draws the command's label over the left soft key.
     */
    public static final void drawSecondaryCommand(byte command) {
        drawLabel(command, 2);
    }

    private static void drawLabel(byte command, int x) {
        char[] label = commandLabels[command].toCharArray();
        MenuDialog.drawChars(graphics, label, 0, label.length, x, screenHeight - MenuDialog.lineHeight, 0xFFFFFF, true, true);
    }

    public static final void sleep(int millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ignored) {}
        }
    }
}
