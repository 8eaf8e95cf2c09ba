/*
 * Holds one column-to-column equality of a join as two immutable column names, with the source
 * side first and the target side second.
 */
package t3.utils.model;

/**
 * One equality of a join: a column of the source dataset against a column of the target.
 */
public class JoinCondition {

	private final String sourceColumn;

	private final String targetColumn;

	public JoinCondition(String sourceColumn, String targetColumn) {
		this.sourceColumn = sourceColumn;
		this.targetColumn = targetColumn;
	}

	public String getSourceColumn() {
		return sourceColumn;
	}

	public String getTargetColumn() {
		return targetColumn;
	}
}
