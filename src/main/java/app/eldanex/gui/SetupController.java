/*
 * Keeps one boolean flag in a preference section. Reads give false until markSetupComplete writes
 * true and saves the application preferences, so the flag lasts past the current session.
 */
package app.eldanex.gui;

import t3.utils.store.AppPreferences;
import t3.utils.store.PreferenceSection;

/**
 * Remembers whether the first-run setup of the main window (initial layout, onboarding) has been
 * done, in the UI-state preferences.
 */
public final class SetupController {

	/**
	 * Key of the flag within the section; the read and the write must use the same key.
	 */
	private static final String SETUP_COMPLETE_KEY = "mainWindow.setupComplete";

	private final PreferenceSection store;

	/**
	 * Reads and writes the flag in the given preference section.
	 */
	SetupController(PreferenceSection store) {
		this.store = store;
	}

	/**
	 * Creates a controller over the UI-state preferences.
	 */
	SetupController() {
		this(AppPreferences.getInstance().getUiState());
	}

	/**
	 * Tells whether the first-run setup has been done.
	 */
	public boolean isSetupComplete() {
		return store.getBoolean(SETUP_COMPLETE_KEY, false);
	}

	/**
	 * Records that the first-run setup has been done.
	 */
	public void markSetupComplete() {
		store.setBoolean(SETUP_COMPLETE_KEY, true);
		// Saves through the AppPreferences singleton, whatever section the controller was built
		// with.
		AppPreferences.getInstance().save();
	}

	/** Same as {@link #isSetupComplete()}. */
	public boolean isSetupDone() {
		return isSetupComplete();
	}

	/** Same as {@link #markSetupComplete()}. */
	public void markSetupDone() {
		markSetupComplete();
	}
}
