/*
 * Callback contract between a history list and the tab that owns it. The list reports selections
 * and changes through onItemAdded and onRefresh, and asks for reloadHistory when its search
 * changes. The default methods supply the yes/no clear prompt, refreshState as a plain alias of
 * onRefresh, and a way to keep a preview pane in step with the list.
 */
package t3.utils.querypanel;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.bookmarks.QueryPreviewPane;
import t3.eldanex.gui.queries.BookmarkItem;
import t3.eldanex.gui.queries.HistoryStore;

/**
 * The history tab of the query panel: the queries run, filtered by a search text, with a preview
 * of the selected one. Its list tells it about selected and changed entries.
 */
public interface HistoryTabContent {

	/** Lists the entries that contain {@code filter}. */
	void reloadHistory(String filter, boolean clearPreview);

	HistoryStore getHistoryStore();

	void createPreviewPane(Composite parent);

	/** An entry was added to the list or selected in it. */
	void onItemAdded(BookmarkItem item);

	void onItemUpdated(BookmarkItem item, boolean changed);

	/** The list's entries or selection changed. */
	void onRefresh();

	/** Asks whether {@code what} is to be cleared. */
	default boolean confirmClear(Composite parent, String what) {
		return MessageBoxes.askYesNo(parent.getShell(), "Clear", "Clear " + what + "?");
	}

	/** Brings the actions up to date with the list. */
	default void refreshState() {
		onRefresh();
	}

	/** Shows the list's selected entry in the preview, or nothing. */
	default void syncPreview(QueryPreviewPane preview, HistoryTable list) {
		// Either part may not exist yet or any more; in that case nothing happens.
		if (preview == null || list == null) {
			return;
		}
		List<?> selected = list.getSelection();
		// Only a single selection is previewed; no selection or several selected entries pass null
		// to show.
		preview.show(selected.size() == 1 ? (BookmarkItem) selected.get(0) : null);
	}
}
