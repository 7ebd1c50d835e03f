/*
 * Base of the slide-show applet tests. show builds a fresh AppletHost with the shared parameters
 * and one plain-colour image per item, lets the subclass add its effect parameters, starts the
 * applet and waits for its first rendered frame. The helpers read the applet's private fields by
 * reflection, trying several names, and judge from pixels which item is on screen; the tests then
 * drive it with mouse events and check the host's recorded status texts and links. The host and
 * applet fields are replaced by every show, and close stops the last host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The four jobs that Break, Dial, Dot, Flip and Push share: show, hover, click and notice. Each
 * subclass names its applet and the parameters of its own effect.
 */
public abstract class SlideShowTest {
    /**
     * The canvas size; every pixel index below is y * W + x on this 120 by 90 grid.
     */
    static final int W = 120, H = 90;
    static final Color[] COLORS = { Color.red, Color.green, Color.blue };
    static final Color TEXT = Color.yellow, BORDER = new Color(0, 0, 128);
    /**
     * Fields are image, caption, caption position, link and target; green uses NONE for caption
     * and link, so it shows no caption and opens nothing.
     */
    static final String[] ITEMS = {
        "red.png|Red|10 30|http://links.example/red|_blank",
        "green.png|NONE|10 30|NONE|_self",
        "blue.png|Blue|10 30|http://links.example/blue|right" };

    AppletHost host;
    Applet applet;
    /** The size of the item images. */
    int imageW = W / 2, imageH = H / 2;
    /**
     * Sent as the canvasfit parameter by show; canvasfitStretchesTheImage sets it to 1 before
     * calling show.
     */
    String canvasfit = "0";

    abstract Applet create();

    /** Adds the applet's own parameters. */
    abstract void effect(AppletHost h);

    /** Starts the applet over the first total items. */
    void show(int total, int pause, int nrot) throws Exception {
        // Stops the applet of an earlier show in the same test, so only one runs.
        if (host != null) host.stop();
        // Magenta bgcolor, a 2-pixel navy OUT border and yellow text are the colours the pixel
        // checks below look for.
        host = new AppletHost().param("regcode", "none").param("loading", "1")
                .param("bgcolor", "255 0 255").param("border", "2|0 0 128|OUT")
                .param("text", "Dialog|1|14|255 255 0").param("canvasfit", canvasfit)
                .param("pause", "" + pause).param("nrot", "" + nrot).param("total", "" + total);
        for (int i = 0; i < total; i++) {
            // The file name is the text before the first bar, for example red.png, filled with
            // COLORS[i].
            host.param("item" + i, ITEMS[i]).image(ITEMS[i].substring(0, ITEMS[i].indexOf('|')), COLORS[i], imageW, imageH);
        }
        effect(host);
        applet = host.start(create(), W, H);
        // The frame array reads 0 before anything is rendered into it, so a non-zero last pixel
        // marks the first frame.
        AppletHost.waitFor("the first frame", () -> frame()[W * H - 1] != 0);
    }

    /** For the applets that read canvasfit: 1 stretches the image over the whole canvas. */
    void canvasfitStretchesTheImage() throws Exception {
        canvasfit = "1";
        show(2, 5, 0);
        // Points 3 pixels in from each corner: (3,3), (116,3), (3,86) and (116,86); a 60 by 45
        // image left unstretched would not reach them.
        for (int p : new int[] { 3 * W + 3, 4 * W - 4, W * H - 4 * W + 3, W * H - 3 * W - 4 }) {
            assertTrue("corner " + p, frame()[p] == COLORS[0].getRGB() || frame()[p] == COLORS[1].getRGB());
        }
    }

    @After
    public void close() throws Exception {
        if (host != null) host.stop();
    }

