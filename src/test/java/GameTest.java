/*
 * Drives the real MIDlet in MicroEmulator: each test starts a fresh emulator from
 * BubbleIsland.jad, sends key codes and reads the game's fields to check start-up, menu moves and
 * exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Start, menu and exit, through the MIDlet as MicroEmulator runs it. */
public class GameTest {
    private Emulator e;

    @Before
    public void start() throws Exception {
        e = Emulator.start("BubbleIsland.jad");
    }

    @After
    public void stop() throws Exception {
        e.stop();
    }

    @Test
    public void startShowsTheLogoThenTheMenu() throws Exception {
        Emulator.waitFor("the logo", () -> e.current() == e.get("BubbleIsland", "menu"));
        assertNotNull(e.get("MenuScreen", "logoImage"));
        // The state stays 0 while the logo screen holds the display.
        assertEquals(0, e.state());
        e.waitForState(3);
        Emulator.waitFor("the game canvas", () -> e.current() == e.game());
        assertEquals(1, e.number("GameCanvas", "startupPhase"));
    }

    @Test
    public void menuMovesAndChoosesPlay() throws Exception {
        e.waitForState(3);
        e.key(-2);
        // This JAD puts More Games in the menu, so there are three items, and -2 steps from Play
        // to index 1.
        assertEquals(1, e.number(e.game(), "selected"));
        e.key(-1);
        e.key(-1);
        // Up from the first item wraps to the last: Play, More Games, Exit.
        assertEquals(2, e.number(e.game(), "selected"));
        // From Exit, -2 wraps to Play at index 0, and -5 chooses it.
        e.key(-2);
        e.key(-5);
        e.waitForState(11);
        assertNotNull(e.get(e.game(), "snake"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        e.waitForState(3);
        // -1 from Play wraps to Exit, and -6 chooses it.
        e.key(-1);
        e.key(-6);
        Emulator.waitFor("the MIDlet to end", e::destroyed);
        assertEquals(8, e.state());
        assertEquals(Boolean.FALSE, e.get("GameFlags", "running"));
    }
}
