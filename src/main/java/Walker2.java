/*
 * Moves and animates a sprite in steps. Direction chooses the sprite frames and the main axis of
 * motion, and states 2 and 3 add a sideways drift. Every instance shares one sprite sheet, which
 * the first constructor call loads.
 */
import javax.microedition.lcdui.Graphics;

public class Walker2
{
	public int spriteSet;			// current sprite set
	public int direction;			// current facing direction
	public int state;				// current state
	public int frame;				// current animation frame
	public int frameDelay;			// delay until advancing to the next frame
	public int x;					// logical position
	public int y;					//  "
	
	public static SpriteSheet sprites = null;
	
	public static final int[] spriteSetIds =
		{
			4,
			0,
		};
	
	/**
	 * Evaluates to min(128,160)/30 = 4 per move.
	 */
	public static final int stepSize = (1 * (Math.min( 128, 160 ) / 30 ));
	
	/**
	 * Evaluates to max(4/8, 1) = 1.
	 */
	public static final int turnStepSize = (1 * Math.max( stepSize / 8, 1 ));
	
	public Walker2()
	{
		this( 0, 0, 0 );
	}
	
	public Walker2( int newSpriteSet, int newX, int newY )
	{
		// Only the first instance loads the shared sheet; later instances reuse it.
		if( sprites == null)
		{
			Resources.reset();
			Resources.open( "/1" );
			byte[] data = Resources.readBytes( 3 );
			Resources.reset();

			sprites = new SpriteSheet();
			sprites.load( data, 0 );
			sprites.configure( 0, 0, -1, 0 );
		}
		
		spriteSet = newSpriteSet;
		
		x = newX;
		y = newY;
		
		frameDelay = 0;
	}
	
	public void setMotion( int newDirection, int newState )
	{
		direction = newDirection;
		state = newState;
	}
	
	public void paint( Graphics g )
	{
        g.setClip( 0, 0, 128, 160 );
        
		// The sprite id is the set's base id plus direction, and state 3 passes 1 as the last draw
		// argument.
		sprites.draw( g, spriteSetIds[spriteSet] + direction, frame, x, y, (state == 3 ? 1 : 0) );
		
		if( frameDelay > 0 )
		{
			frameDelay--;
		}
		else
		{
			++frame;
			// Wraps the frame index, then loads that frame's duration as the delay before the next
			// advance.
			frame %= sprites.getFrameCount( spriteSetIds[spriteSet] + direction );
			frameDelay = sprites.getFrameDuration( spriteSetIds[spriteSet] + direction, frame );
		}
	}
	
	public void move()
	{
		switch( direction )
		{
		case 0: // up
			y -= stepSize;
			break;
			
		case 1: // down
			y += stepSize;
			break;
			
		case 2: // right
			x += stepSize;
			break;
			
		case 3: // left
			x -= stepSize;
			break;
		}
		
		// in states 2 and 3 the sprite also drifts sideways
		
		if( direction == 1 || direction == 0 )
		{
			// For vertical motion the drift is on x, and for horizontal motion it is on y: state 3
			// subtracts turnStepSize and state 2 adds it.
			if( state == 3 )
				x -= turnStepSize;
			else if( state == 2 )
				x += turnStepSize;
		}
		else
		{
			if( state == 3 )
				y -= turnStepSize;
			else if( state == 2 )
				y += turnStepSize;
		}
	}
}
