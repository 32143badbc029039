/**
 * The play area on the 128x160 screen, for the top-left corner of a 16x16 sprite. The top 16
 * pixels hold the score.
 */
public final class Bounds {
    public static final int minX = 0;
    /**
     * 112: the last x at which a 16-wide sprite still ends on screen.
     */
    public static final int maxX = 128 - 16;
    public static final int minY = 16;
    public static final int maxY = 160 - 16;
    public static final int width = maxX - minX;
    /**
     * Where Walker's sideways bounce turns back: the same edges as its main bounce.
     */
    public static final int bottomTurn = maxY;
    public static final int rightTurn = maxX;
}
