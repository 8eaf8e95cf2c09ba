package t3.utils.transfer.data.source;

import java.util.NoSuchElementException;

import org.bson.Document;

/**
 * The documents an export or a schema scan reads, one after the other. Reading starts with the
 * first {@link #hasNext()} (a collection source queries the server then); {@link #close()} frees
 * what the source holds (a server cursor). A source is read once.
 */
public interface DataSource extends AutoCloseable {

	/** True when another document can be read. */
	boolean hasNext();

	/**
	 * The next document.
	 *
	 * @throws NoSuchElementException when there is none
	 */
	Document next();

	/** Frees the source; reading after this finds no more documents. */
	@Override
	void close();

	/** What the source reads, for logs and progress texts. */
	String getName();
}
