import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Each segment moves in its own direction. Body segments turn where the segment ahead of them
 * turned.
 */
public class Snake
{
	/**
	 * Evaluates to 26.
	 */
	public static final int segmentSize = Math.max(26, 2);// snake's base segment Size
	/**
	 * max(160 / 80, 2) = 2, and 160 % 80 = 0 adds nothing, so the speed is 2 pixels per move.
	 */
	public static final int baseSpeed = (  1 * ( Math.max( Math.max(128, 160) / 80, 2 ) + (( Math.max( 128, 160 ) % 80 >= 40 ) ? 1 : 0) ));// snake's base speed while he moves
	public static SpriteSheet sprites = null; // Spritesheet
	public MenuItem[] segments = null; // Segments of the snake
	public int segmentCount = 0; // How many segments does he exactly have
	public int direction; // Current direction of the snake (0 right, 1 left, 2 up, 3 down)
	public int prevDirection;
	public int seed;

	public Vector /* Integer */ pendingGrowth = null; // sprite ids of the segments
														// still to be added

	public int speed;
	public int frame;
	public int segmentGap;
	public int frameDelay;

	public static final int[] directionFrames = { 3, 2, 0, 1 };//head sprite per direction

	public Snake() {
		// lazy creation of sprite sheet
		if (sprites == null) {
			Resources.reset();
			Resources.open("/1");
			byte[] data = Resources.readBytes(2);
			Resources.reset();

			sprites = new SpriteSheet();
			sprites.load(data, 0);
			sprites.configure(0, 0, -1, 0);
		}

		// Segment spacing comes from the sprite sheet; seed gets the same value.
		segmentGap  = seed = sprites .getFrameStart( 16 );
		// Capacity 100. move stops growing at that size and leaves further growth queued.
		segments = new MenuItem[100];
		segmentCount = 0;

		// create head
		MenuItem head = new MenuItem();
		// The snake starts centred horizontally, 20 above maxY and facing up, with each later
		// segment one gap lower.
		head.x = Bounds.minX + Bounds.width / 2;
		head.y = Bounds.maxY - 20;
		head.direction = 2;
		head.spriteId  = 16  + 3;
		segments[segmentCount++] = head;

		// create middle section
		MenuItem middle = new MenuItem();
		middle.x = head.x;
		middle.y = head.y + segmentGap ;
		middle.direction = 2;
		middle.spriteId = 16;
		segments[segmentCount++] = middle;

		// create tail
		MenuItem tail = new MenuItem();
		tail.x = head.x;
		tail.y = head.y + 2 * segmentGap ;
		tail.direction = 2;
		tail.spriteId = 18;
		segments[segmentCount++] = tail;

		// set direction
		direction = 2;
		prevDirection = 2;

		// set speed
		speed = baseSpeed;

		// set animation values
		frame = 0;
		frameDelay = 0;

		// create growth vector
		pendingGrowth = new Vector();
	}

	public void paint( Graphics g )
	{
		// paint entire sprite
		for( int i = 0; i < segmentCount; ++i )
		{
			MenuItem segment = segments[ i ];
			sprites .draw( g, segment.spriteId, segment.x, segment.y, 0 );
		}

		// draw animated head
		MenuItem head = segments[ 0 ];
		// The animated head frame is drawn over the static head sprite of segment 0.
		sprites .draw( g, directionFrames[ direction ], frame, head.x, head.y, 0 );

		// update animation values
		if( frameDelay > 0 )
			--frameDelay;
		else
		{
			
			frame += 1;
			frame %= sprites .getFrameCount( directionFrames[ direction ] );
			frameDelay = sprites .getFrameDuration( directionFrames[ direction ], frame );
		}
	}