    /**
     * Each name is tried in turn on the applet's own class, skipping the ones it does not declare;
     * if none matches, IllegalArgumentException is thrown.
     */
    static Object field(Object o, String... names) {
        for (String name : names) {
            try {
                Field f = o.getClass().getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + Arrays.toString(names));
    }

    /**
     * The value must fit the field's type; for an int field such as delay an Integer is unboxed.
     */
    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The rendered frame, before caption, border and copyright go on. */
    int[] frame() {
        return (int[]) field(applet, "vpix", "vdata");
    }

    /** A copy of the offscreen image that paint copies to the screen, taken between two paints. */
    static BufferedImage screen(Applet a) {
        // The first of these names that the applet's class declares is used.
        BufferedImage img = (BufferedImage) field(a, "oi", "offImage", "offscreenImage", "offscreen");
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Paint holds the applet's lock while it uses this image, so the copy is never taken
        // halfway through a paint.
        synchronized (a) {
            copy.setRGB(0, 0, w, h, img.getRGB(0, 0, w, h, null, 0, w), 0, w);
        }
        return copy;
    }

    /** The item whose colour fills the whole middle of the frame, or -1. */
    int shown() {
        int[] f = frame();
        // The centre pixel must match a grid every 5 pixels over x 40 to 80 and y 30 to 60; a
        // mixed or magenta middle gives -1.
        int c = f[W * H / 2 + W / 2];
        for (int y = H / 2 - 15; y <= H / 2 + 15; y += 5) {
            for (int x = W / 2 - 20; x <= W / 2 + 20; x += 5) if (f[y * W + x] != c) return -1;
        }
        for (int i = 0; i < COLORS.length; i++) if (COLORS[i].getRGB() == c) return i;
        return -1;
    }

    static boolean has(BufferedImage img, int x0, int y0, int x1, int y1, Color c) {
        // The rectangle is half-open: x0 to x1 - 1 and y0 to y1 - 1.
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (img.getRGB(x, y) == c.getRGB()) return true;
        return false;
    }

    /** Waits until the frame has shown one item, and no other, for 1.2 seconds, and returns it. */
    int settled() throws Exception {
        // One-element arrays give the lambda state it can change across calls.
        int[] last = { -1 };
        long[] since = { 0 };
        AppletHost.waitFor("a settled item", () -> {
            int s = shown();
            // Transition frames that read -1 do not reset the clock; only a different item does.
            if (s >= 0 && s != last[0]) { last[0] = s; since[0] = System.currentTimeMillis(); }
            return last[0] >= 0 && System.currentTimeMillis() - since[0] > 1200;
        });
        return last[0];
    }

    @Test
    public void showCyclesTheItemsPausesAndStopsOnTheLastAfterNrot() throws Exception {
        // Three items, a one-second pause, one round.
        show(3, 1, 1);
        List<Integer> seen = new ArrayList<>();
        boolean background = false;
        // still is when the frame last changed; longest is the longest run without a change seen
        // before the show stopped.
        long still = 0, longest = 0, tick = System.currentTimeMillis(), stopped = 0;
        int hash = 0;
        // Once go turns false, watches one second and two more pauses: no other item may come back.
        while (System.currentTimeMillis() - tick < 30000 && (stopped == 0 || System.currentTimeMillis() - stopped < 3000)) {
            if (stopped == 0 && !(Boolean) field(applet, "go")) stopped = System.currentTimeMillis();
            int[] f = frame();
            int s = shown();
            // Each item is recorded once for every run in which it fills the middle.
            if (s >= 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != s)) seen.add(s);
            // Every seventh pixel is sampled for a magenta-like colour: red equal to blue above 0
            // and green 0.
            for (int i = 0; i < f.length && !background; i += 7) {
                Color c = new Color(f[i]);
                background = c.getRed() > 0 && c.getRed() == c.getBlue() && c.getGreen() == 0;
            }
            int h = Arrays.hashCode(f);
            long now = System.currentTimeMillis();
            if (h != hash) { hash = h; still = now; }
            // The frame resting after the stop is left out, so only pauses during the show count.
            if (stopped == 0) longest = Math.max(longest, now - still);
            Thread.sleep(5);
        }
        assertTrue("cycles 0, 1, 2 and stays on 2: " + seen, seen.equals(Arrays.asList(0, 1, 2)) || seen.equals(Arrays.asList(1, 2)));
        assertTrue("bgcolor shows where no image lies", background);
        // The one-second pause must hold a frame unchanged for at least 900 ms.
        assertTrue("a whole slide stays for the pause, held " + longest + " ms", longest >= 900);
        assertEquals("stops on the last item", 2, shown());
        BufferedImage img = screen(applet);
        // Yellow caption text inside x 10 to 59, y 16 to 31; its black outline is looked for one
        // pixel further out.
        assertTrue("caption in the text colour", has(img, 10, 16, 60, 32, TEXT));
        assertTrue("caption outline", has(img, 9, 15, 60, 33, Color.black));
        // OUT draws the left edge in the brighter and the right edge in the darker border colour.
        assertEquals("raised border", BORDER.brighter().getRGB(), img.getRGB(0, H / 2));
        assertEquals("raised border", BORDER.darker().getRGB(), img.getRGB(W - 1, H / 2));
    }

