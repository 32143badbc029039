/*
 * Entry point of the application. The constructor stores itself in app. startApp creates and
 * starts the GameCanvas only on its first call, so a resume keeps the running game. pauseApp
 * pauses the game only while GameCanvas.state is 11.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BubbleIsland extends MIDlet {
    public static GameCanvas game = null;
    public static BubbleIsland app = null;
    public static MenuScreen menu = null;

    public BubbleIsland() {
		super();
        app = this;
    }
    
    public void startApp() throws MIDletStateChangeException {
        if (game == null) {
            game = new GameCanvas(app, Display.getDisplay(this));
            game.start();
        }
    }

    public void pauseApp() {
        if (GameCanvas.state == 11 && game != null) {
            System.out.println("pauseApp()");
            game.pause();
        }
    }

    public void destroyApp(boolean arg0) throws MIDletStateChangeException {
    }

}
