/*
 * Value object naming a table by catalog, schema and name, with equality and hashing over all
 * three exactly as given. normalized turns an empty catalog and schema into null before comparing.
 * getQualifiedName and toString join only the parts that are set.
 */
package t3.sqlnosql;

import java.util.Objects;

/**
 * A table of a relational database: its catalog, schema (either may be null) and name.
 */
public final class TableRef {

	private final String catalog;

	private final String schema;

	private final String tableName;

	public TableRef(String catalog, String schema, String tableName) {
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
	}

	/** The same table with empty catalog and schema names as null, so equal tables compare equal. */
	public TableRef normalized() {
		// Needed before equals when one side holds "" and the other null, since equals treats them
		// as different; the table name is kept as is.
		return new TableRef(emptyToNull(catalog), emptyToNull(schema), tableName);
	}

	private static String emptyToNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTableName() {
		return tableName;
	}

	public String getName() {
		return tableName;
	}

	/** catalog.schema.table, leaving out the parts that are not set. */
	public String getQualifiedName() {
		StringBuilder sb = new StringBuilder();
		// Both null and empty parts are skipped: (null, "public", "users") gives "public.users",
		// and ("", "", "users") gives "users".
		for (String part : new String[] { catalog, schema }) {
			if (part != null && !part.isEmpty()) {
				sb.append(part).append('.');
			}
		}
		return sb.append(tableName).toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TableRef t && Objects.equals(catalog, t.catalog) && Objects.equals(schema, t.schema)
				&& Objects.equals(tableName, t.tableName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(catalog, schema, tableName);
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