    @Test
    public void hoverHoldsTheItemShowsItsLinkAndCopyrightAndLeavingResumes() throws Exception {
        // Two items, a one-second pause and nrot 0.
        show(2, 1, 0);
        host.mouse(MouseEvent.MOUSE_MOVED, W / 2, H / 2);
        // Once a frame has been drawn under the pointer, the picture is the item whose caption is
        // drawn: red with "Red", green with none.
        Thread.sleep(150);
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            BufferedImage img = screen(applet);
            boolean caption = has(img, 10, 16, 60, 32, TEXT);
            assertFalse("a green picture under the Red caption", caption && has(img, 3, 3, W - 3, H - 3, Color.green));
            assertFalse("a red picture without its caption", !caption && has(img, 3, 3, W - 3, H - 3, Color.red));
        }
        // Two rounds, so that both the captioned, linked item 0 and the NONE item 1 get held.
        for (int round = 0; round < 2; round++) {
            host.mouse(MouseEvent.MOUSE_MOVED, W / 2, H / 2);
            int held = settled();
            int said = host.status.size();
            host.mouse(MouseEvent.MOUSE_MOVED, W / 2, H / 2);
            // The second move over the held item shows its link as status, or an empty text for
            // NONE.
            assertTrue(host.statusSince(said).contains(held == 0 ? "http://links.example/red" : ""));
            BufferedImage img = screen(applet);
            assertEquals("caption unless NONE", held == 0, has(img, 10, 16, 60, 32, TEXT));
            assertTrue("copyright line", has(img, W / 2, H - 20, W, H, Color.cyan));
            said = host.status.size();
            host.mouse(MouseEvent.MOUSE_EXITED, W + 5, H / 2);
            assertTrue(host.statusSince(said).stream().anyMatch(t -> t.contains("(C)")));
            // With two items, 1 - held is the other item, which the resumed show moves on to.
            AppletHost.waitFor("the show to resume", () -> shown() == 1 - held);
        }
        assertFalse("no copyright once left", has(screen(applet), W / 2, H - 20, W, H, Color.cyan));
    }

    @Test
    public void hoverOverTheLastItemCountsNoRound() throws Exception {
        // Two items, no pause and two rounds.
        show(2, 0, 2);
        host.mouse(MouseEvent.MOUSE_MOVED, W / 2, H / 2);
        Thread.sleep(3000);
        assertTrue("still running after several transitions under the pointer", (Boolean) field(applet, "go"));
        // A pause of one second from here on, so item 0 rests long enough to be seen before the
        // last round ends the show.
        set(applet, "delay", 1000);
        host.mouse(MouseEvent.MOUSE_EXITED, W + 5, H / 2);
        // Item 0 showing again means the show kept going after the pointer left.
        AppletHost.waitFor("item 0 again", () -> shown() == 0);
    }

    @Test
    public void clickOpensTheItemLinkInItsTargetAndNoneOpensNothing() throws Exception {
        show(2, 0, 0);
        for (int round = 0; round < 2; round++) {
            host.mouse(MouseEvent.MOUSE_MOVED, W / 2, H / 2);
            int held = settled();
            host.mouse(MouseEvent.MOUSE_PRESSED, W / 2, H / 2);
            // Only item 0 has a link, opened in its _blank target; the list is cleared for the
            // next round.
            assertEquals(held == 0 ? Arrays.asList("http://links.example/red _blank") : Arrays.asList(),
                    new ArrayList<>(host.documents));
            host.documents.clear();
            host.mouse(MouseEvent.MOUSE_EXITED, W + 5, H / 2);
            // The show must move on once the pointer leaves.
            AppletHost.waitFor("the next item", () -> shown() == 1 - held);
        }
    }

    @Test
    public void noticeShowsTheCountdownAndAClickOpensTheVendorPage() throws Exception {
        show(2, 0, 0);
        notice(host, applet);
    }

    /** With the applet's thread stopped, sets the countdown and checks what paint and a click do. */
    static void notice(AppletHost host, Applet applet) throws Exception {
        // The thread is taken before the stop and joined for up to 5 seconds, so nothing repaints
        // while the fields are changed.
        Thread thread = (Thread) field(applet, "t", "thread");
        AppletHost.stopApplet(applet);
        thread.join(5000);
        set(applet, "nBlock", 7);
        // The offscreen image is checked afterwards, not this scratch image.
        applet.paint(new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
        BufferedImage img = screen(applet);
        // The notice starts with black at (2,2).
        assertEquals(Color.black.getRGB(), img.getRGB(2, 2));
        assertTrue("title", has(img, 0, 0, img.getWidth(), img.getHeight(), Color.white));
        assertTrue("countdown", has(img, 0, 0, img.getWidth(), img.getHeight(), Color.yellow));
        host.documents.clear();
        host.mouse(MouseEvent.MOUSE_PRESSED, 10, 10);
        assertEquals(1, host.documents.size());
        // One page ending in unregistered.html, opened in _blank.
        assertTrue(host.documents.get(0), host.documents.get(0).matches("http://www\\.[a-z.-]+/unregistered\\.html _blank"));
        // The press sets clicked, which the name of the message reads as the page no longer
        // opening by itself.
        assertTrue("the page no longer opens by itself", (Boolean) field(applet, "clicked"));
    }
}
