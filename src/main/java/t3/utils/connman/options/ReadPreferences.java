/*
 * Decides whether a shell needs an explicit read preference. It returns the connection's mode,
 * except when that mode is PRIMARY with no tag text, the default, which gives empty.
 */
package t3.utils.connman.options;

import java.util.Optional;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ReadPreferenceMode;

/**
 * The read preference a connection asks for, for the places that apply it themselves (the shells).
 */
public final class ReadPreferences {

	private ReadPreferences() {
	}

	/**
	 * The connection's read preference mode; empty when it is the default (primary, no tags),
	 * so nothing needs to be set.
	 */
	public static Optional<ReadPreferenceMode> getReadPreference(ConnectionInfo info) {
		// No connection means there is nothing to set.
		if (info == null) {
			return Optional.empty();
		}
		ReadPreferenceMode mode = info.getReadPreference();
		if (mode == ReadPreferenceMode.PRIMARY && info.getReadPreferenceTagText().isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(mode);
	}
}
