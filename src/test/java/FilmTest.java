/*
 * Drives SlideOnDemandFilm directly through AppletHost, outside SlideShowTest. Each start stops
 * the previous host, builds a new one with three plain-colour tiles and waits until the applet has
 * placed its first tiles. Tests then watch the positions of the tile objects and the offscreen
 * image, or send mouse events and read the links the host recorded. The host and film fields are
 * replaced by every start; close stops whichever host is last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class FilmTest {
    /**
     * An 80 by 80 canvas, so with 30-pixel tiles only part of the third tile fits in view.
     */
    static final int W = 80, H = 80, TILE = 30;
    static final Color OVER = new Color(255, 0, 255);
    AppletHost host;
    SlideOnDemandFilm film;
    /**
     * Read by start; a test sets it before calling start to change the size of every tile image.
     */
    int tile = TILE;

    /** Starts a film strip of three tiles, tile pixels square, on an 80 by 80 canvas. */
    void start(int direction, int speed) throws Exception {
        // Tests call start in a loop, so the previous applet is stopped first and only one runs at
        // a time.
        if (host != null) host.stop();
        host = new AppletHost().param("regcode", "none").param("loading", "1").param("delay", "10")
                .param("bgcolor", "255 255 255").param("overcolor", "255 0 255").param("border", "1|0 0 128|IN")
                .param("speed", "" + speed).param("direction", "" + direction).param("total", "3")
                .param("item0", "red.png|http://links.example/red|_blank").image("red.png", Color.red, tile, tile)
                .param("item1", "green.png|NONE|_self").image("green.png", Color.green, tile, tile)
                .param("item2", "blue.png|http://links.example/blue|right").image("blue.png", Color.blue, tile, tile);
        film = host.start(new SlideOnDemandFilm(), W, H);
        // With 30-pixel tiles all three items are placed at once; with a tile as wide as the view
        // (tile >= 80) only one is.
        AppletHost.waitFor("the first tiles", () -> film.objects.size() == (tile < W ? 3 : 1));
    }

    @After
    public void close() throws Exception {
        if (host != null) host.stop();
    }

    List<SlideOnDemandFilmObj> tiles() {
        // Copied under the list's own lock, so the caller gets a snapshot it can read while the
        // applet thread keeps changing the list.
        synchronized (film.objects) {
            List<SlideOnDemandFilmObj> list = new ArrayList<>();
            for (Object o : film.objects) list.add((SlideOnDemandFilmObj) o);
            return list;
        }
    }

    boolean wrapped() {
        List<SlideOnDemandFilmObj> t = tiles();
        // Item 2 directly followed by item 0 means the strip has run past its last item and
        // started over.
        for (int i = 1; i < t.size(); i++) if (t.get(i - 1).id == 2 && t.get(i).id == 0) return true;
        return false;
    }

    @Test
    public void stripScrollsInEachDirectionLoadingTilesAndWrappingToItemZero() throws Exception {
        // Expected sign of the first tile's move for directions 1 to 4: left, right, up, down.
        int[][] moves = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
        for (int direction = 1; direction <= 4; direction++) {
            start(direction, 2);
            List<SlideOnDemandFilmObj> strip = tiles();
            SlideOnDemandFilmObj first = strip.get(0);
            int x = first.x, y = first.y;
            assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(first.id, strip.get(1).id, strip.get(2).id));
            AppletHost.waitFor("item 0 after item 2", this::wrapped);
            // first is the live object, so its x and y have moved since they were read before the
            // wait.
            assertEquals("direction " + direction, moves[direction - 1][0], Integer.signum(first.x - x));
            assertEquals("direction " + direction, moves[direction - 1][1], Integer.signum(first.y - y));
            // The blue third item must have reached the visible canvas by now.
            assertTrue(SlideShowTest.has(SlideShowTest.screen(film), 0, 0, W, H, Color.blue));
        }
    }

    @Test
    public void aTileWiderThanTheViewScrollsAcrossIt() throws Exception {
        // 100 pixels, 20 more than the view, so one tile fills it.
        tile = W + 20;
        for (int direction = 1; direction <= 4; direction++) {
            start(direction, 2);
            SlideOnDemandFilmObj first = tiles().get(0);
            int x = first.x, y = first.y;
            // 10 pixels of travel in either axis is enough to prove it scrolls.
            AppletHost.waitFor("direction " + direction, () -> Math.abs(first.x - x) + Math.abs(first.y - y) >= 10);
            // The tile is still in the list after moving, so a tile larger than the view is not
            // dropped.
            assertTrue(tiles().contains(first));
        }
    }

    @Test
    public void hoverFramesTheTileInOvercolorAndShowsTheCopyright() throws Exception {
        // Speed 0 keeps the tiles still, so the second tile stays at x 30 to 59.
        start(1, 0);
        // x = 45, the middle of the second tile.
        host.mouse(MouseEvent.MOUSE_MOVED, TILE + 15, H / 2);
        // Just inside the second tile's left edge is where its overcolor frame is expected.
        AppletHost.waitFor("the frame", () -> SlideShowTest.screen(film).getRGB(TILE + 1, H / 2) == OVER.getRGB());
        // Columns 0 to 29 belong to the first tile, which must stay unframed.
        assertFalse("only the tile under the pointer", SlideShowTest.has(SlideShowTest.screen(film), 0, 0, TILE, H, OVER));
        assertTrue("copyright line", SlideShowTest.has(SlideShowTest.screen(film), 0, H - 15, W, H, Color.cyan));
        host.mouse(MouseEvent.MOUSE_EXITED, W + 5, H / 2);
        AppletHost.waitFor("no frame", () -> !SlideShowTest.has(SlideShowTest.screen(film), 0, 0, W, H, OVER));
    }

    @Test
    public void clickOpensTheTileLinkInItsTargetAndNoneOpensNothing() throws Exception {
        // With speed 0, x = 15, 75 and 45 fall on tiles 0, 2 and 1; each press follows a move to
        // the same point.
        start(1, 0);
        host.mouse(MouseEvent.MOUSE_MOVED, 15, H / 2);
        host.mouse(MouseEvent.MOUSE_PRESSED, 15, H / 2);
        host.mouse(MouseEvent.MOUSE_MOVED, 2 * TILE + 15, H / 2);
        host.mouse(MouseEvent.MOUSE_PRESSED, 2 * TILE + 15, H / 2);
        host.mouse(MouseEvent.MOUSE_MOVED, TILE + 15, H / 2);
        host.mouse(MouseEvent.MOUSE_PRESSED, TILE + 15, H / 2);
        // Red and blue open in their own targets in click order; green's link is NONE, so its
        // press adds nothing.
        assertEquals(Arrays.asList("http://links.example/red _blank", "http://links.example/blue right"),
                new ArrayList<>(host.documents));
    }

    @Test
    public void noticeShowsTheCountdownAndAClickOpensTheVendorPage() throws Exception {
        // The countdown check is shared with the slide-show applets.
        start(1, 2);
        SlideShowTest.notice(host, film);
    }
}
