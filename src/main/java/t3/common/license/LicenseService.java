/*
 * Lets each licence source override only the operations it has and routes the rest through a chain
 * of defaults. The chain ends in refreshTokens or startTokenRefresh, both empty here. A source
 * that overrides only refreshTokens serves refresh, refresh(int), refreshLicense and onTick. One
 * that overrides refresh also serves the other two refresh variants. setTimeout changes a static
 * default of LicenseServerClient, so it affects every client instance, not only this source.
 */
package t3.common.license;

import t3.common.license.server.LicenseServerClient;

/**
 * Keeps the licence of a licence source up to date (the licence server, or an access-manager
 * session). A source implements the operations it has; the others fall back as described.
 */
public interface LicenseService {

	/**
	 * Fetches the licence from its source now. By default this renews the session tokens.
	 */
	default void refresh() {
		refreshTokens();
	}

	/**
	 * Fetches the licence, asking the source to renew it if the one it holds is older than the
	 * given number of milliseconds. By default this is {@link #refresh()}.
	 */
	default void refresh(int forceRefreshInterval) {
		// The interval is dropped here; only sources that override this overload pass it on to the
		// server.
		refresh();
	}

	/**
	 * Same as {@link #refresh()}; used right after a sign-in.
	 */
	default void refreshLicense() {
		refresh();
	}

	/**
	 * Starts the periodic renewal. By default this starts the token renewal.
	 */
	default void startRefreshTimer() {
		startTokenRefresh();
	}

	/**
	 * Sets how long one request to the licence server may take.
	 */
	default void setTimeout(int timeoutMillis) {
		// setDefaultTimeout ignores zero and negative values, so the previous timeout stays in
		// force.
		LicenseServerClient.setDefaultTimeout(timeoutMillis);
	}

	/**
	 * Called periodically with the seconds left before the session expires. By default this
	 * renews the session tokens.
	 */
	default void onTick(int timeLeftInSeconds) {
		// Ignores the seconds left and renews on every tick unless a source overrides it.
		refreshTokens();
	}

	/**
	 * Renews the session tokens; nothing to do for a source without sessions.
	 */
	default void refreshTokens() {
	}

	/**
	 * Starts renewing the session tokens; nothing to do for a source without sessions.
	 */
	default void startTokenRefresh() {
	}
}
