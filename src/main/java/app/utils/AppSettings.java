/*
 * Holds program-wide switches that live in the application preferences. The single instance keeps
 * no state of its own: each getter and setter goes straight to AppPreferences' settings, so a
 * value is always current.
 */
package app.utils;

import t3.utils.store.AppPreferences;

/**
 * Program-wide switches kept with the preferences, under their window-level settings.
 */
public final class AppSettings {

	/** Settings key: whether the AI helper answers as a chat assistant rather than with one query. */
	public static final String KEY_CHAT_MODE = "aiHelperChatMode";

	private static final AppSettings INSTANCE = new AppSettings();

	private AppSettings() {
	}

	public static AppSettings getInstance() {
		return INSTANCE;
	}

	/** Whether the AI helper runs in chat mode; off unless turned on. */
	public boolean isChatModeEnabled() {
		// When the key was never stored, chat mode reads as off.
		return AppPreferences.getInstance().getSettings().getBoolean(KEY_CHAT_MODE, false);
	}

	public void setChatModeEnabled(boolean enabled) {
		AppPreferences.getInstance().getSettings().setBoolean(KEY_CHAT_MODE, enabled);
	}
}
