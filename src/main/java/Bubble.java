/*
 * Models one moving sprite whose kind chooses both its sprite animation and its movement rule,
 * with every instance sharing one sprite sheet loaded from entry 0 of resource /1 by the first
 * constructor call. Callers set heading and turn, then on each tick call move to step the position
 * or cycle the direction, and draw to render and advance the frame. Headings 0 to 3 move up, down,
 * right and left. Setting animating stops move and turns draw into a one-shot effect that ends by
 * setting finished.
 */
import javax.microedition.lcdui.Graphics;

public class Bubble {
    public int speed;
    public int posX;
    public int posY;
    public int index;
    public int base;
    public int frame;
    public int heading;
    public int turn;
    public int spriteId;
    public boolean animating;
    public int frameTimer;
    public int cycle;
    /**
     * Evaluates to 1, because 160/120 is 1 in integer division.
     */
    public static final int scale = Math.max(Math.max(128, 160)/120, 1);
    public int kind;
    public boolean finished;
    public static SpriteSheet sprites = null;
    /**
     * Read as heading, turn pairs by kinds 3 to 5; move advances cycle in steps of 2, so the index
     * stays even and index+1 never passes 15.
     */
    public static final int[] frameTable = {1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 3, 3, 3, 3, 1};
    /**
     * Indexed by heading then turn, both 0 to 3; the value, 0 to 7, is added to the base sprite of
     * kinds 6, 7 and 8.
     */
    public static final int[][] offsets = { {0,0,4,6},{1,1,5,7},{4,5,2,2},{6,7,3,3} };
    public Bubble()
    {
        new Bubble(0,0,0);
    }
    public Bubble(int type,int x,int y) {
        this(type,x,y,scale);
    }
    public Bubble(int type, int x, int y, int s) {
    	if(sprites == null) {
    		Resources.reset();
    		Resources.open("/1");
    		byte[] data = Resources.readBytes(0);
    		Resources.reset();
    	    sprites = new SpriteSheet();
    	    sprites.load(data, 0);
    	    sprites.configure(0, 0, -1, 0);
    	}
        kind = type;
        posX = x;
        posY = y;
        switch(kind)
        {
            case 0:
            base = 0;
            index = 0;
            break;
        }
        frame = 0;
        frameTimer = 0;
        finished = false;
        animating = false;
        speed = s;
        spriteId = 1;
    }
    public void setDirection(int d) {
        heading = d;
        index = base + heading;
    }
    public void setTurn(int d, int t)
    {
        heading = d;
        turn = t;
        index = base + heading;
    }
    public void draw(Graphics g) {
    	// Kinds 6 to 8 finish at once without drawing; the others play animation 0 and set
    	// finished when the frame reaches the frame count, just before it wraps to 0.
    	if (animating) {
            if ((kind == 6) || (kind == 7) || (kind == 8)) {
                finished = true;
                return;
            }
            g.setClip(0, 0, 128, 160);
        	sprites.draw(g, 0, frame, posX, posY, 0);
        	if(frameTimer>0)frameTimer--;
        	if(frameTimer<=0)frame++;
        	if(frame == sprites.getFrameCount(0))finished = true;
        	frame %= sprites.getFrameCount(0);
        	if(frameTimer<=0)frameTimer=sprites.getFrameDuration(0, frame);
        }
        else {
            spriteId = 1;
            // Example: kind 2 with heading 3 gives 1 + 8 + 3 = 12. Kind 6 with heading 2 and turn
            // 0 gives 19 + offsets[2][0] = 23.
            switch(kind)
            {
            	case 0:
                case 1:
                case 2:
                case 3:
                    spriteId += 4*kind;
                    spriteId += heading;
                    break;
                case 4:
                    spriteId = 17;
                    break;
                case 5:
                    spriteId = 18;
                break;
                case 6:
                    spriteId = 19+offsets[heading][turn];
                    break;
                case 7:
                    spriteId = 27+offsets[heading][turn];
                    break;
                case 8:
                    spriteId = 35+offsets[heading][turn];
                    break;

            }
            
            g.setClip(0, 0, 128, 160);
            sprites.draw(g, spriteId, frame, posX, posY, 0);
            // Keeps each frame for its duration in ticks, then advances the frame, wraps it within
            // the chosen animation and reloads the duration.
            if(frameTimer>0){
            	frameTimer--;
            	}else{
            		frame++;
            		frame = frame%sprites.getFrameCount(spriteId);
            		frameTimer=sprites.getFrameDuration(spriteId, frame);
            	}
        	
        }
    }
    public void move() {
    	if(animating){return;}
        switch(kind)
            {
            	// These kinds never move; for example, cycle 0 becomes 2, giving heading 1 and
            	// turn 2.
            	case 3:
                case 4:
                case 5:
                    cycle += 2;
                    cycle = cycle%frameTable.length;
                    heading = frameTable[cycle];
                    turn = frameTable[cycle+1];
                    return;
                case 6:
                case 7:
                case 8:
                    // After stepping along turn when it differs from heading, these kinds fall
                    // through with no break and also step along heading, so one call can move them
                    // on both axes.
                    switch(turn){
                        case 0:
                            if(turn!=heading)posY-=speed;
                            break;
                        case 1:
                            if(turn!=heading)posY+=speed;
                            break;
                        case 2:
                            if(turn!=heading)posX+=speed;
                            break;
                        case 3:
                            if(turn!=heading)posX-=speed;
                            break;
                    }
                case 0:
                case 1:
                case 2:
                    switch(heading){
                        case 0:
                            posY-=speed;
                            break;
                        case 1:
                            posY+=speed;
                            break;
                        case 2:
                            posX+=speed;
                            break;
                        case 3:
                            posX-=speed;
                            break;
                    }
                    break;

        }
    }
}
