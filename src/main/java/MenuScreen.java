/*
 * Shows a logo on white and then hands over to the game canvas. run blocks on sleeps: it waits
 * half a second, creates and initialises the shared game canvas if none exists, and only then
 * flags a repaint. paint draws only while that flag is set and clears it, so each request paints
 * the logo once. After another screen replaces this one, run shows the logo again for two seconds
 * and then switches to the game, but only when GameCanvas.startupPhase is 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas implements Runnable {

        /**
         * Must be assigned before run sets needsRepaint, because drawing a null image throws.
         */
        public static Image logoImage = null;
    
	private boolean needsRepaint;
	private Display display;

	public MenuScreen(Display display) {
		this.display = display;
	}

        public void paint(Graphics g) {
                System.out.println("Logo canvas paint");
                
                if (needsRepaint) {
                    TextRenderer.setClipRect(g, 0, 0, 128, 160);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, 128, 160);
                    g.drawImage(logoImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    needsRepaint = false;                
                }
        }
        
	/**
	 * Key and pointer input is ignored on this screen.
	 */
	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void keyRepeated(int keyCode) {
	}

	public void pointerDragged(int x, int y) {
	}

        public void pointerPressed(int x, int y) {
        }
        
        public void pointerReleased(int x, int y) {            
        }
        
        public void run() {
                try {
                        Thread.sleep(500L);
                } catch (Exception e) {
                }
                if (BubbleIsland.game == null) {
                        // Built only when absent, so a later run reuses the existing game.
                        BubbleIsland.game = new GameCanvas(BubbleIsland.app, display);
                        BubbleIsland.game.init();
                }

                needsRepaint = true;
                
                // wait until another screen has been shown
                while (display.getCurrent() == this) {
                        try {
                                Thread.sleep(10L);
                        } catch (Exception e) {
                        }
                }

                if (GameCanvas.startupPhase == 0) {
                        display.setCurrent(this);
                        try {
                                Thread.sleep(2000L);
                        } catch (Exception e) {
                        }
                        try {
                                display.setCurrent(BubbleIsland.game);
                        } catch (Exception e) {
                        }
                }
        }
}
