/*
 * Lists the file kinds the search tab opens. Each kind has a dialog name and the file filters
 * offered, in the order given.
 */
package t3.eldanex.gui.search;

import app.utils.FileFilters;

/**
 * The kinds of file the search tab reads, with the name shown in the open dialog and the file type
 * choices offered there.
 */
public enum FileFormat {
	QUERY_FILE("Query File", FileFilters.JS_FILES, FileFilters.TEXT_FILES, FileFilters.ALL_FILES);

	private final String name;
	private final FileFilters[] filters;

	FileFormat(String name, FileFilters... filters) {
		this.name = name;
		this.filters = filters;
	}

	public String getName() {
		return name;
	}

	public FileFilters[] getFilters() {
		// Returns a copy of the array, so a caller cannot change the order or content that every
		// later caller sees.
		return filters.clone();
	}
}
