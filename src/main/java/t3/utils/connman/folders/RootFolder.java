/*
 * Static-only holder that exposes ConnectionHandle's root id as the id of the top folder; the
 * class cannot be instantiated.
 */
package t3.utils.connman.folders;

import java.util.UUID;

import app.utils.connman.ConnectionHandle;

/**
 * The invisible top folder of the Connection Manager.
 */
public final class RootFolder {

	private RootFolder() {
	}

	/** The id of the top folder. */
	public static UUID getId() {
		return ConnectionHandle.ROOT_ID;
	}
}
