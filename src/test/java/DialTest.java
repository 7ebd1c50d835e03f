import java.applet.Applet;

public class DialTest extends SlideShowTest {
    Applet create() {
        return new SlideOnDemandDial();
    }

    void effect(AppletHost h) {
        h.param("dialspeed", "30").param("dialdirection", "0");
    }
}
