package t3.utils.transfer.data.source;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

/**
 * Reads the documents of an open query: first the ones already fetched (shown in the result
 * view), then the rest of the server cursor, which continues after them. Without a cursor only the
 * fetched documents are read.
 */
public class CursorDataSource implements DataSource {

	private final DocumentListDataSource fetched;

	/**
	 * A raw type, so each element is converted one by one in next rather than trusted to be a
	 * Document.
	 */
	private final MongoCursor cursor;

	public CursorDataSource(List fetched, MongoCursor cursor) {
		this.fetched = new DocumentListDataSource(fetched);
		this.cursor = cursor;
	}

	@Override
	public boolean hasNext() {
		// The list comes first, which keeps the view's order. The cursor is only asked once the
		// list is used up.
		return fetched.hasNext() || (cursor != null && cursor.hasNext());
	}

	@Override
	public Document next() {
		if (fetched.hasNext()) {
			return fetched.next();
		}
		if (cursor == null) {
			throw DocumentListDataSource.noMore();
		}
		// An element that is neither a Document nor a Map throws IllegalStateException, as in
		// DocumentListDataSource.
		return DocumentListDataSource.toDocument(cursor.next());
	}

	@Override
	public void close() {
		fetched.close();
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public String getName() {
		return "cursor";
	}
}
