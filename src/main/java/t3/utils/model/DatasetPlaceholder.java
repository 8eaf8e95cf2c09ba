/*
 * Gives a UnitSource that carries only a name, fixed at construction and returned by getName.
 */
package t3.utils.model;

import t3.utils.migration.UnitSource;

/**
 * A named dataset with no data behind it yet.
 */
public class DatasetPlaceholder implements UnitSource {

	private final String name;

	public DatasetPlaceholder(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
