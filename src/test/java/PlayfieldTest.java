/*
 * Makes the game's sprite objects inside one running MIDlet and calls their methods through
 * reflection, checking positions and states after single moves. Each test builds its own objects,
 * so the shared emulator only supplies the class loader and the loaded resources. It starts once
 * for the class and waits for the menu, so loading has finished first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a round rests on: how Snake, Walker, Bubble, Walker2 and Critter move. They load
 * their sprites from the MIDlet's resources, so they are made inside the running MIDlet.
 */
public class PlayfieldTest {
    private static Emulator e;

    @BeforeClass
    public static void start() throws Exception {
        e = Emulator.start("BubbleIsland.jad");
        e.waitForState(3);
    }

    @AfterClass
    public static void stop() throws Exception {
        e.stop();
    }

    /**
     * Reads a static Bounds field through the MIDlet's class loader.
     */
    private static int bound(String name) {
        return e.number("Bounds", name);
    }

    private static Object segment(Object snake, int i) {
        // Index 0 is the head.
        return ((Object[]) e.get(snake, "segments"))[i];
    }

    @Test
    public void snakeIgnoresAReversal() throws Exception {
        Object snake = e.make("Snake");
        // A new snake heads in direction 2, and 3 reverses it, so the call leaves 2; 1 is not a
        // reversal and is taken.
        e.call(snake, "setDirection", 3);
        assertEquals(2, e.number(snake, "direction"));
        e.call(snake, "setDirection", 1);
        assertEquals(1, e.number(snake, "direction"));
    }

    @Test
    public void snakeSegmentsTurnWhereTheHeadTurned() throws Exception {
        Object snake = e.make("Snake");
        e.call(snake, "setDirection", 0);
        Object head = segment(snake, 0);
        Object middle = segment(snake, 1);
        // The middle segment keeps direction 2 until it reaches the head's turning point; the loop
        // stops there or after 20 moves.
        for (int i = 0; i < 20 && e.number(middle, "direction") == 2; i++) {
            e.call(snake, "move");
        }
        assertEquals(0, e.number(middle, "direction"));
        assertEquals(e.number(head, "y"), e.number(middle, "y"));
        // After turning, the middle segment is on the head's row, one 16-pixel sprite behind it.
        assertEquals(e.number(head, "x") - 16, e.number(middle, "x"));
    }

    @Test
    public void snakeWrapsAtTheBounds() throws Exception {
        Object snake = e.make("Snake");
        e.call(snake, "setDirection", 0);
        // With the head at maxX - 1, that is 111, one step in direction 0 passes maxX and wraps
        // the head to minX.
        e.set(segment(snake, 0), "x", bound("maxX") - 1);
        e.call(snake, "move");
        assertEquals(bound("minX"), e.call(snake, "getHeadX"));
    }

    @Test
    public void snakeAddsOneQueuedSegmentPerMove() throws Exception {
        Object snake = e.make("Snake");
        e.call(snake, "queueGrowth", 16);
        e.call(snake, "queueGrowth", 16);
        int tailY = (Integer) e.call(snake, "getTailY");
        e.call(snake, "move");
        // A new snake has three segments, and the first move adds one queued segment.
        assertEquals(4, e.number(snake, "segmentCount"));
        // The new segment starts one gap behind the tail and moves with it.
        assertEquals(tailY + 16 - 2, e.call(snake, "getTailY"));
        assertEquals(16, e.number(segment(snake, 3), "spriteId"));
        e.call(snake, "move");
        e.call(snake, "move");
        // After three moves both queued segments are in, making five.
        assertEquals(5, e.number(snake, "segmentCount"));
    }

    @Test
    public void walkerBouncesAtTheBounds() throws Exception {
        Object walker = e.make("Walker", 0, 50, bound("minY"));
        e.call(walker, "setState", 0, 0);
        e.call(walker, "move");
        // At minY in state 0, one move turns the walker to state 1.
        assertEquals(1, e.number(walker, "state"));

        // Moving right, its sideways bounce turns at bottomTurn.
        walker = e.make("Walker", 0, 50, bound("bottomTurn") - 1);
        e.call(walker, "setState", 2, 2);
        e.call(walker, "move");
        // At 143, one pixel above bottomTurn, one move sets turnState to 3.
        assertEquals(3, e.number(walker, "turnState"));

        // One made without arguments is a slow walker of kind 0 and moves too.
        walker = e.make("Walker");
        e.call(walker, "setState", 1, 0);
        e.call(walker, "move");
        // One move leaves posY at 1.
        assertEquals(1, e.number(walker, "posY"));
    }

    @Test
    public void bubblesMoveByKind() throws Exception {
        // Kinds 0 to 2 go straight along their heading (2: right).
        Object bubble = e.make("Bubble", 0, 50, 50);
        e.call(bubble, "setTurn", 2, 0);
        e.call(bubble, "move");
        assertEquals(51, e.number(bubble, "posX"));
        assertEquals(50, e.number(bubble, "posY"));

        // Kinds 3 to 5 stay put and turn through the frame table.
        bubble = e.make("Bubble", 3, 50, 50);
        e.call(bubble, "move");
        assertEquals(50, e.number(bubble, "posX"));
        assertEquals(1, e.number(bubble, "heading"));
        // Without setTurn, one move leaves heading 1 and turn 2 while the position stays the same.
        assertEquals(2, e.number(bubble, "turn"));

        // Kinds 6 to 8 also step along turn when it differs from the heading (0: up).
        bubble = e.make("Bubble", 6, 50, 50);
        e.call(bubble, "setTurn", 2, 0);
        e.call(bubble, "move");
        assertEquals(51, e.number(bubble, "posX"));
        // Heading 2 adds 1 to x, and turn 0 takes 1 from y.
        assertEquals(49, e.number(bubble, "posY"));
    }

    @Test
    public void walker2DriftsSideways() throws Exception {
        Object flyer = e.make("Walker2", 0, 50, 50);
        e.call(flyer, "setMotion", 1, 2);
        e.call(flyer, "move");
        // After setMotion(1, 2) one move adds 4 to y and 1 to x; after setMotion(2, 3) it adds 4
        // to x and takes 1 from y.
        assertEquals(54, e.number(flyer, "y"));
        assertEquals(51, e.number(flyer, "x"));
        e.call(flyer, "setMotion", 2, 3);
        e.call(flyer, "move");
        assertEquals(55, e.number(flyer, "x"));
        assertEquals(53, e.number(flyer, "y"));
    }

    @Test
    public void crittersFallOrFollowTheirDirection() throws Exception {
        Object critter = e.make("Critter", 3, 10, 10);
        e.call(critter, "move");
        // Kind 3 falls one pixel without a direction being set.
        assertEquals(11, e.number(critter, "posY"));
        critter = e.make("Critter", 7, 10, 10);
        e.call(critter, "setDirection", 2);
        e.call(critter, "move");
        // Kind 7 with direction 2 moves one pixel along x.
        assertEquals(11, e.number(critter, "posX"));
        critter = e.make("Critter", 0, 10, 10);
        e.call(critter, "move");
        // Kind 0 stays in place.
        assertEquals(10, e.number(critter, "posY"));
    }
}
