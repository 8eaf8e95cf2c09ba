package t3.utils.migration;

import t3.sqlnosql.TableRef;

/**
 * A dataset read from an SQL table.
 */
public class TableSource implements UnitSource {

	private final String name;

	private final TableRef tableRef;

	public TableSource(String name, TableRef tableRef) {
		this.name = name;
		this.tableRef = tableRef;
	}

	@Override
	public String getName() {
		return name;
	}

	public TableRef getTableRef() {
		return tableRef;
	}

	/** The table's qualified name. */
	public String getDisplayName() {
		return tableRef.getQualifiedName();
	}
}
