/*
 * Persists SavedQueryManager's items in one JSON array file. It loads them into the base manager
 * at construction and rewrites the whole file after each successful save or remove. Only
 * CollectionBookmark items are accepted, each wrapped in a QueryModel, which write relies on when
 * it casts items back. Listeners run only after a successful write.
 */
package t3.eldanex.gui.store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.utils.AppPaths;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.saved.SavedQueryManager;
import t3.utils.collectionview.CollectionBookmark;
import t3.utils.query.QueryModel;
import t3.utils.saved.ui.dialog.ShareResult;

/**
 * The saved queries of the collection tabs, kept as a JSON list in the settings file
 * {@code collection-bookmark.settings}: read when the store is first used, written after each
 * change, so they outlive a restart.
 */
public class BookmarkStore extends SavedQueryManager {

	/**
	 * Built when the class loads, so the file is read once, at that point.
	 */
	public static final BookmarkStore INSTANCE = new BookmarkStore(AppPaths.settingsFile("collection-bookmark.settings"));

	private final Path file;

	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	BookmarkStore(Path file) {
		this.file = file;
		if (Files.exists(file)) {
			try {
				for (JsonElement entry : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
					try {
						// Loaded entries go to super.save and skip this class's save, so loading
						// neither rewrites the file nor notifies listeners; a bad entry is logged
						// and skipped.
						super.save(QueryModel.fromJson(entry.getAsJsonObject()));
					} catch (RuntimeException e) {
						Logger.error(e, "Cannot read a saved query from {}", file);
					}
				}
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Cannot read the saved queries from {}", file);
			}
		}
	}

	@Override
	public synchronized ShareResult save(BookmarkItem item) {
		if (!(item instanceof CollectionBookmark)) {
			return ShareResult.failed("Only collection queries are saved here");
		}
		ShareResult result = super.save(new QueryModel((CollectionBookmark) item));
		// The file is written only when the base manager saved the item, and the write's result is
		// returned, so a failed write reports failure even though the item is kept in memory.
		return result.isSaved() ? write() : result;
	}

	@Override
	public synchronized boolean remove(String id) {
		// True only when the id was removed and the file was written; if the write fails, the
		// query is still gone from memory.
		return super.remove(id) && write().isSaved();
	}

	/** Has {@code listener} run after every saved change of the queries. */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	/** Removes the saved queries from the collection tabs' store. */
	public static void deleteBookmarks(java.util.List<? extends BookmarkItem> items) {
		// Each removal rewrites the file, so n items cause n writes.
		items.forEach(item -> INSTANCE.remove(item.getId()));
	}

	/** The folder path of the queries saved in no folder. */
	public static String getRootFolderId() {
		return "";
	}

	private ShareResult write() {
		JsonArray entries = new JsonArray();
		// The cast relies on every stored item being a QueryModel, which is all this class adds.
		getItems().forEach(item -> entries.add(((QueryModel) item).toJson()));
		try {
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.writeString(file, entries.toString());
			// Listeners run on the saving thread, inside the synchronized save or remove.
			listeners.forEach(Runnable::run);
			return ShareResult.saved();
		} catch (IOException e) {
			Logger.error(e, "Cannot write the saved queries to {}", file);
			return ShareResult.failed(e.getMessage());
		}
	}
}
