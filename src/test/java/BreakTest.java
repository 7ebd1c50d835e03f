import java.applet.Applet;
import org.junit.Test;

public class BreakTest extends SlideShowTest {
    Applet create() {
        return new SlideOnDemandBreak();
    }

    void effect(AppletHost h) {
        h.param("level", "2");
    }

    @Test
    public void canvasfit() throws Exception {
        canvasfitStretchesTheImage();
    }
}
