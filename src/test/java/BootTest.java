import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {
    @Test
    public void theMidletBootsThroughTheLogosToTheMainMenu() throws Exception {
        Phone.start();
        assertTrue(Phone.top() instanceof MenuScreen);
        assertEquals(15, Phone.state());
        Phone.key(8);
        Phone.settle();
        assertEquals(16, Phone.state());
        Phone.key(8);
        Phone.settle();
        assertEquals(17, Phone.state());
    }
}