	public void move()
	{
		// get head and tail
		MenuItem tail = segments[ segmentCount - 1 ];
		MenuItem head = segments[ 0 ];
		if (prevDirection != direction)
		{
			head.direction = direction;
		}
		// move head
		switch( direction )
		{
		case 0: // moving right
			head.x += speed;
			// Crossing an edge puts the head at the opposite edge; segments wrap the same way in
			// their own cases.
			if ( head.x >= Bounds.maxX)
			{	
				head.x = Bounds.minX;
			}
			break;
		case 1: // moving left
			head.x -= speed;
			if ( head.x <= Bounds.minX)
			{
				head.x = Bounds.maxX;
			}
			break;
		case 2: // moving up
			head.y -= speed;
			if ( head.y <= Bounds.minY)
			{
				head.y = Bounds.maxY;
			}
			break;
		case 3: // moving down
			head.y += speed;
			if ( head.y >= Bounds.maxY)
			{
				head.y = Bounds.minY;
			}
			break;
		}
		// check for a pending growth
		if( pendingGrowth.size() > 0 && segmentCount < 100 )
		{
			// grow at the same direction as the tail, then remove the
			// first pending growth value from our vector
			MenuItem newSegment = new MenuItem();
			newSegment.direction = tail.direction;
			newSegment.spriteId = ((Integer) pendingGrowth.firstElement()).intValue();

			// apply direction and setup initial position
			switch( tail.direction ) { // not currentDirection
				case 0: // moving right
					newSegment.x = tail.x - segmentGap ;
					newSegment.y = tail.y;
					break;

				case 1: // moving left
					newSegment.x = tail.x +  segmentGap ;
					newSegment.y = tail.y;
					break;

				case 2: // moving up
					newSegment.x = tail.x;
					newSegment.y = tail.y +  segmentGap ;
					break;

				case 3: // moving down
					newSegment.x = tail.x;
					newSegment.y = tail.y - segmentGap;
					break;
			}

			// add segment to snake
			segments[segmentCount++] = newSegment;

			// pop value
			pendingGrowth.removeElementAt( 0 );
		}

		// move each of the other segments
		for( int i = 1; i < segmentCount; ++i )
		{
			// get the segment
			MenuItem segment = segments[ i ];
			// Segments are processed from head to tail, so each one sees the direction its
			// predecessor took in this same move.
			MenuItem lastSegment = segments[ i - 1 ];
			// move sprite
			switch( segment.direction )
			{
				// A segment turns once it reaches the predecessor's x within one step, then snaps
				// exactly one gap behind it. Example with speed 2: the predecessor turned up at x
				// 101 and this segment moves from 100 to 102. 102 - 101 = 1 <= 2, so it takes x
				// 101 and a y one gap below.
				case 0: // moving right
					// move normally
					segment.x += speed;

					// check if we've arrived at a corner, when arrived
					// change direction
					if(  ( ( lastSegment.direction == 2 ) || ( lastSegment.direction == 3 ) ) &&
						segment.x >= lastSegment.x && 
						( segment.x - lastSegment.x ) <= speed )
					{
						// change direction towards next target
						segment.direction = lastSegment.direction;

						// fix position
						segment.x = lastSegment.x;
						segment.y = lastSegment.y +
									( lastSegment.direction == 2
										? segmentGap 
										: -segmentGap  );
					}
					else
					{
						// If the predecessor reversed to the left, the segment turns at once and
						// sits one gap to its right.
						if( ( lastSegment.direction == 1 ) && ( segment.x >= lastSegment.x ) )
						{
							// change direction towards next target
							segment.direction = lastSegment.direction;

							// fix position
							segment.x = lastSegment.x + segmentGap ;
							segment.y = lastSegment.y;
						}
					}
					// check if its time to wrap around
					if( segment.x >= Bounds.maxX )
					{
						segment.x = Bounds.minX;
					}
					break;

				case 1: // moving left
					// move normally
					segment.x -= speed;

					// check if we've arrived at a corner, when arrived
					// change direction
					if( ( ( lastSegment.direction == 2 ) || 
							( lastSegment.direction == 3 ) ) &&
						segment.x <= lastSegment.x &&
						( lastSegment.x - segment.x ) <= speed )
					{
						// change direction towards next target
						segment.direction = lastSegment.direction;

						// fix position
						segment.x = lastSegment.x;
						segment.y = lastSegment.y + 
									( lastSegment.direction == 2
										? segmentGap 
										: -segmentGap  );
					}
					else
					{
						if( ( lastSegment.direction == 0 ) && ( segment.x <= lastSegment.x ) )
						{
							// change direction towards next target
							segment.direction = lastSegment.direction;

							// fix position
							segment.x = lastSegment.x - segmentGap ;
							segment.y = lastSegment.y;
						}
					}

					// check for wrapping
					if( segment.x <= Bounds.minX )
					{
						segment.x = Bounds.maxX;
					}
					break;

				case 2: // moving up
					// move normally
					segment.y -= speed;

					// check if we've arrived at a corner, when arrived
					// change direction
					if( ( ( lastSegment.direction == 1 ) ||
							( lastSegment.direction == 0 ) ) &&
						segment.y <= lastSegment.y &&
						( lastSegment.y - segment.y ) <= speed )
					{
						// change direction towards next target
						segment.direction = lastSegment.direction;

						// fix position
						segment.y = lastSegment.y;
						segment.x = lastSegment.x + 
									( lastSegment.direction == 1
										? segmentGap 
										: -segmentGap  );
					}
					else
					{
						if( ( lastSegment.direction == 3 ) && ( segment.y <= lastSegment.y ) )
						{
							// change direction towards next target
							segment.direction = lastSegment.direction;

							// fix position
							segment.y = lastSegment.y - segmentGap ;
							segment.x = lastSegment.x;
						}
					}

					// check for wrapping
					if( segment.y <= Bounds.minY )
					{
						segment.y = Bounds.maxY;
					}
					break;

				case 3: // moving down
					// move normally
					segment.y += speed;

					// check if we've arrived at a corner, when arrived
					// change direction
					if( ( ( lastSegment.direction == 1 ) ||
							( lastSegment.direction == 0 ) ) &&
						segment.y >= lastSegment.y &&
						( segment.y - lastSegment.y ) <= speed )
					{
						// change direction towards next target
						segment.direction = lastSegment.direction;

						// fix position
						segment.y = lastSegment.y;
						segment.x = lastSegment.x + 
									( lastSegment.direction == 1 
										? segmentGap 
										: -segmentGap );
					}
					else
					{
						if( ( lastSegment.direction == 2 ) && ( segment.y >= lastSegment.y ) )
						{
							// change direction towards next target
							segment.direction = lastSegment.direction;

							// fix position
							segment.y = lastSegment.y + segmentGap ;
							segment.x = lastSegment.x;
						}
					}

					// check for wrapping
					if( segment.y >= Bounds.maxY )
					{
						segment.y = Bounds.minY;
					}
					break;
			}
		}
		// prevDirection records the direction actually moved, which setDirection checks against.
		prevDirection = direction;
	}

	/**
	 * Reversing the last moved direction is ignored. The check uses prevDirection, so while moving
	 * up, a turn right followed by a turn down before the next move still rejects the down.
	 */
	public void setDirection( int newDirection ) {
		// only certain directions are possible
		if( ( newDirection == 1 && prevDirection != 0 ) ||
			( newDirection == 0 && prevDirection != 1 ) ||
			( newDirection == 3 && prevDirection != 2 ) ||
			( newDirection == 2 && prevDirection != 3 ) )
		{
			direction = newDirection;
		}
	}

	/**
	 * One queued segment is added per move, in queue order, with frameId as its sprite id.
	 */
	public void queueGrowth( int frameId ) {
		pendingGrowth.addElement( new Integer( frameId ) );
	}

	/**
	 * Valid because the constructor always creates three segments.
	 */
	public int getHeadX() {
		return segments[ 0 ].x;
	}

	public int getHeadY() {
		return segments[ 0 ].y;
	}

	public int getTailX() {
		return segments[ segmentCount - 1 ].x;
	}

	public int getTailY() {
		return segments[ segmentCount - 1 ].y;
	}

}
