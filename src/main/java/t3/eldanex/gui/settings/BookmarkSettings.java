/*
 * Holds a saved query's type id and optional shared folder, and makes new BookmarkQuery objects
 * from them. Both factories use the Mongo type id from BaseTypeProvider and differ only in the
 * folder.
 */
package t3.eldanex.gui.settings;

import t3.eldanex.gui.types.BaseTypeProvider;
import t3.folders.SharedFolder;
import t3.sharing.BookmarkQuery;

/**
 * What a saved query is and where a new one goes: its kind, and the shared folder it belongs to
 * (none for the user's own queries).
 */
public class BookmarkSettings {

	private final String typeId;

	private final SharedFolder folder;

	public BookmarkSettings(String typeId, SharedFolder folder) {
		this.typeId = typeId;
		this.folder = folder;
	}

	/** The user's own find queries. */
	public static BookmarkSettings getDefault() {
		return new BookmarkSettings(BaseTypeProvider.getMongoTypeId(), null);
	}

	/** Find queries of a shared folder. */
	public static BookmarkSettings forConnection(SharedFolder folder) {
		return new BookmarkSettings(BaseTypeProvider.getMongoTypeId(), folder);
	}

	public String getTypeId() {
		return typeId;
	}

	/** The shared folder, or null. */
	public SharedFolder getFolder() {
		return folder;
	}

	/** A new, empty query with these settings. */
	public BookmarkQuery getQuery() {
		// The new query is given this settings object itself.
		return new BookmarkQuery(this);
	}
}
