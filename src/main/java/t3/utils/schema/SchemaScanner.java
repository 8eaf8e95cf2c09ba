package t3.utils.schema;

import app.utils.connman.Connection2;
import t3.utils.swt.TabEvents;

/**
 * Finds the fields of a collection from a sample of its documents, in the background.
 */
public interface SchemaScanner {

	/**
	 * Starts a scan; a null connection scans nothing.
	 *
	 * @param batchSize documents fetched per round trip
	 * @param deep whether fields inside arrays count
	 * @param listener told when the scan is done
	 * @param limit most documents read
	 */
	void startScan(Connection2 connection, String database, String collection, int batchSize, boolean deep,
			TabEvents listener, int limit);

	/** Waits for the running scan, if any; true once it is done. */
	boolean awaitScan();
}
