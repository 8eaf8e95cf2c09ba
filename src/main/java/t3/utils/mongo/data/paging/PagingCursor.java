/*
 * Holds the position of a paged read. The sort field is fixed, while the cursor value is replaced
 * through setCursorValue after each page.
 */
package t3.utils.mongo.data.paging;

/**
 * Where a paged export stopped: the field the pages are sorted by and the last value read from it,
 * written as a shell literal (such as {@code 42}, {@code "abc"} or {@code ObjectId("...")}), so the
 * next page can ask for values greater than it.
 */
public class PagingCursor {

	private final String sortField;

	private String cursorValue;

	public PagingCursor(String sortField) {
		this.sortField = sortField;
	}

	public PagingCursor(String sortField, String cursorValue) {
		this.sortField = sortField;
		this.cursorValue = cursorValue;
	}

	public String getSortField() {
		return sortField;
	}

	/** The last value read, as a shell literal; null before the first page. */
	public String getCursorValue() {
		return cursorValue;
	}

	public void setCursorValue(String cursorValue) {
		this.cursorValue = cursorValue;
	}

	public boolean hasCursorValue() {
		// Both null and an empty string mean no value has been read yet, so either one starts from
		// the first page.
		return cursorValue != null && !cursorValue.isEmpty();
	}
}
