/*
 * Implements ScreenController by forwarding drawing, key flags and pointer queries to
 * TextRenderer, and state changes to GameCanvas and the running game.
 */
import javax.microedition.lcdui.Graphics;

public class UiAdapter implements ScreenController {
    
    // simple singleton
    public static UiAdapter INSTANCE = new UiAdapter();
    
    /**
     * Draws with font 1, wrapped to the full 128-pixel width.
     */
    public void drawMessage(Graphics g, String text, int x, int y, int align) {
        TextRenderer.setCurrentFont(1);
        TextRenderer.drawText(text, g, 128, x, y, align);
    }
    
    public boolean isLeftSoftKey() { return TextRenderer.isFlagSet(-6); }
    public boolean isRightSoftKey() { return TextRenderer.isFlagSet(-7); }    

    /**
     * isPointerInside holds while the pointer is down in the rectangle; isPointerPressedIn is true
     * once per tap released inside and then clears the pointer.
     */
    public boolean isPointerInside(int x, int y, int w, int h) { return TextRenderer.isPointerPressedIn(x, y, w, h); }
    public boolean isPointerPressedIn(int x, int y, int w, int h) { return TextRenderer.consumeReleaseIn(x, y, w, h); }

    public void clearKeyFlags() {
        TextRenderer.clearFlags();
    }
    
    public void resetPointer() {
        TextRenderer.resetPointer();
    }
    
    /**
     * Chooses state 8 when MoreGamesScreen.getLocation() is 2, otherwise 3.
     */
    public void navigateBack() {
        if (MoreGamesScreen.getLocation() == 2) {
            GameCanvas.setState(8);
        } else {
            GameCanvas.setState(3);
        }
    }
    
    /**
     * Does nothing until the game canvas exists.
     */
    public void notifyHidden() {
        if (BubbleIsland.game != null)
            BubbleIsland.game.hideNotify();
    }
    
    public void notifyShown() {
        if (BubbleIsland.game != null)
            BubbleIsland.game.showNotify();
    }
}
