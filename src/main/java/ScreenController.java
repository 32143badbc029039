import javax.microedition.lcdui.Graphics;

/**
 * What MoreGamesScreen needs from the game: text drawing, soft keys, pointer and navigation.
 * UiAdapter is the game's implementation.
 */
public interface ScreenController {
    public void drawMessage(Graphics g, String text, int x, int y, int align);

    public boolean isLeftSoftKey();

    public boolean isRightSoftKey();

    /**
     * Both pointer checks take a rectangle as x, y, width and height.
     */
    public boolean isPointerInside(int x, int y, int w, int h);

    public boolean isPointerPressedIn(int x, int y, int w, int h);

    public void clearKeyFlags();

    public void resetPointer();

    public void navigateBack();

    public void notifyHidden();

    public void notifyShown();
}
