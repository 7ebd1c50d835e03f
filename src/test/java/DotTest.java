/*
 * Runs the shared slide-show checks and the canvasfit check against SlideOnDemandDot, adding no
 * effect parameters.
 */
import java.applet.Applet;
import org.junit.Test;

public class DotTest extends SlideShowTest {
    Applet create() {
        return new SlideOnDemandDot();
    }

    void effect(AppletHost h) {

    }

    @Test
    public void canvasfit() throws Exception {
        canvasfitStretchesTheImage();
    }
}
