/*
 * Runs the MIDlet under several JAD files and checks the More Games screen wherever it can appear:
 * in the menu, at boot and before exit. A URL request is detected by the URL showing up in what
 * the emulator has printed since start-up. In these tests, key -6 is OK and -7 is Back on the
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

/**
 * The More Games screen as the JAD sets it up: where it shows, what OK and Back do, and its
 * texts. BubbleIsland.jad has a WAP screen at location Menu that keeps the game open.
 */
public class MoreGamesTest {
    private static final String URL = "http://localhost:8080/games";
    private Emulator e;

    @After
    public void stop() throws Exception {
        e.stop();
    }

    private boolean urlRequested() {
        return Emulator.printed.toString().contains(URL);
    }

    /** Chooses More Games, the second item of the menu. */
    private void openFromTheMenu() throws Exception {
        e = Emulator.start("BubbleIsland.jad");
        e.waitForState(3);
        // -2 moves from Play to More Games, and -5 chooses it.
        e.key(-2);
        e.key(-5);
        e.waitForState(5);
    }

    @Test
    public void menuItemOpensTheUrlAndTheGameKeepsRunning() throws Exception {
        openFromTheMenu();
        e.key(-6);
        Emulator.waitFor("the URL request", this::urlRequested);
        // The wait gives the game time to end if opening the URL closed it; it must still be
        // running in state 5.
        Thread.sleep(1500);
        assertFalse(e.destroyed());
        assertEquals(5, e.state());
        e.key(-7);
        e.waitForState(3);
    }

    @Test
    public void tapOnTheRightButtonGoesBack() throws Exception {
        openFromTheMenu();
        // Lets the loop run in state 5 before the tap.
        Thread.sleep(100);
        // A press and release at (100, 150), near the lower right corner of the 128x160 screen,
        // sets pointerTapped.
        e.call(e.game(), "pointerPressed", 100, 150);
        e.call(e.game(), "pointerReleased", 100, 150);
        e.waitForState(3);
    }

    @Test
    public void staticScreenAtBootShowsBeforeTheMenu() throws Exception {
        e = Emulator.start("src/test/resources/boot-static.jad");
        // This JAD places the screen at boot, so state 0 leads to 5 instead of 3.
        e.waitForState(5);
        assertEquals(1, e.number("MoreGamesScreen", "type"));
        // The static screen opens nothing.
        e.key(-6);
        Thread.sleep(200);
        assertFalse(urlRequested());
        e.key(-7);
        e.waitForState(3);
    }

    /** Chooses Exit, the second item of a menu without More Games. */
    private void chooseExit() throws Exception {
        e.waitForState(3);
        // With no More Games entry in the menu, -2 from Play reaches Exit.
        e.key(-2);
        e.key(-5);
    }

    @Test
    public void exitLocationShowsTheScreenAndBackExits() throws Exception {
        e = Emulator.start("src/test/resources/exit-close.jad");
        chooseExit();
        // exit-close.jad places the screen at exit, so Exit shows it instead of ending.
        e.waitForState(5);
        e.key(-7);
        Emulator.waitFor("the MIDlet to end", e::destroyed);
        assertEquals(8, e.state());
    }

    @Test
    public void closeShowsTheClosingTextThenOpensTheUrlAndEnds() throws Exception {
        e = Emulator.start("src/test/resources/exit-close.jad");
        chooseExit();
        e.waitForState(5);
        e.key(-6);
        // The first OK only shows the closing text; no URL is requested yet.
        assertEquals(Boolean.TRUE, e.get("MoreGamesScreen", "closedShown"));
        Thread.sleep(200);
        assertFalse(urlRequested());
        e.key(-6);
        Emulator.waitFor("the URL request", this::urlRequested);
        Emulator.waitFor("the MIDlet to end", e::destroyed);
    }

    @Test
    public void missingJadValueLeavesTheScreenOff() throws Exception {
        e = Emulator.start("src/test/resources/missing-type.jad");
        e.waitForState(3);
        assertEquals(Boolean.FALSE, e.call("MoreGamesScreen", "isActive"));
        assertEquals("Get More Games", e.call("MoreGamesScreen", "getMoreGamesLabel"));
        chooseExit();
        // With the screen off, Exit ends the MIDlet directly.
        Emulator.waitFor("the MIDlet to end", e::destroyed);
    }

    @Test
    public void missingLanguageFallsBackToEnglish() throws Exception {
        e = Emulator.start("BubbleIsland.jad");
        e.waitForState(3);
        // A language code with no texts makes both the label and the title use the English text.
        e.call("MoreGamesScreen", "setLanguage", "XX");
        assertEquals("More Games", e.call("MoreGamesScreen", "getMoreGamesLabel"));
        assertEquals("More Games", e.get("MoreGamesScreen", "titleText"));
    }
}
