/*
 * Runs the shared slide-show checks against SlideOnDemandBreak, with level as its effect
 * parameter, and adds one test that the pieces cut at level 1 cover the canvas area exactly.
 */
import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.awt.Polygon;
import org.junit.Test;

public class BreakTest extends SlideShowTest {
    String level = "2";

    Applet create() {
        return new SlideOnDemandBreak();
    }

    void effect(AppletHost h) {
        h.param("level", level);
    }

    @Test
    public void canvasfit() throws Exception {
        canvasfitStretchesTheImage();
    }

    @Test
    public void thePiecesTileTheCanvas() throws Exception {
        // One cut across the canvas: its ends lie on the canvas edges, so the two pieces tile it.
        level = "1";
        show(2, 5, 0);
        long twiceArea = 0;
        for (Polygon p : ((SlideOnDemandBreak) applet).polys) {
            for (int k = 0; k < p.npoints; k++) {
                int n = (k + 1) % p.npoints;
                // Shoelace sum: each edge adds its cross product, so one piece's total is twice
                // its signed area; the pieces together must give 2 * 119 * 89 = 21182.
                twiceArea += (long) p.xpoints[k] * p.ypoints[n] - (long) p.xpoints[n] * p.ypoints[k];
            }
        }
        assertEquals(2L * (W - 1) * (H - 1), Math.abs(twiceArea));
    }
}
