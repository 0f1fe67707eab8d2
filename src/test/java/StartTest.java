/*
 * Starts the phone environment and checks two things on the running app: each raw key code pressed
 * on the current canvas is stored in the game manager with the action it maps to, and pausing the
 * app keeps game time from advancing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void keysReachTheGameAsTheirActions() throws Exception {
        Phone.start();
        DisplayUtil canvas = (DisplayUtil) Display.getDisplay(SprungMIDP.midlet).getCurrent();
        // Select, 5 and the left soft key are FIRE; the right soft key and CLEAR go back; * is
        // the debug menu; arrows and digits move.
        int[][] keys = { { -5, Canvas.FIRE }, { '5', Canvas.FIRE }, { -6, Canvas.FIRE }, { -7, 98 }, { -8, 98 },
                { '*', 99 }, { -1, Canvas.UP }, { '4', Canvas.LEFT }, { '8', Canvas.DOWN } };
        // Each pair is a raw key code and its expected action.
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i][0]);
            assertEquals(keys[i][1], GameManager.instance.action);
            assertEquals(keys[i][0], GameManager.instance.keyCode);
        }
    }

    @Test
    public void pausingTheAppStopsTheGameClock() throws Exception {
        Phone.start();
        SprungMIDP.midlet.startApp();
        long before = GameManager.now();
        SprungMIDP.midlet.pauseApp();
        assertTrue(GameManager.instance.paused);
        // The sleep is 600 ms, so the check below holds only if about half of that sleep or more
        // is not counted in game time.
        DisplayUtil.sleep(600);
        SprungMIDP.midlet.startApp();
        assertTrue(GameManager.now() - before < 300);
        GameManager.instance.pause();
    }
}
