import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MemoryPromptTest {
    /**
     * The boot's prompt when the save cannot be written (MenuScreen state 29): "Non" ends the
     * MIDlet, and the phone shows its launcher.
     */
    @Test
    public void nonOnTheMemoryPromptEndsTheMidlet() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 3, 29, null);
        Phone.settle();
        assertEquals(29, Phone.state());
        // A warning taller than the choices is read first.
        while (!((Boolean) Phone.field(Phone.top(), "showBottomDialog")).booleanValue()) {
            Phone.key(8);
        }
        Phone.key(6);
        assertEquals("Non", ((MenuDialog) Phone.field(Phone.top(), "choiceDialog")).getSelected());
        Phone.key(8);
        assertNotSame(SprungMIDP.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
