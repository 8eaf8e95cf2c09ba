package t3.utils.model;

/**
 * A dataset read from an SQL table.
 */
public class TableSource implements UnitSource {

	/**
	 * An SQL table, optionally qualified by its schema.
	 */
	public static class Table {

		private final String schema;

		private final String name;

		public Table(String schema, String name) {
			this.schema = schema;
			this.name = name;
		}

		public String getFullName() {
			return schema == null || schema.isEmpty() ? name : schema + "." + name;
		}
	}

	private final String name;

	private final Table table;

	public TableSource(String name, Table table) {
		this.name = name;
		this.table = table;
	}

	@Override
	public String getName() {
		return name;
	}

	public Table getTable() {
		return table;
	}
}
