/*
 * Cursor over query rows that the caller drains in batches while hasNext holds, then closes.
 */
package app.history.store;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads query results a batch at a time. It holds an open statement, so callers close it when
 * done.
 */
public interface BatchCursor extends AutoCloseable {

	/** Whether more rows may follow; the next batch may still come back empty. */
	boolean hasNext() throws SQLException;

	/** Up to {@code batchSize} further rows. */
	List nextBatch(int batchSize) throws SQLException;

	/**
	 * Narrows AutoCloseable's Exception to SQLException, so a try-with-resources needs to catch
	 * only SQLException.
	 */
	@Override
	void close() throws SQLException;
}
