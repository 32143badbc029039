/*
 * Runs the whole game on one canvas. start() loads resources, puts up the logo screen and starts
 * two threads, and the loop in run() then updates the current state, clears the input flags,
 * repaints and sleeps to hold the frame rate. Input arrives on the platform's event thread and is
 * only recorded in TextRenderer, to be read by the next update. A round keeps a snake and four
 * arrays of sprites. updateRound moves them, refills slots whose sprite has finished or left the
 * play area, and tests each against the snake's head to score or to end the round.
 * MoreGamesScreen, when active, can take the menu's place at start-up, sit in the menu as an item,
 * or come before exit, depending on its location.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas, state machine and loop. States: 0 start-up, 3 main menu, 5 More Games,
 * 8 exit, 11 play, 12 game over. Keys and taps go into TextRenderer's flags and pointer fields;
 * each press acts once, since the flags are cleared after every update.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Change it through setState, which also resets the More Games view each time state 5 is
     * entered.
     */
    public static int state = 0;
    /**
     * 0 until the logo screen has handed the display back; MenuScreen shows the logo while it is
     * 0.
     */
    public static int startupPhase = 0;
    public static final int margin = 10;

    /**
     * Menu entries; Package_Text holds their labels, More Games takes its label from
     * MoreGamesScreen.
     */
    private static final int PLAY = 0;
    private static final int MORE_GAMES = 1;
    private static final int EXIT = 2;

    // Package_Text strings
    private static final int TEXT_PLAY = 0;
    private static final int TEXT_EXIT = 1;
    private static final int TEXT_SCORE = 2;
    private static final int TEXT_GAME_OVER = 3;
    private static final int TEXT_PAUSED = 4;

    private MIDlet midlet;
    private Display display;
    /**
     * update() leaves state 0 once this thread is no longer alive.
     */
    private Thread logoThread;
    private Random random = new Random();
    /**
     * Set by keyPressed and cleared after each update, so it means a key arrived since the last
     * tick; it unpauses a round and leaves the game-over screen.
     */
    private boolean keyHit;

    /**
     * Index into menuItems(), not a menu-entry constant: with three items 1 is More Games, with
     * two it is Exit.
     */
    public int selected;
    public boolean paused;
    public Snake snake;
    public Bubble[] bubbles;
    public Walker[] walkers;
    public Critter[] critters;
    public Walker2[] flyers;

    public GameCanvas(MIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        setFullScreenMode(true);
    }

    /**
     * Loads everything, shows the logo screen and starts its thread and the game loop.
     */
    public void start() {
        // init comes first so the logo image, fonts and texts are loaded before any screen uses
        // them.
        init();
        BubbleIsland.menu = new MenuScreen(display);
        display.setCurrent(BubbleIsland.menu);
        logoThread = new Thread(BubbleIsland.menu);
        logoThread.start();
        new Thread(this).start();
    }

    public void init() {
        MenuScreen.logoImage = TextRenderer.loadImage("logo.png");
        TextRenderer.loadFont(0);
        TextRenderer.loadFont(1);
        TextRenderer.loadTexts(0);
        // Whether the More Games screen is active and where it shows are read later through
        // isActive and getLocation.
        MoreGamesScreen.initialize(midlet, UiAdapter.INSTANCE, 128, 160, false);
    }

    public static void setState(int newState) {
        state = newState;
        if (newState == 5) {
            MoreGamesScreen.resetView();
        }
    }

    public void run() {
        display.setCurrent(this);
        while (GameFlags.running) {
            long tickStart = System.currentTimeMillis();
            // keyPressed takes the same canvas lock, so a key press cannot land between update and
            // clearFlags, where its flag would be wiped before any update read it.
            synchronized (this) {
                update();
                TextRenderer.clearFlags();
                keyHit = false;
            }
            repaint();
            // serviceRepaints waits until paint has run, so each frame is drawn before the sleep.
            serviceRepaints();
            // The sleep fills the rest of the frame: if targetFps were 20, a frame would be 50 ms,
            // and an update and paint taking 12 ms would leave 38 ms; when they overrun, the loop
            // still sleeps 1 ms.
            long wait = 1000 / GameFlags.targetFps - (System.currentTimeMillis() - tickStart);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private void update() {
        switch (state) {
        case 0:
            // The logo thread ends once it has handed the display back.
            if (!logoThread.isAlive()) {
                startupPhase = 1;
                // A More Games screen located at 0 is shown once at boot before the menu;
                // otherwise the menu comes straight up.
                setState(moreGamesAt(0) ? 5 : 3);
            }
            break;
        case 3:
            updateMenu();
            break;
        case 5:
            MoreGamesScreen.update();
            break;
        case 8:
            // Clearing running ends the loop in run() after this tick, and notifyDestroyed tells
            // the platform the MIDlet has ended.
            GameFlags.running = false;
            midlet.notifyDestroyed();
            break;
        case 11:
            if (paused) {
                // While paused the round is frozen; any key since the last tick clears paused, and
                // that key does not steer because this update ends here.
                paused = !keyHit;
            } else {
                updateRound();
            }
            break;
        case 12:
            // Any key goes back to the menu; the old round's objects stay until Play builds new
            // ones.
            if (keyHit) {
                setState(3);
            }
            break;
        }
    }

    /**
     * Callers use location 0 for boot, 1 for the menu entry and 2 for exit; an inactive screen
     * matches none of them.
     */
    private static boolean moreGamesAt(int location) {
        return MoreGamesScreen.isActive() && MoreGamesScreen.getLocation() == location;
    }

    private int[] menuItems() {
        // Rebuilt on each call, so the menu follows the screen's current state.
        return moreGamesAt(1) ? new int[] { PLAY, MORE_GAMES, EXIT } : new int[] { PLAY, EXIT };
    }

    private void updateMenu() {
        int[] items = menuItems();
        // Flags 777 and 778 step the selection back and forward with wrap-around: with three
        // items, back from 0 gives (0 + 3 - 1) % 3 = 2, and forward from 2 gives 3 % 3 = 0.
        if (TextRenderer.isFlagSet(777)) {
            selected = (selected + items.length - 1) % items.length;
        } else if (TextRenderer.isFlagSet(778)) {
            selected = (selected + 1) % items.length;
        } else if (TextRenderer.isFlagSet(781) || TextRenderer.isFlagSet(-6)) {
            switch (items[selected]) {
            case PLAY:
                newRound();
                setState(11);
                break;
            case MORE_GAMES:
                setState(5);
                break;
            case EXIT:
                // With the screen located at exit, Exit shows the More Games screen before
                // anything ends.
                setState(moreGamesAt(2) ? 5 : 8);
                break;
            }
        }
    }

    /**
     * The snake is made first because newCritter and newFlyer place their sprites away from its
     * head.
     */
    private void newRound() {
        GameFlags.score = 0;
        GameFlags.gameOver = false;
        paused = false;
        snake = new Snake();
        bubbles = new Bubble[3];
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i] = newBubble();
        }
        walkers = new Walker[2];
        for (int i = 0; i < walkers.length; i++) {
            walkers[i] = newWalker();
        }
        critters = new Critter[2];
        for (int i = 0; i < critters.length; i++) {
            critters[i] = newCritter();
        }
        flyers = new Walker2[1];
        flyers[0] = newFlyer();
    }

    private Bubble newBubble() {
        Bubble bubble = new Bubble(random.nextInt(9), randomX(), randomY());
        bubble.setTurn(random.nextInt(4), random.nextInt(4));
        return bubble;
    }

    private Walker newWalker() {
        Walker walker = new Walker(random.nextInt(3), randomX(), randomY());
        walker.setState(random.nextInt(4), 2 + random.nextInt(2));
        return walker;
    }

    /**
     * Critters of types 3 to 7 move; they start on the top row, where the falling ones come from,
     * in a column at least 32 pixels from the snake's head.
     */
    private Critter newCritter() {
        int x;
        do {
            x = randomX();
        } while (Math.abs(x - snake.getHeadX()) < 32);
        Critter critter = new Critter(3 + random.nextInt(5), x, Bounds.minY);
        critter.setDirection(1 + random.nextInt(3));
        return critter;
    }

    /**
     * A flyer crosses the play area sideways from one edge, drifting in state 2 or 3, on a row at
     * least 48 pixels from the snake's head.
     */
    private Walker2 newFlyer() {
        int y;
        do {
            y = Bounds.minY + random.nextInt(Bounds.maxY - Bounds.minY);
        } while (Math.abs(y - snake.getHeadY()) < 48);
        int direction = 2 + random.nextInt(2);
        // Direction 2 starts the flyer at the left edge, and direction 3 starts it at the right
        // edge.
        Walker2 flyer = new Walker2(random.nextInt(2), direction == 2 ? Bounds.minX : Bounds.maxX, y);
        flyer.setMotion(direction, 2 + random.nextInt(2));
        return flyer;
    }

    private int randomX() {
        // Gives 0 to 111, each a valid left edge for a 16-pixel sprite.
        return Bounds.minX + random.nextInt(Bounds.width);
    }

    /**
     * Keeps the lower third, where the snake starts, free.
     */
    private int randomY() {
        // (144 - 16) * 2 / 3 is 85, so rows 16 to 100 are used.
        return Bounds.minY + random.nextInt((Bounds.maxY - Bounds.minY) * 2 / 3);
    }

    private static boolean outside(int x, int y) {
        // maxX and maxY already allow for the sprite's 16-pixel size, so only the top-left corner
        // is tested.
        return x < Bounds.minX || x > Bounds.maxX || y < Bounds.minY || y > Bounds.maxY;
    }

    private boolean touchesHead(int x, int y) {
        // Two 16x16 sprites overlap when both gaps are under 16: a head at (40, 60) touches a
        // sprite at (55, 70), but not one at (56, 70).
        return Math.abs(x - snake.getHeadX()) < 16 && Math.abs(y - snake.getHeadY()) < 16;
    }

    private void updateRound() {
        // Only one steering flag counts per tick, taken in the order 780, 779, 777, 778.
        if (TextRenderer.isFlagSet(780)) {
            snake.setDirection(0);
        } else if (TextRenderer.isFlagSet(779)) {
            snake.setDirection(1);
        } else if (TextRenderer.isFlagSet(777)) {
            snake.setDirection(2);
        } else if (TextRenderer.isFlagSet(778)) {
            snake.setDirection(3);
        }
        // The snake moves first so every contact test below uses its new head position.
        snake.move();
        for (int i = 0; i < bubbles.length; i++) {
            Bubble bubble = bubbles[i];
            bubble.move();
            if (bubble.finished || outside(bubble.posX, bubble.posY)) {
                bubbles[i] = newBubble();
            } else if (!bubble.animating && touchesHead(bubble.posX, bubble.posY)) {
                bubble.animating = true;
                eat();
            }
        }
        for (int i = 0; i < walkers.length; i++) {
            Walker walker = walkers[i];
            walker.move();
            // Walkers are replaced only when finished, not for leaving the area.
            if (walker.finished) {
                walkers[i] = newWalker();
            } else if (!walker.animating && touchesHead(walker.posX, walker.posY)) {
                walker.animating = true;
                eat();
            }
        }
        for (int i = 0; i < critters.length; i++) {
            critters[i].move();
            if (outside(critters[i].posX, critters[i].posY)) {
                critters[i] = newCritter();
            } else if (touchesHead(critters[i].posX, critters[i].posY)) {
                GameFlags.gameOver = true;
            }
        }
        for (int i = 0; i < flyers.length; i++) {
            flyers[i].move();
            if (outside(flyers[i].x, flyers[i].y)) {
                flyers[i] = newFlyer();
            } else if (touchesHead(flyers[i].x, flyers[i].y)) {
                GameFlags.gameOver = true;
            }
        }
        // The switch to game over waits until every sprite has moved, so the last frame shows them
        // all in their new places.
        if (GameFlags.gameOver) {
            setState(12);
        }
    }

    private void eat() {
        GameFlags.score++;
        snake.queueGrowth(16);
    }

    public void paint(Graphics g) {
        // The More Games screen paints the whole frame itself.
        if (state == 5) {
            MoreGamesScreen.paint(g);
            return;
        }
        TextRenderer.setClipRect(g, 0, 0, 128, 160);
        g.setColor(0x000040);
        g.fillRect(0, 0, 128, 160);
        TextRenderer.setCurrentFont(0);
        if (state == 3) {
            int[] items = menuItems();
            for (int i = 0; i < items.length; i++) {
                // Rows sit 20 pixels apart from y 60; the highlight bar starts 3 pixels above the
                // text and spans x 16 to 112.
                int y = 60 + 20 * i;
                if (i == selected) {
                    g.setColor(0x4080FF);
                    g.fillRect(16, y - 3, 96, 16);
                }
                String label = items[i] == PLAY ? TextRenderer.getText(TEXT_PLAY)
                        : items[i] == EXIT ? TextRenderer.getText(TEXT_EXIT) : MoreGamesScreen.getMoreGamesLabel();
                TextRenderer.drawText(label, g, 128, 64, y, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (state == 11 || state == 12) {
            paintRound(g);
        }
    }

    /**
     * Draw order sets the layering: bubbles and walkers go under the snake, critters and flyers
     * over it, and the text on top.
     */
    private void paintRound(Graphics g) {
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i].draw(g);
        }
        for (int i = 0; i < walkers.length; i++) {
            walkers[i].draw(g);
        }
        snake.paint(g);
        for (int i = 0; i < critters.length; i++) {
            critters[i].draw(g);
        }
        for (int i = 0; i < flyers.length; i++) {
            flyers[i].paint(g);
        }
        TextRenderer.setClipRect(g, 0, 0, 128, 160);
        TextRenderer.drawText(TextRenderer.getText(TEXT_SCORE) + " " + GameFlags.score, g, 128, 2, 2, Graphics.LEFT | Graphics.TOP);
        // Game over takes precedence over the pause message; both are centred at (64, 80), the
        // middle of the screen.
        if (state == 12) {
            TextRenderer.drawText(TextRenderer.getText(TEXT_GAME_OVER), g, 128, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        } else if (paused) {
            TextRenderer.drawText(TextRenderer.getText(TEXT_PAUSED), g, 128, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Freezes the round until a key is pressed.
     */
    public void pause() {
        paused = true;
    }

    public void hideNotify() {
        GameFlags.visible = false;
        // Losing the screen during play pauses the round, so it waits for a key when it is shown
        // again; other states carry on.
        if (state == 11) {
            pause();
        }
    }

    public void showNotify() {
        GameFlags.visible = true;
        MoreGamesScreen.markDirty();
    }

    protected synchronized void keyPressed(int keyCode) {
        // Each key code becomes a flag for the next update; several keys in one tick all stay set
        // until clearFlags.
        TextRenderer.setFlag(keyCode);
        keyHit = true;
    }

    protected void pointerPressed(int x, int y) {
        // Pointer events only store the position and state in TextRenderer, without taking the
        // canvas lock; pointerTapped is set on release, so a tap counts when the pointer lifts.
        TextRenderer.pointerX = x;
        TextRenderer.pointerY = y;
        TextRenderer.pointerDown = true;
    }

    protected void pointerDragged(int x, int y) {
        TextRenderer.pointerX = x;
        TextRenderer.pointerY = y;
        TextRenderer.pointerMoved = true;
    }

    protected void pointerReleased(int x, int y) {
        TextRenderer.pointerX = x;
        TextRenderer.pointerY = y;
        TextRenderer.pointerDown = false;
        TextRenderer.pointerTapped = true;
    }
}
