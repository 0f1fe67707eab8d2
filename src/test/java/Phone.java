import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game once, the way a phone does, in MicroEmulator's headless 240x320 device, then
 * stops its loop so that a test steps the frames itself: a key, then GameManager's update and
 * render, as the canvas loop does.
 */
final class Phone {
    static Graphics screen;

    /**
     * Boots through the logos to the sound prompt (MenuScreen state 15), which waits for a key.
     */
    static synchronized void start() throws Exception {
        if (screen == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "SprungMIDP" });
            long end = System.currentTimeMillis() + 30000;
            while (!atSoundPrompt() && System.currentTimeMillis() < end) {
                DisplayUtil.sleep(50);
            }
            GameManager.instance.pause();
            DisplayUtil.sleep(200);
            screen = Image.createImage(240, 320).getGraphics();
        }
    }

    /**
     * Read while the canvas thread runs, so a scene change under way reads as not there yet.
     */
    private static boolean atSoundPrompt() {
        try {
            return GameManager.instance != null && top() instanceof MenuScreen && state() == 15;
        } catch (Exception e) {
            return false;
        }
    }

    static Scene top() throws Exception {
        return ((Scene[]) field(GameManager.instance, "scenes"))[((Integer) field(GameManager.instance, "stackTop")).intValue()];
    }

    /**
     * The state of the scene on top.
     */
    static int state() throws Exception {
        return ((Number) field(top(), "state")).intValue();
    }

    /**
     * One frame with the key: the game action, 98 back or 99 debug (0 for none).
     */
    static void key(int action) {
        GameManager.instance.setKey(action == 0 ? 0 : 1, action);
        frame();
    }

    static void frame() {
        GameManager.instance.update();
        GameManager.instance.render(screen);
    }

    /**
     * The pixels of the screen the game draws now.
     */
    static int[] screen() {
        Image image = Image.createImage(DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        GameManager.instance.render(image.getGraphics());
        int[] pixels = new int[DisplayUtil.screenWidth * DisplayUtil.screenHeight];
        image.getRGB(pixels, 0, DisplayUtil.screenWidth, 0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        return pixels;
    }

    /**
     * Frames without a key until the scene's transitions are done.
     */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            frame();
        }
    }

    /**
     * A private field of an object, for what a test checks and no accessor offers.
     */
    static Object field(Object owner, String name) throws Exception {
        if (owner == null) {
            return null;
        }
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
