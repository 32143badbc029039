/*
 * Models an object that patrols between the limits held in Bounds and shares one sprite sheet,
 * loaded from entry 5 of resource /1. setState picks a main direction and a crossing direction. On
 * each tick, move steps the position along both, and draw renders the kind's animation. When
 * animating is set, move stops, and draw plays a one-shot animation and then sets finished.
 */
import javax.microedition.lcdui.Graphics;

public class Walker {
	/**
	 * Since 128/240, 128/120 and 128/80 give 0, 1 and 1, after the max all three speeds are 1.
	 */
	public static final int SPEED_SLOW = Math.max(Math.min(128, 160)/240, 1);
	public static final int SPEED_MEDIUM = Math.max(Math.min(128, 160)/120, 1);
	public static final int SPEED_FAST = Math.max(Math.min(128, 160)/80, 1);
	
	public int kind;
	public int frame = 0;
	public int frameTimer = 0;
	public int phase = 0;
	public static SpriteSheet sprites = null;
	public int state;
	public int turnState;
	public int speed;
	public int counter = 0;
	public boolean animating;
	public int posX;
	public int posY;
	public boolean finished;
	public static final int[] kindFrames = {0,1,2};

	public Walker () {
		// The same as a slow walker of kind 0 at 0, 0.
		this(0,0,0); 
	}
	
	public Walker (int type, int x, int y) {
		if(sprites == null) {
    		Resources.reset();
    		Resources.open("/1");
    		byte[] data = Resources.readBytes(5);
    		Resources.reset();
    	    sprites = new SpriteSheet();
    	    sprites.load(data, 0);
    	    sprites.configure(0, 0, 5, 0);
    	}
		kind = type;
		posX = x;
		posY = y;
		// Kind must be 0 to 2, because draw indexes kindFrames with it; any other kind leaves
		// speed at 0.
		switch(kind){
			case 0:
				speed = SPEED_SLOW;
				break;
			case 1:
				speed = SPEED_MEDIUM;
				break;
			case 2:
				speed = SPEED_FAST;
				break;
		}
		finished = false;
		animating = false;
	}
	
	public void draw (Graphics g) {
		// Plays animation 3 once and sets finished when the frame reaches the frame count, before
		// it wraps.
		if(animating){
            g.setClip(0, 0, 128, 160);
        	sprites.draw(g, 3, frame, posX, posY, 0);
        	if(frameTimer>0)frameTimer--;
        	if(frameTimer<=0)frame++;
        	if(frame == sprites.getFrameCount(3))finished = true;
        	frame %= sprites.getFrameCount(3);
        	if(frameTimer<=0)frameTimer=sprites.getFrameDuration(3, frame);
		}
		else {
			g.setClip(0, 0, 128, 160);
			sprites.draw(g, kindFrames[kind], frame, posX, posY, 0);
			if(frameTimer>0){
            	frameTimer--;
            	}else{
            		frame++;
            		frame = frame%sprites.getFrameCount(kindFrames[kind]);
            		frameTimer=sprites.getFrameDuration(kindFrames[kind], frame);
            	}
		}
	}

	public void move () {
		if(animating){return;}
        // States 0 and 1 bounce vertically between minY and maxY, and states 2 and 3 bounce
        // horizontally between minX and maxX, by flipping state at each edge.
        switch(state){
        	case 0:
        		posY-=speed;
        		if(posY<Bounds.minY)state = 1;
        		break;
        	case 1:
        		posY+=speed;
        		if(posY>=Bounds.maxY)state = 0;
        		break;
        	case 2:
        		posX+=speed;
        		if(posX>=Bounds.maxX)state = 3;
        		break;
        	case 3:
        		posX-=speed;
        		if(posX<Bounds.minX)state = 2;
        		break;
        }
        // On the axis the state does not use, turnState 3 moves up or left and turnState 2 moves
        // down or right. Any other turnState adds no crossing movement.
        if((state != 0)&&(state != 1)) {
        	if(turnState==3){
        		posY-=speed;
        		if(posY<Bounds.minY)turnState = 2;
            }else
            if(turnState==2){
            	posY+=speed;
        		// The vertical bounce uses bottomTurn rather than maxY, and the horizontal one
        		// rightTurn rather than maxX.
        		if(posY>=Bounds.bottomTurn)turnState = 3;
            }
        }else if(turnState==3){
        	posX-=speed;
    		if(posX<Bounds.minX)turnState = 2;
        }else
        if(turnState==2){
        	posX+=speed;
    		if(posX>=Bounds.rightTurn)turnState = 3;
        }
	}

	/**
	 * Both fields start at 0, so until this is called, move only goes up and never crosses.
	 */
	public void setState(int s, int t){
		state = s;
		turnState = t;
	}
}
