import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TextRenderer's text rules, with the game's font 0 as the MIDlet loads it: glyphs 6 pixels wide
 * and 8 high drawn 5 apart, a space 4 wide.
 */
public class TextRendererTest {
    private static Emulator e;

    /** Starts the MIDlet, then stops its loop, since text layout uses shared buffers. */
    @BeforeClass
    public static void start() throws Exception {
        e = Emulator.start("BubbleIsland.jad");
        e.waitForState(3);
        // The fields are static, so one stopped MIDlet serves every test.
        e.set("GameFlags", "running", false);
        // Gives the loop time to finish the pass it is in before layout starts.
        Thread.sleep(200);
        e.call("TextRenderer", "setCurrentFont", 0);
    }

    private static String wrap(String text, int width, int lines) {
        return (String) e.call("TextRenderer", "wrapText", text, width, lines);
    }

    @Test
    public void wrapsAtSpacesToTheWidth() {
        // AAA is 16 wide (5 + 5 + 6), so AAA BBB with its space needs more than 30 and at most 40.
        assertEquals("AAA\nBBB", wrap("AAA BBB", 30, 1000));
        assertEquals("AAA BBB", wrap("AAA BBB", 40, 1000));
        // A word wider than the width stays whole.
        assertEquals("AAAAAAAAAA", wrap("AAAAAAAAAA", 30, 1000));
        // Past the line cap the text ends at the last break.
        assertEquals("AAA", wrap("AAA BBB CCC", 20, 1));
    }

    /** The columns and rows that "AB" covers when drawn at 64, 80 with the anchor. */
    private static int[] drawn(int anchor) {
        Image image = Image.createImage(128, 160);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        e.call("TextRenderer", "drawText", "ab", g, 128, 64, 80, anchor);
        int[] pixels = new int[128 * 160];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 160);
        // Starts inverted, so the first lit pixel sets all four bounds.
        int[] box = { 128, 160, -1, -1 };
        for (int i = 0; i < pixels.length; i++) {
            // Only the colour is compared, against the black fill.
            if ((pixels[i] & 0xFFFFFF) != 0) {
                box[0] = Math.min(box[0], i % 128);
                box[1] = Math.min(box[1], i / 128);
                box[2] = Math.max(box[2], i % 128);
                box[3] = Math.max(box[3], i / 128);
            }
        }
        return box;
    }

    @Test
    public void anchorsPlaceTheText() {
        // "AB" is 11 pixels wide and 8 high.
        assertEquals("64,80,74,87", join(drawn(Graphics.LEFT | Graphics.TOP)));
        assertEquals("59,76,69,83", join(drawn(Graphics.HCENTER | Graphics.VCENTER)));
        assertEquals("53,72,63,79", join(drawn(Graphics.RIGHT | Graphics.BOTTOM)));
        // The text panel is centred on the 128-wide screen.
        assertEquals(128, 2 * e.number("TextRenderer", "panelX") + e.number("TextRenderer", "panelWidth"));
    }

    private static String join(int[] box) {
        return box[0] + "," + box[1] + "," + box[2] + "," + box[3];
    }

    @Test
    public void countsPages() {
        // Five lines at two per page round up to three pages.
        assertEquals(3, e.call("TextRenderer", "countPages", "A\nB\nC\nD\nE", 2));
        // Empty text still counts as one page.
        assertEquals(1, e.call("TextRenderer", "countPages", "", 2));
        // A trailing newline starts a second, empty line.
        assertEquals(2, e.call("TextRenderer", "countPages", "A\n", 1));
    }

    @Test
    public void findsTheEndOfLines() {
        assertEquals(3, e.call("TextRenderer", "findLineEnd", "AB\nCD", 0, 1));
        // Past the last line the result is one more than the length, 6 for this 5-character text.
        assertEquals(6, e.call("TextRenderer", "findLineEnd", "AB\nCD", 3, 1));
        assertEquals(3, e.call("TextRenderer", "findLineEnd", "AB", 0, 2));
    }

    @Test
    public void decodesPackageText() {
        e.call("TextRenderer", "loadTexts", 0);
        assertEquals("PLAY", e.call("TextRenderer", "getText", 0));
        assertEquals("GAME OVER", e.call("TextRenderer", "getText", 3));
        assertEquals("PAUSED", e.call("TextRenderer", "getText", 4));
        assertEquals("", e.call("TextRenderer", "getText", -1));
        // An empty entry, which loadTexts leaves null, reads as "".
        ((String[]) e.get("TextRenderer", "texts"))[1] = null;
        assertEquals("", e.call("TextRenderer", "getText", 1));
    }
}
