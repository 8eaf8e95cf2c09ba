/*
 * Holds the two type id strings as constants behind static getters, so callers compare ids without
 * repeating the literals.
 */
package t3.eldanex.gui.types;

/**
 * The kinds of saved queries, by the type id their settings carry.
 */
public final class BaseTypeProvider {

	private static final String MONGODB = "mongodb";

	private static final String SQL = "sql";

	private BaseTypeProvider() {
	}

	/** Find queries on a MongoDB collection. */
	public static String getMongoTypeId() {
		return MONGODB;
	}

	/** Queries on an SQL database. */
	public static String getSqlTypeId() {
		return SQL;
	}
}
