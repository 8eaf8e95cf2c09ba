/*
 * A lazily built singleton over the indentSettings section. getIndentSize reads the stored size,
 * falling back to 2 when the key is missing, null, unreadable or negative. getIndentSpec turns
 * that size into that many spaces.
 */
package t3.utils.ad.store;

/**
 * This is a singleton for the indentSettings section: how far formatted code and queries are
 * indented. initialize replaces the instance, like the other settings sections.
 */
public class IndentSettings {

	public static final String KEY_INDENT_SIZE = "indentSize";
	static final String SECTION_NAME = "indentSettings";
	/** Spaces per level when nothing is stored. */
	static final int DEFAULT_INDENT_SIZE = 2;

	private static final Object lock = new Object();
	private static volatile IndentSettings instance;
	private final SettingsSection store;

	private IndentSettings() {
		store = new SettingsSection(SECTION_NAME);
	}

	/**
	 * Builds the settings over a given backend; initialize uses it to replace the shared instance.
	 */
	IndentSettings(SettingsBackend backend) {
		store = new SettingsSection(backend, SECTION_NAME);
	}

	public static IndentSettings getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new IndentSettings();
				}
			}
		}
		return instance;
	}

	/** Same as {@link #getInstance()}. */
	public static IndentSettings current() {
		return getInstance();
	}

	public static void initialize(SettingsBackend backend) {
		synchronized (lock) {
			// Callers that already hold the old instance keep reading its backend.
			instance = new IndentSettings(backend);
		}
	}

	/** Spaces per indentation level; a stored negative value reads as the default. */
	public int getIndentSize() {
		Integer size = store.getOrDefault(KEY_INDENT_SIZE, Integer.class, preferences -> DEFAULT_INDENT_SIZE);
		// Zero is kept and gives an empty spec; a stored -3 reads as 2.
		return size == null || size < 0 ? DEFAULT_INDENT_SIZE : size;
	}

	/** The text of one indentation level: {@link #getIndentSize()} spaces. */
	public String getIndentSpec() {
		return " ".repeat(getIndentSize());
	}
}
