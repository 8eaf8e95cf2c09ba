package t3.handle;

import app.utils.connman.ConnectionHandle;

/**
 * Something that belongs to a saved connection and can name it (a tab, a tree node...).
 */
public interface HandleSource {

	/** The connection's handle, or null when there is none. */
	ConnectionHandle getHandle();
}
