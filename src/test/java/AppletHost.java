import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/**
 * Plays the browser's part for one applet in a test: the page's parameters, a document base in a
 * temporary folder holding plain-colour images, images through the Toolkit, and a record of the
 * applet's showStatus and showDocument calls.
 */
class AppletHost implements AppletStub, AppletContext {
    final Map<String, String> params = new HashMap<>();
    final List<String> status = Collections.synchronizedList(new ArrayList<>());
    /** Each call as "url target"; showDocument(url) records the target as "null". */
    final List<String> documents = Collections.synchronizedList(new ArrayList<>());
    final File dir;
    Frame frame;
    Applet applet;

    static {
        // A browser's stop() kills the applet's thread; a kill inside the first use of the font
        // classes would leave them broken for the rest of the run, so they are loaded here first.
        Graphics g = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).getGraphics();
        g.setFont(new Font("Dialog", Font.BOLD, 14));
        g.drawString("x", g.getFontMetrics().stringWidth("x"), g.getFontMetrics().getHeight());
    }

    AppletHost() throws Exception {
        dir = Files.createTempDirectory("applet").toFile();
    }

    AppletHost param(String name, String value) {
        params.put(name, value);
        return this;
    }

    AppletHost image(String name, Color color, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, color.getRGB());
        ImageIO.write(img, "png", new File(dir, name));
        return this;
    }

    /** The status texts shown since the first from of them. */
    List<String> statusSince(int from) {
        synchronized (status) {
            return new ArrayList<>(status.subList(from, status.size()));
        }
    }

    /** Puts the applet in a frame and calls init(), shows it and calls start(), as a browser does. */
    <T extends Applet> T start(T a, int w, int h) throws Exception {
        awayFromNotice();
        applet = a;
        a.setStub(this);
        EventQueue.invokeAndWait(() -> {
            frame = new Frame();
            frame.setUndecorated(true);
            frame.setLayout(null);
            frame.setBounds(0, 0, w, h);
            a.setBounds(0, 0, w, h);
            frame.add(a);
            frame.addNotify();
        });
        a.init();
        EventQueue.invokeAndWait(() -> frame.setVisible(true));
        a.start();
        return a;
    }

    void stop() throws Exception {
        stopApplet(applet);
        EventQueue.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Calls the applet's stop(), which kills its thread. Paint holds the applet's lock while it
     * draws on the screen, under the toolkit's lock; a thread killed there would keep the toolkit
     * locked for good, so the kill is made while the test holds the applet's lock.
     */
    static void stopApplet(Applet a) {
        synchronized (a) {
            a.stop();
        }
    }

    /** Delivers a mouse event to the applet, so that its own mouseMove, mouseDown or mouseExit runs. */
    void mouse(int id, int x, int y) throws Exception {
        EventQueue.invokeAndWait(() -> applet.dispatchEvent(
                new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 1, false)));
    }

    /**
     * The applets show their notice by the wall clock, in the first 20 seconds of every tenth
     * minute: a test starts only when that window is at least 45 seconds away.
     */
    static void awayFromNotice() throws InterruptedException {
        while (true) {
            Date now = new Date();
            int m = now.getMinutes() % 10, s = now.getSeconds();
            if (!(m == 0 && s <= 21) && !(m == 9 && s >= 15)) return;
            Thread.sleep(500);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(1);
        }
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() {
        try {
            return dir.toURI().toURL();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    public URL getCodeBase() { return getDocumentBase(); }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { documents.add(url + " null"); }
    public void showDocument(URL url, String target) { documents.add(url + " " + target); }
    public void showStatus(String text) { status.add(text); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
