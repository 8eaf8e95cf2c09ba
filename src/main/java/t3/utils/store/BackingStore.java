package t3.utils.store;

import java.io.IOException;

/**
 * The raw bytes a {@link ManagedPropertyStore} is saved to and loaded from.
 */
interface BackingStore {

	/**
	 * Returns the stored bytes.
	 */
	byte[] read() throws IOException;

	/**
	 * Replaces the stored bytes.
	 */
	void write(byte[] data) throws IOException;

}
