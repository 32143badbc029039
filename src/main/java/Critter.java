/*
 * Holds one animated sprite on screen. Its type picks an animation in a sprite sheet that every
 * instance shares, draw renders the current frame and steps the animation timer, and move shifts
 * the position by one unit according to the type and, for type 7, the direction. The sheet is
 * loaded from entry 1 of package /1 by the first constructor call that finds it null, and then
 * kept for all later instances.
 */
import javax.microedition.lcdui.Graphics;

public class Critter
{
	public int spriteType;
	public int posX, posY;
	public static SpriteSheet spriteSheet = null;
	public int frameIndex = 0;
	public int frameDelay = 0;
	public int direction;
	public int typeOffset = 0;

	/**
	 * Integer division makes 128 / 240 zero, so max lifts it to 1 and each move step is one pixel.
	 */
	public static final int UNIT_SCALE = 1*Math.max(Math.min(128, 160)/240, 1);
        
	/**
	 * Maps spriteType 0 to 7 to an animation index in the sheet; types 0 and 1 both use animation
	 * 6, and for type 1 draw adds typeOffset.
	 */
	public static final int TYPE_TO_FRAME[] = {6, 6, 0, 1, 2, 4, 3, 5};


	public Critter() 
        {
		new Critter(0, 0, 0);
	}

	public Critter(int spriteType, int posX, int posY)
        {
		if (spriteSheet == null)
                {
			Resources.reset();
			Resources.open("/1");
			byte[] data = Resources.readBytes(1);
			Resources.reset();

			spriteSheet = new SpriteSheet();
			spriteSheet.load(data, 0);
			spriteSheet.configure(0, 0, -1, 0);
		}

		this.spriteType = spriteType;
		this.posX = posX;
		this.posY = posY;
		typeOffset = 0;
	}

	public void draw(Graphics g) 
        {
            // Resets the clip to the full 128x160 screen before drawing.
            g.setClip(0, 0, 128, 160);
            spriteSheet.draw(g, TYPE_TO_FRAME[spriteType] + (spriteType == 1 ? typeOffset : 0), frameIndex, posX, posY, 0);
            // When frameDelay reaches zero the frame advances, wrapping at the frame count of the
            // base animation, and that frame's duration becomes the next countdown; e.g. a
            // duration of 3 keeps the new frame for four draw calls, three decrements plus the
            // call that advances.
            if (frameDelay > 0) 
            {
                --frameDelay;
            } else 
            {
                frameIndex++;
                frameIndex %= (spriteSheet.getFrameCount(TYPE_TO_FRAME[spriteType]));
                frameDelay = spriteSheet.getFrameDuration(TYPE_TO_FRAME[spriteType] + (spriteType == 1 ? typeOffset : 0), frameIndex);
            }
	}

	public void setDirection(int direction) 
        {
		this.direction = direction;
	}

	/**
	 * Types 3 to 6 only fall down the screen; type 7 moves in the set direction; other types, and
	 * directions outside 0 to 3, stay put.
	 */
	public void move() 
        {
		switch (spriteType) 
                {
                    case 3:
                    case 4:
                    case 5:
                    case 6:         posY += UNIT_SCALE;
                                    break;
                    case 7:
                            switch (direction) 
                            {
                                case 0: // up
                                        posY -= UNIT_SCALE;
                                        break;
                                case 1: // down
                                        posY += UNIT_SCALE;
                                        break;
                                case 2: // right
                                        posX += UNIT_SCALE;
                                        break;
                                case 3: // left
                                        posX -= UNIT_SCALE;
                                        break;
                                default:
                                        break;
                            }
                            break;
                    default:
                        break;
		}
	}
}
