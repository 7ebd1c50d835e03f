/*
 * Runs the shared slide-show checks against SlideOnDemandFlip at flipspeed 6, and adds a test in
 * which waitforclick 1 holds the show behind a play button until it is pressed, plays one round
 * and brings the button back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.event.MouseEvent;
import org.junit.Test;

public class FlipTest extends SlideShowTest {
    String waitforclick = "0";

    Applet create() {
        return new SlideOnDemandFlip();
    }

    void effect(AppletHost h) {
        h.param("flipspeed", "6").param("waitforclick", waitforclick);
    }

    /**
     * Any white pixel in the square x 100 to 114, y 5 to 19 near the top right corner counts as
     * the play button.
     */
    boolean playButton() {
        return has(screen(applet), W - 20, 5, W - 5, 20, Color.white);
    }

    @Test
    public void playButtonHoldsTheShowUntilClickedAndReturnsAfterNrot() throws Exception {
        waitforclick = "1";
        // Two items, no pause, one round.
        show(2, 0, 1);
        Thread.sleep(1000);
        // A second later the show must still rest on item 0.
        assertEquals("held before the click", 0, shown());
        assertTrue(playButton());
        host.mouse(MouseEvent.MOUSE_MOVED, W - 12, 12);
        Thread.sleep(300);
        // Only hovering over the button must not start the round.
        assertEquals("the shown item under the pointer before the press", 0, shown());
        host.mouse(MouseEvent.MOUSE_PRESSED, W - 12, 12);
        host.mouse(MouseEvent.MOUSE_EXITED, W + 5, 12);
        AppletHost.waitFor("the play button to go", () -> !playButton());
        // go turning false marks the end of the round.
        AppletHost.waitFor("the end of the round", () -> !(Boolean) field(applet, "go"));
        // After the round the show rests on item 1.
        assertEquals(1, shown());
        AppletHost.waitFor("the play button to come back", this::playButton);
    }
}
