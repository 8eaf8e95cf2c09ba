/*
 * Holds one fixed, process-wide completion setting object, which callers reach through the shared
 * instance to read its sample size.
 */
package t3.utils.prefs.ai;

/**
 * The settings of the completions in query inputs.
 */
public final class CompletionSettingsStore {

	/** @param sampleSize how many documents are read for the field names proposed */
	public record Settings(int sampleSize) {
	}

	private static final CompletionSettingsStore INSTANCE = new CompletionSettingsStore();

	/**
	 * Fixed at 100 documents; nothing here changes it, so every caller sees the same value.
	 */
	private final Settings settings = new Settings(100);

	public static CompletionSettingsStore getInstance() {
		return INSTANCE;
	}

	public Settings getSettings() {
		return settings;
	}
}
