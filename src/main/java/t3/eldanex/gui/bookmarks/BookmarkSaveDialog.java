/*
 * Asks for a query name and saves the query into the store that matches its kind and tab. open
 * shows a name prompt, optionally removes same-named queries in the item's folder, then saves.
 * saveBookmark can also save without asking, picking a free "name (n)" in a given folder instead.
 * Both methods pick their store through managerFor, show an error box when the save fails, and
 * report success to the optional onSaved callback.
 */
package t3.eldanex.gui.bookmarks;

import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.saved.SavedQueryManager;
import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.collectionview.CollectionBookmark;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.saved.ui.dialog.ShareResult;

/**
 * Asks for the name of a query to save and saves it with the saved queries.
 */
public final class BookmarkSaveDialog {

	private BookmarkSaveDialog() {
	}

	/**
	 * Asks for a name and saves the query under it.
	 *
	 * @param shell     the parent shell
	 * @param item      the query to save; its name is set to the one entered
	 * @param replace   true to replace a saved query of the same name in the item's folder instead of keeping both
	 * @param operation the user action that led to the save
	 * @param location  the kind of tab the query comes from
	 * @param onSaved   told about the saved query (and true) once it was saved
	 * @param scope     connection, database and collection the query belongs to, may be null
	 * @return true if the query was saved, false if the user cancelled or saving failed
	 */
	public static <T extends BookmarkItem> boolean open(Shell shell, T item, boolean replace, ShareOperation operation,
			ResourceLocation location, BiConsumer<T, Boolean> onSaved, QueryScope scope) {
		// The tab name is appended only when a location is given, e.g. "Save Query (SQL)".
		String title = "Save Query" + (location == null ? "" : " (" + location.getTabName() + ")");
		// The scope is named in the prompt only when it is non-null and prints as a non-empty
		// string.
		String message = "Enter a name for the query" + (scope == null || scope.toString().isEmpty() ? "" : " in " + scope) + ":";
		InputDialog dialog = new InputDialog(shell, title, message, item.getName(),
				text -> text == null || text.trim().isEmpty() ? "The name must not be empty." : null);
		if (dialog.open() != Window.OK) {
			return false;
		}
		String name = dialog.getValue().trim();
		SavedQueryManager manager = managerFor(item, location);
		if (replace) {
			// Only other queries with the same name in the same folder are removed; the item's own
			// id is skipped, so saving an existing query again never deletes it. Objects.equals
			// treats two null folders (top level) as equal.
			for (BookmarkItem saved : manager.getItems()) {
				if (name.equals(saved.getName()) && !saved.getId().equals(item.getId())
						&& java.util.Objects.equals(item.getParentFolder(), saved.getParentFolder())) {
					manager.remove(saved.getId());
				}
			}
		}
		// The name is set only after the prompt was confirmed, so a cancel leaves the item
		// unchanged.
		item.setName(name);
		ShareResult result = manager.save(item);
		if (!result.isSaved()) {
			MessageBoxes.showError(shell, title, "The query could not be saved: " + result.getMessage());
			return false;
		}
		if (onSaved != null) {
			onSaved.accept(item, true);
		}
		return true;
	}

	/**
	 * The store a query is saved in: collection queries in their own file, the SQL tab's and the
	 * IntelliShell's in the stores their Load query / Load script lists, others with the session's.
	 */
	private static SavedQueryManager managerFor(BookmarkItem item, ResourceLocation location) {
		// The CollectionBookmark check comes first, so a collection query always goes to
		// BookmarkStore whatever the location. SQL_TAB and INTELLI_SHELL pick their own stores,
		// and any other location, including null, uses DEFAULT.
		return item instanceof CollectionBookmark ? BookmarkStore.INSTANCE
				: location == ResourceLocation.SQL_TAB ? BookmarkSettings.SQL
				: location == ResourceLocation.INTELLI_SHELL ? BookmarkSettings.INTELLI_SHELL : SavedQueryManager.DEFAULT;
	}

	/**
	 * Saves a query into a folder of the saved queries, asking for its name first when
	 * {@code askName} is set (as {@link #open} does). Without asking, a saved query of the same
	 * name in that folder is replaced when {@code replace} is set; otherwise the new one is saved
	 * under a free name ("name (2)", ...).
	 *
	 * @param parentFolder the folder the query goes in (the item's own folder); null for the top level
	 * @return true if the query was saved, false if the user cancelled or saving failed
	 */
	public static <T extends BookmarkItem> boolean saveBookmark(Shell shell, T item, boolean replace, ShareOperation operation,
			ResourceLocation location, BiConsumer<T, Boolean> onSaved, String parentFolder, boolean askName) {
		if (askName) {
			// When asking, the work is handed to open with no scope, and parentFolder is not used.
			return open(shell, item, replace, operation, location, onSaved, null);
		}
		SavedQueryManager manager = managerFor(item, location);
		// A null or blank name falls back to "Query"; any other name is trimmed.
		String base = item.getName() == null || item.getName().isBlank() ? "Query" : item.getName().trim();
		java.util.Set<String> taken = new java.util.HashSet<>();
		for (BookmarkItem saved : manager.getItems()) {
			// Only queries in parentFolder other than the item itself take part. With replace, a
			// same-named one is removed; every other name is recorded as taken.
			if (saved.getId().equals(item.getId()) || !java.util.Objects.equals(parentFolder, saved.getParentFolder())) {
				continue;
			}
			if (replace && base.equals(saved.getName())) {
				manager.remove(saved.getId());
			} else {
				taken.add(saved.getName());
			}
		}
		String name = base;
		// For example, with "Report" and "Report (2)" taken, this tries "Report (2)" and then
		// settles on "Report (3)". With replace the base is never taken, because its holder was
		// removed.
		for (int i = 2; taken.contains(name); i++) {
			name = base + " (" + i + ")";
		}
		item.setName(name);
		ShareResult result = manager.save(item);
		if (!result.isSaved()) {
			MessageBoxes.showError(shell, "Save Query", "The query could not be saved: " + result.getMessage());
			return false;
		}
		if (onSaved != null) {
			// Unlike open, which always passes true, the callback gets the replace flag here.
			onSaved.accept(item, replace);
		}
		return true;
	}
}
