import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A round of play and its pause, through the MIDlet as MicroEmulator runs it. */
public class RoundTest {
    private Emulator e;
    private Object game;
    private Object snake;

    /** Starts a round from the menu, with no hazards and no food in it yet. */
    @Before
    public void play() throws Exception {
        e = Emulator.start("BubbleIsland.jad");
        // State 3 is reached again at the end of steerEatAndHitAHazard, and 11 while the round
        // runs.
        e.waitForState(3);
        e.key(-5);
        e.waitForState(11);
        game = e.game();
        snake = e.get(game, "snake");
        // The loop updates the round while it holds the canvas's lock.
        synchronized (game) {
            e.set(game, "critters", Array.newInstance(e.type("Critter"), 0));
            e.set(game, "flyers", Array.newInstance(e.type("Walker2"), 0));
            e.set(game, "walkers", Array.newInstance(e.type("Walker"), 0));
            e.set(game, "bubbles", Array.newInstance(e.type("Bubble"), 0));
        }
    }

    @After
    public void stop() throws Exception {
        e.stop();
    }

    private int headX() {
        return (Integer) e.call(snake, "getHeadX");
    }

    private int headY() {
        return (Integer) e.call(snake, "getHeadY");
    }

    /** Puts one thing of the given kind on the snake's head. */
    private void putOnHead(String field, String type, Object thing) {
        synchronized (game) {
            // Each call replaces the whole array, so anything put earlier of that kind is dropped.
            Object things = Array.newInstance(e.type(type), 1);
            Array.set(things, 0, thing);
            e.set(game, field, things);
        }
    }

    @Test
    public void steerEatAndHitAHazard() throws Exception {
        assertEquals(0, e.number("GameFlags", "score"));
        e.key(-4);
        assertEquals(0, e.number(snake, "direction"));
        // Taken before the bubble, so growth is checked as exactly one more segment.
        int segments = e.number(snake, "segmentCount");

        // A bubble (kind 4 stays put) on the head pops, scores and queues one segment.
        Object bubble = e.make("Bubble", 4, headX(), headY());
        putOnHead("bubbles", "Bubble", bubble);
        // The loop scores on its own thread, so the test waits rather than reading at once.
        Emulator.waitFor("the score", () -> e.number("GameFlags", "score") == 1);
        // The popped bubble stays in the array, still animating, after it has scored.
        assertEquals(Boolean.TRUE, e.get(bubble, "animating"));
        Emulator.waitFor("a new segment", () -> e.number(snake, "segmentCount") == segments + 1);

        // So does a walker.
        putOnHead("walkers", "Walker", e.make("Walker", 0, headX(), headY()));
        // The score keeps adding up, so the walker makes it 2.
        Emulator.waitFor("the score", () -> e.number("GameFlags", "score") == 2);

        // A critter on the head ends the round; any key then goes back to the menu.
        putOnHead("critters", "Critter", e.make("Critter", 0, headX(), headY()));
        e.waitForState(12);
        assertEquals(Boolean.TRUE, e.get("GameFlags", "gameOver"));
        e.key('1');
        e.waitForState(3);
    }

    @Test
    public void flyerEndsTheRound() throws Exception {
        putOnHead("flyers", "Walker2", e.make("Walker2", 0, headX(), headY()));
        e.waitForState(12);
    }

    /** New critters and flyers, at the start and as replacements, keep clear of the head. */
    @Test
    public void newHazardsKeepClearOfTheHead() throws Exception {
        // Element 0 of segments is the head, which headX and headY read.
        Object head = Array.get(e.get(snake, "segments"), 0);
        // Edge places such as x 0 and y 144 leave room for a clear spot on one side only.
        int[][] places = { { 56, 60 }, { 0, 144 }, { 112, 16 } };
        // Holding the lock keeps the loop from moving the head between placing it and the draws.
        synchronized (game) {
            for (int[] place : places) {
                e.set(head, "x", place[0]);
                e.set(head, "y", place[1]);
                // Many draws per place, so a rule that held only some of the time would fail.
                for (int i = 0; i < 200; i++) {
                    int x = e.number(e.call(game, "newCritter"), "posX");
                    // For a head at x 56, a critter passes only at x 24 or less, or 88 or more.
                    assertTrue(x + " by " + place[0], Math.abs(x - place[0]) >= 32);
                    int y = e.number(e.call(game, "newFlyer"), "y");
                    assertTrue(y + " by " + place[1], Math.abs(y - place[1]) >= 48);
                }
            }
        }
    }

    @Test
    public void pauseFreezesTheRoundUntilAKey() throws Exception {
        e.call(e.midlet, "pauseApp");
        assertEquals(Boolean.TRUE, e.get(game, "paused"));
        int y = headY();
        // 200 ms with no change in head y shows the loop skips updates while paused.
        Thread.sleep(200);
        assertEquals(y, headY());
        e.key('1');
        assertFalse((Boolean) e.get(game, "paused"));
        Emulator.waitFor("the snake to move", () -> headY() != y);

        // Hiding the canvas during play pauses it too.
        e.call(game, "hideNotify");
        assertEquals(Boolean.TRUE, e.get(game, "paused"));
    }
}
