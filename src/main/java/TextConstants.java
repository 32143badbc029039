/**
 * Holds two shared string constants, both set to null.
 */
public class TextConstants {
	public static final String TITLE = null;
	public static final String LABEL = null;
}
