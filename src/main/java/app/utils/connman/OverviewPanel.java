/*
 * Static helpers that map the lock state to cancel permission and to the server icon; they keep no
 * state.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Image;

/**
 * Rules for connections under the read-only lock: whether their progress can be cancelled, and
 * the icon that marks them.
 */
public final class OverviewPanel {

	private OverviewPanel() {
	}

	/**
	 * Whether a connect or test may be cancelled: not for a connection under the read-only lock
	 * ({@code locked}), which runs to its end; any other may be.
	 */
	public static boolean flagged(boolean locked) {
		// flagged(true) gives false and flagged(false) gives true.
		return !locked;
	}

	/** The server icon, with a lock for a read-only connection under the lock feature. */
	public static Image lockIcon(boolean readOnly) {
		return ServerIcons.getServerIcon(readOnly);
	}
}
