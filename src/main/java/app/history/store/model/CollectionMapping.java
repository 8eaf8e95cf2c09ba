/*
 * Immutable row of the collection-name mapping table. It is used to find, from a collection's
 * name, the two generated tables that hold its history.
 */
package app.history.store.model;

/**
 * A collection's name with the generated names of its action table and its summary table.
 */
public class CollectionMapping {

	private final String collectionName;
	/**
	 * Despite its name, this holds a table name, not a number; the same goes for
	 * collectionSummaryId.
	 */
	private final String collectionId;
	private final String collectionSummaryId;

	public CollectionMapping(String collectionName, String collectionId, String collectionSummaryId) {
		this.collectionName = collectionName;
		this.collectionId = collectionId;
		this.collectionSummaryId = collectionSummaryId;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** Name of the table holding the collection's history rows. */
	public String getCollectionId() {
		return collectionId;
	}

	/** Name of the table holding one summary row per action. */
	public String getCollectionSummaryId() {
		return collectionSummaryId;
	}
}
