/*
 * Runs the shared slide-show checks against SlideOnDemandDial at dialspeed 30, and checks on which
 * side of the centre row the hand first paints the next item for direction 0 and 1.
 */
import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.awt.Color;
import org.junit.Test;

public class DialTest extends SlideShowTest {
    String direction = "0";

    Applet create() {
        return new SlideOnDemandDial();
    }

    void effect(AppletHost h) {
        h.param("dialspeed", "30").param("dialdirection", direction);
    }

    @Test
    public void canvasfit() throws Exception {
        canvasfitStretchesTheImage();
    }

    @Test
    public void directionZeroSweepsUpFromThreeOClockAndOneDown() throws Exception {
        // Two pixels 25 columns right of centre, three rows above and below it: above = 42 * 120 +
        // 85 = 5125.
        int above = (H / 2 - 3) * W + W / 2 + 25, below = (H / 2 + 3) * W + W / 2 + 25;
        int next = Color.green.getRGB();
        for (int d = 0; d <= 1; d++) {
            direction = "" + d;
            show(2, 0, 0);
            // Green is item 1, so either pixel turning green marks the hand's first sweep.
            AppletHost.waitFor("the hand", () -> frame()[above] == next || frame()[below] == next);
            int[] f = frame();
            assertEquals("direction " + d, d == 0, f[above] == next);
            assertEquals("direction " + d, d == 1, f[below] == next);
        }
    }
}
