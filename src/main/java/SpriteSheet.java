import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet as stored in a package entry, little-endian: u16 frame count, then per frame
 * u16 x, u16 y, u16 w, u16 h and u8 duration (in draws); u16 sprite count, then per sprite u16
 * first frame and u8 frame count; then the PNG the frames are cut from.
 */
public class SpriteSheet {
    private int[] frameRects;
    private int[] durations;
    private int[] spriteFirst;
    private int[] spriteFrames;
    private Image sheet;
    private Image[] frames;

    public void load(byte[] data, int offset) {
        // Each frame takes 9 bytes and each sprite 3: with 2 frames and 1 sprite the PNG begins 25
        // bytes after offset. Frames stay null until configure cuts them.
        int pos = offset;
        int frameCount = Resources.readInt(data, pos, 2);
        pos += 2;
        frameRects = new int[4 * frameCount];
        durations = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            for (int j = 0; j < 4; j++) {
                frameRects[4 * i + j] = Resources.readInt(data, pos, 2);
                pos += 2;
            }
            durations[i] = data[pos++] & 0xFF;
        }
        int spriteCount = Resources.readInt(data, pos, 2);
        pos += 2;
        spriteFirst = new int[spriteCount];
        spriteFrames = new int[spriteCount];
        for (int i = 0; i < spriteCount; i++) {
            spriteFirst[i] = Resources.readInt(data, pos, 2);
            spriteFrames[i] = data[pos + 2] & 0xFF;
            pos += 3;
        }
        // The PNG runs to the end of data, so the sheet must be the last thing in the array.
        sheet = Image.createImage(data, pos, data.length - pos);
        frames = new Image[frameCount];
    }

    /**
     * Cuts frames first..last out of the sheet; last -1 means through the final frame. Every
     * caller passes 0 for anchor and flags: frames are drawn from their top-left corner.
     */
    public void configure(int anchor, int first, int last, int flags) {
        if (last < 0) {
            last = frames.length - 1;
        }
        // first and last are inclusive, absolute frame indexes; draw needs its frames cut here
        // beforehand.
        for (int i = first; i <= last; i++) {
            frames[i] = Image.createImage(sheet, frameRects[4 * i], frameRects[4 * i + 1],
                    frameRects[4 * i + 2], frameRects[4 * i + 3], Sprite.TRANS_NONE);
        }
    }

    /**
     * Draws the given frame of the sprite with its top-left corner at x, y; flags 1 mirrors it.
     */
    public void draw(Graphics g, int sprite, int frame, int x, int y, int flags) {
        // frame counts from the sprite's first frame; values from 0 to getFrameCount(sprite) - 1
        // stay within the sprite.
        Image image = frames[spriteFirst[sprite] + frame];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                flags == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void draw(Graphics g, int sprite, int x, int y, int flags) {
        draw(g, sprite, 0, x, y, flags);
    }

    public int getFrameCount(int sprite) {
        return spriteFrames[sprite];
    }

    public int getFrameDuration(int sprite, int frame) {
        return durations[spriteFirst[sprite] + frame];
    }

    /**
     * The index of the sprite's first frame in the sheet's frame list.
     */
    public int getFrameStart(int sprite) {
        return spriteFirst[sprite];
    }
}
