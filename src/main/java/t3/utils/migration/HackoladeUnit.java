/*
 * Immutable holder for one collection of a model: its target database, its collection name and the
 * UnitList mapping given for it. It has no setters, type or write mode, unlike ImportUnit.
 */
package t3.utils.migration;

/**
 * A collection of a Hackolade model: where it goes and the mapping it was given.
 */
public class HackoladeUnit {

	private final String database;

	private final String collection;

	private final UnitList mapping;

	public HackoladeUnit(String database, String collection, UnitList mapping) {
		this.database = database;
		this.collection = collection;
		this.mapping = mapping;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public UnitList getMapping() {
		return mapping;
	}
}
