/*
 * Encoding tag of a history row's data blob.
 */
package app.history.store.model.action;

/**
 * How the {@code data} blob of a history row is encoded; stored in the {@code data_type} column.
 */
public enum ActionDataType {
	/** The document as BSON bytes. */
	BSON(1);

	/**
	 * The number written to the data_type column; 1 for BSON.
	 */
	private final int typeId;

	ActionDataType(int typeId) {
		this.typeId = typeId;
	}

	/** The number stored in the database. */
	public int getTypeId() {
		return typeId;
	}
}
