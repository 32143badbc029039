/**
 * One snake segment: its top-left position, the direction it moves in (0 right, 1 left, 2 up,
 * 3 down) and the sprite it is drawn with.
 */
public class MenuItem {
    public int x;
    public int y;
    /**
     * Changes at the point where the head turned, as the segments follow it.
     */
    public int direction;
    public int spriteId;
}
