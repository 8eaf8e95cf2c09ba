/*
 * Resolves a join's source name to the dataset of a UnitList with that name.
 */
package t3.utils.model;

import t3.utils.migration.UnitList;
import t3.utils.migration.UnitSource;

/**
 * Finds the datasets of a unit list by name.
 */
public class BookmarkEntry {

	private final UnitList units;

	public BookmarkEntry(UnitList units) {
		this.units = units;
	}

	/**
	 * @return the dataset of the list named as the join's source, or null when there is none
	 */
	public UnitSource lookup(DatasetJoin join) {
		String name = join.getSourceName();
		if (name == null) {
			return null;
		}
		// Scans getSources afresh on every call; with duplicate names, the first in traversal
		// order wins, and the main dataset comes first.
		for (UnitSource source : units.getSources()) {
			if (name.equals(source.getName())) {
				return source;
			}
		}
		return null;
	}
}
