import java.applet.Applet;

public class BreakTest extends SlideShowTest {
    Applet create() {
        return new SlideOnDemandBreak();
    }

    void effect(AppletHost h) {
        h.param("level", "2");
    }
}
