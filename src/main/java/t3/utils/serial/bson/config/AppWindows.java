/*
 * Holds three shared AppWindow layouts, each built from an indent string per level and a
 * line-break string. Every call returns the same instance.
 */
package t3.utils.serial.bson.config;

/**
 * The layouts of the JSON writers.
 */
public final class AppWindows {

	private static final AppWindow DEFAULT = new AppWindow("    ", "\n");

	private static final AppWindow LEGACY = new AppWindow("\t", "\n");

	/**
	 * An empty indent with a space as the break puts all fields on one line, separated by spaces.
	 */
	private static final AppWindow SINGLE_LINE = new AppWindow("", " ");

	private AppWindows() {
	}

	/** Four spaces a level. */
	public static AppWindow defaultWindow() {
		return DEFAULT;
	}

	/** A tab a level, as the legacy shell writes. */
	public static AppWindow legacyWindow() {
		return LEGACY;
	}

	/** Everything on one line, the line breaks written as spaces. */
	public static AppWindow singleLineWindow() {
		return SINGLE_LINE;
	}
}
