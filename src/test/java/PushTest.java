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
    public void pushFromTheRightOpensOnTheFirstItem() throws Exception {
        direction = "1";
        speed = "0";
        show(3, 0, 0);
        int[] f = frame();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W - 1; x++) assertEquals("pixel " + x + "," + y, Color.red.getRGB(), f[y * W + x]);
        }
    }
}
