/*
 * Wraps BookmarkEditor for the My resources tree. It remembers the edited query's id so that,
 * after the editor closes, isDeleted can look for that id among both the BookmarkStore items and
 * the SQL bookmark settings.
 */
package t3.utils.userdata.bookmarks.common.dialogs;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmarks.BookmarkEditor;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.query.QueryModel;
import t3.utils.userdata.bookmarks.common.BookmarkEditResult;

/**
 * Edits a saved query from the My resources tree, and tells how the edit ended.
 */
public class BookmarkEditDialog extends BookmarkEditor {

	private final String id;

	public BookmarkEditDialog(Shell shell, QueryModel query) {
		super(shell, query);
		// The id is captured at construction, so isDeleted needs nothing from the editor's state
		// afterwards.
		this.id = query.getId();
	}

	/** The result of an edit that ended with OK. */
	public BookmarkEditResult getResult() {
		return BookmarkEditResult.BOOKMARK_SAVED;
	}

	/** Whether the query is no longer among the saved queries. */
	public boolean isDeleted() {
		// The query counts as deleted only when neither list holds an item with an equal id; the
		// id is the receiver of equals, so it must not be null.
		return java.util.stream.Stream.concat(BookmarkStore.INSTANCE.getItems().stream(), t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.getItems().stream())
				.noneMatch(i -> id.equals(i.getId()));
	}
}
