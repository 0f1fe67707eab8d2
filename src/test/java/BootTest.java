/*
 * Boots the MIDlet on the emulated phone and presses FIRE through opening states 15 and 16 to the
 * main menu (17), then selects "Quitter" and confirms, checking that the emulator no longer runs
 * the game's MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BootTest {
    @Test
    public void theMidletBootsToTheMainMenuAndQuitsFromIt() throws Exception {
        Phone.start();
        assertTrue(Phone.top() instanceof MenuScreen);
        assertEquals(15, Phone.state());
        // 1, 6 and 8 are the MIDP game actions Canvas.UP, DOWN and FIRE.
        Phone.key(8);
        Phone.settle();
        assertEquals(16, Phone.state());
        Phone.key(8);
        Phone.settle();
        assertEquals(17, Phone.state());
        // "Quitter" is the last item of the main menu; "Oui" ends the MIDlet.
        for (int i = 0; i < 6; i++) {
            Phone.key(6);
        }
        Phone.key(8);
        assertEquals(23, Phone.state());
        Phone.key(1);
        Phone.key(8);
        DisplayUtil.sleep(500);
        assertNotSame(SprungMIDP.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
