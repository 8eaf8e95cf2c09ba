package t3.utils.querypanel;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.saved.SavedQueryManager;
import t3.utils.saved.ui.dialog.Database;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.saved.ui.dialog.ShareOperation;

/**
 * The saved queries and history of a collection tab, holding the query panel's tabs: an entry
 * can be opened, opened as the collection's default query, or (from the history) saved. The tabs
 * tell it when they used an entry, and it closes.
 */
public class ChangeNotifier extends Database {

	@SuppressWarnings("unchecked")
	public <B extends BookmarkItem> ChangeNotifier(Shell shell, ResourceLocation location, ShareMode mode,
			Optional<String> initialFilter, Supplier<? extends List<? extends BookmarkItem>> history,
			SavedQueryManager savedQueries, BiConsumer<B, Boolean> onOpen, BiConsumer<B, Boolean> onSetDefault,
			BiConsumer<ShareOperation, B> onSave) {
		super(shell, location, mode, initialFilter, history, savedQueries,
				(BiConsumer<BookmarkItem, Boolean>) (item, saved) -> onOpen.accept((B) item, saved), (Consumer<BookmarkItem>) null,
				(BiConsumer<ShareOperation, BookmarkItem>) (operation, item) -> onSave.accept(operation, (B) item));
		this.onSetDefault = (item, saved) -> onSetDefault.accept((B) item, saved);
	}

	/** An entry of a tab was applied or opened: the dialog is done. */
	public void notifyChanged() {
		close();
	}
}
