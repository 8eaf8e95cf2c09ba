/*
 * Holds an immutable leaf of the mapping tree. It pairs a label with a Reference that names a
 * dataset and a column, both set once in the constructor and only read back through getters.
 */
package t3.utils.model;

/**
 * A leaf node taking its value from a column of a dataset.
 */
public class ColumnNode implements MappingNode {

	/**
	 * A column named by its dataset and column name.
	 */
	public static class Reference {

		private final String datasetName;

		private final String columnName;

		public Reference(String datasetName, String columnName) {
			this.datasetName = datasetName;
			this.columnName = columnName;
		}

		public String getDatasetName() {
			return datasetName;
		}

		public String getColumnName() {
			return columnName;
		}
	}

	private final String label;

	private final Reference reference;

	/**
	 * Neither argument is checked, so a null label or a null reference is kept as it is.
	 */
	public ColumnNode(String label, Reference reference) {
		this.label = label;
		this.reference = reference;
	}

	public String getLabel() {
		return label;
	}

	public Reference getReference() {
		return reference;
	}
}
