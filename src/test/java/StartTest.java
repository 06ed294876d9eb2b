/*
 * Runs the splash through Phone.start, then checks the sound prompt, that the left soft key turns
 * sound on, and the menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashAsksForSoundThenTheMenuFadesIn() throws Exception {
        Phone.start();
        assertTrue("sound prompt", Phone.promptShown);
        assertTrue("left soft turns sound on", Phone.soundOnAfterLeftSoft);
        assertTrue("main menu shown", Phone.menuShown);
    }
}
