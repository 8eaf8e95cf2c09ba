/*
 * Pairs a query model with the BookmarkSettings it was saved under; the settings are fixed at
 * construction and only read afterwards.
 */
package t3.sharing;

import t3.eldanex.gui.settings.BookmarkSettings;
import t3.utils.query.QueryModel;

/**
 * A saved find query together with its settings (kind, shared folder).
 */
public class BookmarkQuery extends QueryModel {

	private final BookmarkSettings settings;

	/**
	 * Starts from QueryModel's no-argument constructor.
	 */
	public BookmarkQuery(BookmarkSettings settings) {
		this.settings = settings;
	}

	/** The saved query with these settings. */
	public BookmarkQuery(QueryModel query, BookmarkSettings settings) {
		super(query);
		this.settings = settings;
	}

	public BookmarkSettings getSettings() {
		return settings;
	}
}
