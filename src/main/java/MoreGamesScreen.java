/*
 * Shows a promotion screen for more games, configured by application properties read from the
 * MIDlet descriptor. initialize must run first: it parses mode, type, location and app state into
 * static fields, loads the soft-key images and localized text, and sets ready only when every
 * required property parsed. After that, update handles input each frame and paint redraws only the
 * regions whose bits are set in dirtyFlags. A left action either shows the closing text or sets
 * launchPending. The next paint then starts a thread that opens the URL, and afterwards the MIDlet
 * is either destroyed or the screen is reset. All state is static, so the whole application shares
 * one screen.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MoreGamesScreen 
{
	//0-off,1-on,2-slideshow
	private static int mode = 0;
	
	//0-wap,1-static context
	private static int type = 0;		
	/**
	 * Holds 0 (boot), 1 (menu) or 2 (exit) as parsed from GMG-Location; this class only reports it
	 * through getLocation.
	 */
	private static int location = 0;
	//0-open,1-close
	private static int appState = 0;
	
	/**
	 * These text fields start empty and are overwritten by matching section lines in loadText;
	 * setLanguage clears them before reloading.
	 */
	private static String titleText = "";
	private static String wapContent = "";
	private static String staticContent = "";
	private static String footText = "";
	private static String moreGamesText = "";
	private static String closedText = "";
	
	//JAD value names and the values they stand for
	private static final String[] modeNames = { "Off", "On", "Slideshow" };
	private static final String[] typeNames = { "WAP", "Static" };
	private static final String[] locationNames = { "Boot", "Menu", "Exit" };
	private static final String[] appStateNames = { "Open", "Close" };
	
	/**
	 * Each values array is parallel to the names array above it, and readConfigValue returns
	 * values[i] for the matching names[i].
	 */
	private static final int[] modeValues = { 0, 1, 2 };
	private static final int[] typeValues = { 0, 1 };
	private static final int[] locationValues = { 0, 1, 2 };
	private static final int[] appStateValues = { 0, 1 };
	
	//address to which the app gives the control
	private static String url;
	private static MIDlet midlet;
	
	/**
	 * Becomes true only at the end of a successful initialize; while it is false, update and paint
	 * just navigate back.
	 */
	private static boolean ready = false;

	private static ScreenController screen;
	/**
	 * Set by handleInput and consumed by the next paint, which starts the URL launch on its own
	 * thread.
	 */
	private static boolean launchPending = false;
	/**
	 * For the WAP type, the first left press sets this to show closedText, and a later press
	 * launches the URL.
	 */
	private static boolean closedShown = false;
	
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	//dirty flags: 1-background, 2-center, 4-soft keys
	private static int dirtyFlags = 7;
		
	// button rendering
	private static int buttonWidth = 0;
	private static int buttonHeight = 0;
	/**
	 * Computed at class load with a button width of 0, so these hold the full screen size until
	 * loadImages recomputes them from the button image.
	 */
	private static int rightButtonX = screenWidth - buttonWidth;
	private static int buttonY = screenHeight - buttonHeight;
	private static boolean buttonsReady = false;
	private static boolean softKeysHidden = false;
	private static String leftLabel = null;
	private static String rightLabel = null;
	private static boolean leftPressed = false;
	private static boolean rightPressed = false;
	private static Image buttonImage = null;
	private static Image buttonPressedImage = null;
	private static Image okIcon = null;
	private static Image backIcon = null;
	
	private static String language = "EN";
	private static String defaultTextPath = "/gmgres/text_EN.txt";
	
	/**
	 * Mode, type and location are required, and a missing or unknown value leaves mode 0 and ready
	 * false, so isActive is false. Example: Modes=On, Type=Static, Location=Menu and no AppState
	 * give mode 1, type 1, location 1 and appState 1.
	 */
	public static void initialize( MIDlet m, ScreenController sc, int sw, int sh, boolean hideSoftkeys )
	{
		midlet = m;
		screen = sc;
		
		softKeysHidden = hideSoftkeys;
		
		screenWidth = sw;
		screenHeight = sh;		
	
		//read values
		int modesValue = readConfigValue( "GMG-Modes" );
		if( modesValue == -1 )
		{
			mode = 0;
			ready = false;
			return;
		}
		mode = modesValue;
		
		int typeValue = readConfigValue( "GMG-Type" );
		if( typeValue == -1 )
		{
			mode = 0;
			ready = false;
			return;
		}
		type = typeValue;
		
		int locationValue = readConfigValue( "GMG-Location" );
		if( locationValue == -1 )
		{
			mode = 0;
			ready = false;
			return;
		}
		location = locationValue;
		
		// A missing or unknown app state is not fatal and defaults to close (1).
		int appStateValue = readConfigValue( "GMG-AppState" );
		if( appStateValue == -1 )
		{
			appState = 1;
		}
		else
		{
			appState = appStateValue;
		}
		
		// The GMG-URLT lookup stores url as a side effect and returns 333, so this call both
		// checks and loads the URL; only the WAP type requires it.
		if( readConfigValue( "GMG-URLT" ) == -1 && type != 1 )
		{
			mode = 0;
			ready = false;
			return;
		}
		loadImages();
		loadText( "/gmgres/text_" + language + ".txt" );
		
		ready = true;
	}

	
	public static boolean isActive()
	{
		return ready && mode != 0;
	}
	
	public static int getLocation()
	{
		return location;
	}

	public static int getType()
	{
		return type;
	}
	
	/**
	 * Clearing every text first keeps sections missing from the new language file from keeping
	 * text from the previous language.
	 */
	public static void setLanguage( String langCode )
	{
		language = langCode ; 
		titleText = "";
		wapContent = "";
		staticContent = "";
		footText = "";
		moreGamesText = "";
		closedText = "";
		loadText( "/gmgres/text_" + language + ".txt" );
	}
	
	/**
	 * Reads a value from the JAD. If there is no value return -1, otherwise return the index
	 * (for the url the value is stored and 333 is returned)
	 * @param name
	 * @return -1 or the values index
	 */
	private static int readConfigValue( String name )
	{
		String queriedValue;
		try
		{
			// A null property and any Throwable from the lookup are both treated as a missing
			// value (-1).
			queriedValue = midlet.getAppProperty( name );
			if( queriedValue == null  )
			{
				return -1;
			}
		}
		catch( Throwable t )
		{
			return -1;
		}
		
		//names and values to use for value parsing
		String[] names = null;
		int[] values = null;
		// Matching is exact and case-sensitive: "Slideshow" gives 2, but "slideshow" finds no name
		// and gives -1.
		if( name.equals( "GMG-Modes" ) )
		{
			names = modeNames;
			values = modeValues;
			
		}		
		else if( name .equals( "GMG-Type" ) )
		{
			names = typeNames;
			values = typeValues;			
		}
		else if( name .equals( "GMG-Location" ) )
		{
			names = locationNames;
			values = locationValues;
		}
		else if ( name.equals( "GMG-AppState" ))
		{
			names = appStateNames;
			values = appStateValues;
		}
		
		// The URL has no name table; its raw string is kept, and the marker 333 only tells the
		// caller it was present.
		if( name .equals( "GMG-URLT" ) )
		{
			url = queriedValue;
			return 333;
		}
							
		for( int i = 0; i < names.length; i++ )
		{
			if( queriedValue.equals( names[ i ] ) )
			{
				return values[ i ];
			}
		}
		return -1;
	}
	
	// returns 1 if the app has to exit, 0 if it may continue, 2 on failure
	private static int launchUrl( String url )
	{
		// platformRequest returns true when the platform needs the MIDlet to exit before the
		// request can be served, which maps to result 1. An exception maps to 2, and any other
		// outcome maps to 0.
		try
		{
			boolean platformResult;
			platformResult = midlet.platformRequest( url );
			Thread.sleep( 1000 );
			
			if(platformResult)
			{
				return 1; 
			}
		}
		catch( Exception e )
		{
			return 2;
		}
		return 0 ;
	}
	
	/**
	 * Runs on the thread started in paint. The MIDlet is destroyed when appState is close or the
	 * platform requires an exit; otherwise the screen is hidden and shown again with every dirty
	 * bit set, forcing a full redraw.
	 */
	public static void exitOrLaunch()
	{
		int launchResult = launchUrl( url );
		if( appState == 1 || launchResult == 1 )
		{
			midlet.notifyDestroyed();
		}
		else
		{
			//if the app remains running, reset this screen
			screen.notifyHidden();

			dirtyFlags = 7;
			
			try{
				//wait a bit
				Thread.sleep(100);
				}catch(Exception e){}
			screen.notifyShown();
		}
	}
	
	/**********************************************************
	 * Update and render functions
	 **********************************************************/

	public static void update() 
	{
		// The mode-specific update hooks are empty, so all per-frame work comes from handleInput.
		if( !ready )
		{
			screen.navigateBack();
			return;
		}
		
		switch(mode)
		{
		case 1:
			updateOn();
			break;
		case 2:
			updateSlideshow();
			break;
		default:
			break;
		}
		handleInput();
	}

	private static void updateOn() {}

	private static void updateSlideshow() {}

	/**
	 * Clearing closedShown makes the WAP type show wapContent again, and the flags value 7
	 * repaints every region.
	 */
	public static void resetView() 
	{
		dirtyFlags = 7;
		closedShown = false;
	}
	
	public static void paint( Graphics g )
	{
		if( ! ready )
		{
			screen.navigateBack();
			return;
		}
		
		// The launch runs on a new thread so that the one-second and 100 ms sleeps in exitOrLaunch
		// stay off the painting call; this frame draws nothing.
		if( launchPending )
		{
			launchPending = false;
			new Thread(new Runnable()
			{
				public void run()
				{
					MoreGamesScreen.exitOrLaunch();					
				}
			}).start();			
			return;
		}
		
		switch(mode)
		{
		case 1:
			paintText( g );
			break;
			
		case 2:
			// Slideshow mode draws only the soft keys.
			paintButtonsOnly(g);
			break;
		default:
			break;
		}
		
	}
	
	private static void paintText( Graphics g )
	{
		// Each bit is cleared before its region is drawn, so a region repaints only when something
		// sets its bit again. After resetView, the value 7 paints the background, the text and the
		// keys, leaving 0.
		if( ( dirtyFlags & 1 ) != 0 )
        {
            dirtyFlags &= ~1;
	        
	        //clear everything            
			g.setClip( 0, 0, screenWidth, screenHeight );
			
			g.setColor( 0x000000 );
			g.fillRect( 0, 0, screenWidth, screenHeight );

        }
        if( ( dirtyFlags & 2 ) != 0 )
        {
        	dirtyFlags &= ~2;
        	
        	g.setColor( 0xFFFFFF );
	        
			// The title goes at a quarter of the height, the content at the centre and the foot at
			// three quarters; on 240x320 these are y 80, 160 and 240.
			if( titleText != null )
			{
	        	//draw title
	        	screen.drawMessage( g, titleText, screenWidth/2, screenHeight/4, Graphics.VCENTER|Graphics.HCENTER );
			}
        	// The static type shows staticContent with the URL on the next line. The WAP type
        	// shows wapContent until closedShown is set, then closedText.
        	if( type == 1 )
	        {
				if( staticContent != null )
				{
					//draw static content (text) followed by the url
					String completeContentString = staticContent;
					
					if( url != null )
					{
						completeContentString = completeContentString + "\n" + url;
					}
					
					screen.drawMessage( g, completeContentString, screenWidth/2, screenHeight/2, Graphics.VCENTER|Graphics.HCENTER );
				}
	        	
	        }
        	else if (type == 0 && !closedShown)
         	{
        		if( wapContent != null )
        		{
					//draw wap content (text)(does not include url)
		        	screen.drawMessage( g, wapContent , screenWidth/2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
        		}
	        	
	        }
         	else if( type == 0 && closedShown)
         	{
        		if( closedText != null )
        		{
					screen.drawMessage( g, closedText, screenWidth/2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
        		}
        	}
         	if( footText != null )
         	{
        		//draw foot text
				screen .drawMessage( g, footText, screenWidth/2, screenHeight * 3 / 4, Graphics.VCENTER | Graphics.HCENTER );
         	}
        	
        }
        if( ( dirtyFlags & 4 ) != 0 )
        {
            dirtyFlags &= ~4;
            
         	// Passing null for the static type leaves leftLabel null, so checkButtonTouch ignores
         	// taps on the left area.
         	if( type == 0) {
         		//for wap content the left button is the ok SK
            	drawSoftKeys( g, "SFK_ICON_OK", "SFK_ICON_BACK" );
         	} else {
         		//only back
            	drawSoftKeys( g, null, "SFK_ICON_BACK" );
       		}
        }
        
	}
	
	private static void paintButtonsOnly( Graphics g )
	{
		// Bits 1 and 2 are cleared without drawing, so the background and centre keep whatever was
		// on screen.
		if( ( dirtyFlags & 1 ) != 0 )
        {
            dirtyFlags &= ~1;	        
        }
        if( ( dirtyFlags & 2 ) != 0 )
        {
        	dirtyFlags &= ~2;
        }
        if( ( dirtyFlags & 4 ) != 0 )
        {
            //nothing is drawn while the soft keys are hidden or not loaded
			drawSoftKeys( g, "SFK_ICON_OK", "SFK_ICON_BACK" );
            dirtyFlags &= ~4;
			
        }
	}

	
	/******************************************************************
	 * soft key rendering/handling
	 ******************************************************************/

	// loads the button images
	private final static void loadImages() {
		// The icons are reloaded on every call, while the button images are loaded only once.
		okIcon = loadImage( "/gmgres", "softkey_icon_ok.png" );
		backIcon = loadImage( "/gmgres", "softkey_icon_back.png" );

		if( buttonImage == null )
		{
			buttonImage = loadImage( "/gmgres", "softkey_button.png" );
		}
		if( buttonPressedImage == null )
		{
			buttonPressedImage = loadImage( "/gmgres", "softkey_button_pressed.png" );
		}
		
		// The layout follows the button image: a 60x30 button on 240x320 puts the right button at
		// x 180 and both buttons at y 290.
		buttonWidth = buttonImage.getWidth();
		buttonHeight = buttonImage.getHeight();
		rightButtonX = (screenWidth - buttonWidth);
		buttonY = (screenHeight - buttonHeight);

		// make sure the buttons will be drawn on the next paint
		dirtyFlags |= 4;
		buttonsReady = true;
	}

	// draws the soft keys
	private final static void drawSoftKeys(Graphics g, String left, String right) {
		// The labels are stored before the early return so that touch hit-testing follows the
		// current labels even when the buttons are not drawn.
		leftLabel = left;
		rightLabel = right;

		if( !buttonsReady || softKeysHidden )
		{
			return;
		}
		
		Image iconLeft = null, iconRight = null;
		if( left != null )
		{
			// A label other than the two icon names is drawn as text on the button.
			if( left.equals("SFK_ICON_OK" ))
			{
				iconLeft = okIcon;
			}
			else if( left.equals("SFK_ICON_BACK" ))
			{
				iconLeft = backIcon;
			}

			// draw left button
			Image button = ( leftPressed ) ? buttonPressedImage : buttonImage;
			// Clipping to the button rectangle keeps the button image and its icon inside that
			// area.
			g.setClip(0, buttonY, buttonWidth, buttonHeight);
			g.drawImage(button, 0, buttonY, 0);
			if( iconLeft != null )
			{
				g.drawImage(iconLeft, 0 + (buttonWidth / 2), buttonY + (buttonHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
			}
			else
			{
				screen .drawMessage(g, left, 0 + (buttonWidth / 2), (buttonY + (buttonHeight / 2)), Graphics.VCENTER | Graphics.HCENTER);
			}
		}

		if( right != null )
		{
			if( right.equals("SFK_ICON_OK" ))
			{
				iconRight = okIcon;
			}
			else if( right.equals("SFK_ICON_BACK" ))
			{
				iconRight = backIcon;
			}

			// draw right button
			Image button = ( rightPressed ) ? buttonPressedImage : buttonImage;
			g.setClip(rightButtonX, buttonY, buttonWidth, buttonHeight);
			g.drawImage(button, rightButtonX, buttonY, 0);
			if( iconRight != null )
			{
				g.drawImage(iconRight, rightButtonX + (buttonWidth / 2), buttonY + (buttonHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
			}
			else
			{
				screen .drawMessage(g, right, rightButtonX + (buttonWidth / 2), buttonY + (buttonHeight / 2), Graphics.VCENTER
						| Graphics.HCENTER);
			}
		}
	}
	
	/**
	 * Set by checkButtonTouch and consumed in handleInput, so a tap acts like the matching soft
	 * key.
	 */
	private static boolean leftTapPending = false;
	private static boolean rightTapPending = false;
	
	// handles the menu input
	private final static void handleInput() {

		// quit early if the buttons have not been loaded
		if( !buttonsReady )
		{
			return;
		}

		// Touch is checked first, so a tap can set leftTapPending or rightTapPending for the tests
		// below in the same call.
		checkButtonTouch();

		// In mode 1 with the WAP type, the URL launches once appState is open or the closing text
		// has already been shown. Otherwise closedShown is set and everything is redrawn. Example:
		// WAP with appState close shows closedText on the first press and launches on the second.
		if( screen .isLeftSoftKey()  || leftTapPending )
		{
			leftTapPending = false;
			
			switch (mode)
			{
				case 1 :
				{
					if ( type == 0 && (closedShown || appState == 0))
					{
						//the url is opened from a thread started in paint
						launchPending  = true;
						break;
					}
					//otherwise show the closing text first
					closedShown = true;
					dirtyFlags = 7;
					break;
				}
			}
			// Clearing the key flags and the pointer keeps the same press from being handled again
			// on the next update.
			screen .clearKeyFlags();
			 screen .resetPointer();

		}
		else if( screen .isRightSoftKey() || rightTapPending )
		{
			rightTapPending = false;
			
			// The right action only navigates back, in every mode.
			screen .navigateBack();
			 screen .clearKeyFlags();
			 screen .resetPointer();

		}
	}

	private final static void checkButtonTouch() {
	
		// Bit 4 is set on every call while a label exists, so the soft keys repaint each update
		// and follow the pressed look.
		if( leftLabel != null )
		{
			// check for button repainting
			if( screen .isPointerInside(0, buttonY, buttonWidth, buttonHeight) )
			{
				leftPressed = true;
				rightPressed = false;
				dirtyFlags |= 4;
			}
			else
			{
				leftPressed = false;
				rightPressed = false;
				dirtyFlags |= 4;
			}
				
	
			// do we have pressed the button?
			if( screen .isPointerPressedIn(0, buttonY, buttonWidth, buttonHeight) )
			{
				// A completed tap resets the pointer and returns early, so the right button is not
				// checked in the same call.
				leftTapPending  = true;
				
				leftPressed = false;
				rightPressed = false;
				dirtyFlags |= 4;

				// inhibit further checks for events
 				screen .resetPointer();

				return;
			}
		}
	
		if( rightLabel != null )
		{
			// check for button repainting
			if( screen .isPointerInside(rightButtonX, buttonY, buttonWidth, buttonHeight) )
			{
				leftPressed = false;
				rightPressed = true;
				dirtyFlags |= 4;
			}
			else
			{
				rightPressed = false;
				dirtyFlags |= 4;
			}
	
			// do we have pressed the button?
			if( screen .isPointerPressedIn(rightButtonX, buttonY, buttonWidth, buttonHeight) )
			{
				rightTapPending  = true;
				
				leftPressed = false;
				rightPressed = false;
				dirtyFlags |= 4;

				// inhibit further checks for events
				 screen .resetPointer();

				return;
			}
		}
		}
	
	// loads an image from the given folder, null on failure
	private static Image loadImage( String path, String fileName )
	{
		// Returns null when the image cannot be created, after printing the stack trace.
		Image image = null;
		try
		{
			image = Image.createImage( path + "/" + fileName );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return image;
	}
	
	// returns the displayable label for "get more games"
	public static String getMoreGamesLabel()
	{
		// Falls back to the fixed English label when no MORE_GAMES line was loaded.
		if( ! moreGamesText.equals( "" ) )
		{
			return moreGamesText ;
		}
		return "Get More Games";
	}

	// reads text
	public static final void loadText( String path )
	{
		// A header line starting with TITLE, CONTENT_WAP, CONTENT_STATIC, MORE_GAMES or
		// GAME_WILL_BE_CLOSED selects a section. Each later trimmed line overwrites that section's
		// field, so the last line wins. Example: "TITLE\nFun\nMORE_GAMES\nGet\n" sets titleText to
		// "Fun" and moreGamesText to "Get".
		int section = 0;

		String line = null;

		// A missing language file falls back to the English default path.
		String fileText = readResource( path );
		if( fileText == null )
		{
			fileText = readResource( defaultTextPath );
		}
		
		if( fileText != null )
		{
			int endOfLine;
			int lineStart = 0;

			// Lines are taken only up to each newline found, so text after the last newline is not
			// read.
			endOfLine = fileText.indexOf( '\n' );

			// run trough the whole text
			while( endOfLine != -1 )
			{
				line = fileText.substring( lineStart, endOfLine ).trim();
				lineStart = endOfLine + 1;

				if( line != null )
				{
					if( line.startsWith( "TITLE" ) == true )
					{
						section = 1;
						endOfLine = fileText .indexOf( '\n', lineStart );
						continue; // starting new line
					}
					else if( line.startsWith( "CONTENT_WAP" ) == true )
					{
						section = 2;
						endOfLine = fileText .indexOf( '\n', lineStart );
						continue; // starting new line
					}
					else if( line.startsWith( "CONTENT_STATIC" ) == true )
					{
						section = 3;
						endOfLine = fileText .indexOf( '\n', lineStart );
						continue; // starting new line
					}
					else if( line.startsWith( "MORE_GAMES" ) == true )
					{
						section = 4;
						endOfLine = fileText .indexOf( '\n', lineStart );
						continue; // starting new line
					}
					else if( line.startsWith( "GAME_WILL_BE_CLOSED" ) == true )
					{
						section = 5;
						endOfLine = fileText .indexOf( '\n', lineStart );
						continue; // starting new line
					}

					switch( section )
					{
					case 1:
						titleText = line;
						break;
					case 2:
						wapContent = line;
						break;
					case 3:
						staticContent = line;
						break;
					case 4:
						moreGamesText = line;
						break;
					case 5:			
						closedText = line ;
					default:
						break;
					}
				}
				endOfLine = fileText .indexOf( '\n', lineStart );
			}
		}

		System.out .println( "title: " + titleText  );
		System.out .println( "content: " + wapContent  );
		System.out .println( "content: " + staticContent  );
		System.out .println( "foot: " + footText );
	}

	
	/**
	 * Reads the whole resource as UTF-8, one character at a time. Any failure prints a warning,
	 * and null is returned only if no buffer was created yet.
	 */
	private static String readResource( String filename )
	{
		StringBuffer stringBuffer = null ;
		InputStream is = null;
		InputStreamReader isr = null;

		try
		{
			System.out .println( "Filename: " + filename);


			is = "" .getClass() .getResourceAsStream( filename );
			if( is == null )
			{
				throw new Exception( filename +" does Not Exist" );
			}
			isr = new InputStreamReader( is, "UTF-8" );

			int ch;
			stringBuffer = new StringBuffer();

			while( ( ch = isr .read() ) > -1 )
			{
				stringBuffer .append( (char)ch );
			}

			if( isr != null )
			{
				isr .close();
			}
		}			
		catch( Exception e )
		{
			e .printStackTrace();
			System.out .println( "Warning: the file " + filename + " doesn't exist" );
		}

		if( stringBuffer != null )
		{
			return stringBuffer .toString(); 
		}
		return null;
	}
	
	/**
	 * Setting all three bits forces a full repaint on the next paint.
	 */
	public static void markDirty()
	{
		dirtyFlags = 7;		
	}
	
}
