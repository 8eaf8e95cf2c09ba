/*
 * Holds one foreign key: entry i of the source columns references entry i of the target columns.
 * The lists are kept as given, not copied.
 */
package t3.sqlnosql.jdbc;

import java.util.List;

import t3.sqlnosql.TableRef;

/**
 * A foreign key: the columns of the source (referencing) table that point at the columns of the
 * target (referenced) table, in the same order.
 */
public class ForeignKey {

	private final TableRef sourceTable;

	private final List<String> sourceColumns;

	private final TableRef targetTable;

	private final List<String> targetColumns;

	public ForeignKey(TableRef sourceTable, List<String> sourceColumns, TableRef targetTable, List<String> targetColumns) {
		this.sourceTable = sourceTable;
		this.sourceColumns = sourceColumns;
		this.targetTable = targetTable;
		this.targetColumns = targetColumns;
	}

	public TableRef getSourceTable() {
		return sourceTable;
	}

	public List<String> getSourceColumns() {
		return sourceColumns;
	}

	public TableRef getTargetTable() {
		return targetTable;
	}

	public List<String> getTargetColumns() {
		return targetColumns;
	}

	@Override
	public String toString() {
		// List.toString brackets the columns, so a key from orders to customers reads
		// "orders[customer_id] -> customers[id]".
		return sourceTable.getName() + sourceColumns + " -> " + targetTable.getName() + targetColumns;
	}
}
