import java.applet.Applet;

public class DotTest extends SlideShowTest {
    Applet create() {
        return new SlideOnDemandDot();
    }

    void effect(AppletHost h) {

    }
}
