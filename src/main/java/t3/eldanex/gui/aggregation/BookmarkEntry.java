/*
 * Turns one map read from the bookmark settings file into a pipeline bookmark through fromMap and
 * exposes its id, name, parent folder and session through the BookmarkItem accessors. needSave is
 * an out flag shared by the entries of one load, and fromMap only ever sets it to true.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.bookmarks.BookmarkItem;

/**
 * A saved aggregation pipeline, as kept in the aggregation bookmark settings file.
 */
public class BookmarkEntry implements BookmarkItem {

	private String id;
	private String name;
	private String parentFolder;
	private UUID sessionId;

	/**
	 * Builds an entry from one map of the settings file. A missing id is generated and a blank
	 * name replaced (counted in BookmarkStore.blankNameCount); both set needSave.
	 */
	static BookmarkEntry fromMap(Map map, AtomicBoolean needSave) {
		BookmarkEntry entry = new BookmarkEntry();
		Object id = map.get("id");
		if (id == null || id.toString().isBlank()) {
			// A missing or blank id gets a fresh random UUID, so the entry no longer matches its
			// map and needSave is raised.
			entry.id = UUID.randomUUID().toString();
			needSave.set(true);
		} else {
			entry.id = id.toString();
		}
		Object name = map.get("name");
		if (name == null || name.toString().isBlank()) {
			// The counter is static and shared by every load, so numbering carries on across
			// calls: from 0, two blank-named entries become Untitled 1 and Untitled 2.
			BookmarkStore.blankNameCount++;
			entry.name = "Untitled " + BookmarkStore.blankNameCount;
		} else {
			entry.name = name.toString();
		}
		Object folder = map.get("parentFolder");
		entry.parentFolder = folder == null ? null : folder.toString();
		Object session = map.get("sessionId");
		if (session != null) {
			try {
				entry.sessionId = UUID.fromString(session.toString());
			} catch (IllegalArgumentException e) {
				// An unreadable session counts as none; the store gives it the default session
				needSave.set(true);
			}
		}
		return entry;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getParentFolder() {
		return parentFolder;
	}

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Returns the session the pipeline belongs to, or null when it has none.
	 */
	public UUID getSession() {
		return sessionId;
	}
}
