/*
 * Each option pairs the value kept in settings with the base name of its executable; ShellFactory
 * adds the platform suffix and maps AUTO to DEFAULT.
 */
package t3.utils.shell;

/**
 * Which shipped shell a script tab uses: the legacy shell of server 5.0 or the current shell. The
 * property string is the value kept in saved settings.
 */
public enum ShellVersionOption {

	/** Chosen from the server version when the shell starts. */
	AUTO("auto", null),

	/** The legacy shell of server version 5.0, for older servers. */
	V50("5.0", "mongo"),

	/** The current shell. */
	VSH("mongosh", "mongosh");

	/** The shell used unless another one is chosen. */
	public static final ShellVersionOption DEFAULT = VSH;

	private final String propertyString;
	private final String executableName;

	ShellVersionOption(String propertyString, String executableName) {
		this.propertyString = propertyString;
		this.executableName = executableName;
	}

	/**
	 * Returns the value the option is saved under.
	 */
	public String getPropertyString() {
		return propertyString;
	}

	/**
	 * Returns the base name of the shell's executable file, or null for {@link #AUTO}.
	 */
	public String getExecutableName() {
		return executableName;
	}

	/**
	 * Returns the option saved under the value; an unknown or missing value gives {@link #DEFAULT}.
	 */
	public static ShellVersionOption fromPropertyString(String value) {
		for (ShellVersionOption option : values()) {
			// String.valueOf turns null into the text null, which matches no option, so a missing
			// value falls through to DEFAULT; case is ignored, so MONGOSH also gives VSH.
			if (option.propertyString.equalsIgnoreCase(String.valueOf(value))) {
				return option;
			}
		}
		return DEFAULT;
	}
}
