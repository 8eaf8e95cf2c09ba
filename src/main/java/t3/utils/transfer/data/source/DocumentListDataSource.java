package t3.utils.transfer.data.source;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bson.Document;

/**
 * Reads documents held in memory, such as the documents selected in a result view. Elements that
 * are maps but not {@link Document}s are copied into one.
 */
public class DocumentListDataSource implements DataSource {

	private final List documents;

	private Iterator iterator;

	public DocumentListDataSource(List documents) {
		// A null list reads as empty, so size is 0 and hasNext is false.
		this.documents = documents == null ? List.of() : documents;
	}

	public int size() {
		return documents.size();
	}

	/**
	 * The iterator is made at the first read, so changes to the list before then are seen, and
	 * size always reports the whole list.
	 */
	private Iterator iterator() {
		if (iterator == null) {
			iterator = documents.iterator();
		}
		return iterator;
	}

	@Override
	public boolean hasNext() {
		return iterator().hasNext();
	}

	@Override
	public Document next() {
		return toDocument(iterator().next());
	}

	static Document toDocument(Object element) {
		if (element instanceof Document) {
			return (Document) element;
		}
		if (element instanceof Map) {
			// A non-Document map is copied into a new Document; the copy is shallow, so nested
			// values are shared with the map.
			return new Document((Map<String, Object>) element);
		}
		// A null element or a non-map element stops reading with an exception that names its
		// class.
		throw new IllegalStateException("Not a document: " + (element == null ? "null" : element.getClass().getName()));
	}

	@Override
	public void close() {
		// After close, hasNext is false and next throws NoSuchElementException, even if elements
		// remained.
		iterator = List.of().iterator();
	}

	@Override
	public String getName() {
		// Counts the whole list, not what remains, for example "1 document" or "3 documents".
		return documents.size() + (documents.size() == 1 ? " document" : " documents");
	}

	/** Guards a {@link #next()} without a document. */
	static NoSuchElementException noMore() {
		return new NoSuchElementException("No more documents");
	}
}
