import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.awt.Color;
import org.junit.Test;

public class PushTest extends SlideShowTest {
    String speed = "6", direction = "0";

    {
        // Push draws its images unscaled: full-size images show bgcolor where they taper.
        imageW = W;
        imageH = H;
    }

    Applet create() {
        return new SlideOnDemandPush();
    }

    void effect(AppletHost h) {
        h.param("pushspeed", speed).param("pushdirection", direction);
    }

    @Test
    public void everyDirectionOpensOnTheFirstItem() throws Exception {
        speed = "0";
        for (int d = 0; d <= 3; d++) {
            direction = "" + d;
            show(3, 0, 0);
            int[] f = frame();
            // Direction 1 starts with the next item's edge in the last column, 3 in the last row.
            for (int y = 0; y < H - 1; y++) {
                for (int x = 0; x < W - 1; x++) assertEquals("direction " + d + " at " + x + "," + y, Color.red.getRGB(), f[y * W + x]);
            }
        }
    }
}
