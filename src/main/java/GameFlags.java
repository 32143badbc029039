/**
 * Static game status and settings shared by the whole program: score, level, music, debug and loop
 * flags.
 */
public final class GameFlags {
	public static int score = 0;
	public static int level = 0;
    public static boolean musicOn = true;
    public static boolean debugMode = false;
    public static boolean visible = true;
    public static boolean running = true;
    public static int targetFps = 25;
    public static boolean gameOver = false;
}
