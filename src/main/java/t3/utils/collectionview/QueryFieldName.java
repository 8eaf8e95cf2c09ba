/*
 * Names the key under which each field of a collection query's document form is stored.
 */
package t3.utils.collectionview;

/**
 * The fields of a collection query's document form.
 */
enum QueryFieldName {

	ID("id"),
	NAME("name"),
	PARENT_FOLDER("parentFolder"),
	/**
	 * The query's filter is keyed "filter", not "query".
	 */
	QUERY("filter"),
	PROJECTION("projection"),
	SORT("sort"),
	SKIP("skip"),
	LIMIT("limit"),
	TIMESTAMP("timestamp"),
	ALLOW_DISK_USE("allowDiskUse"),
	COLLATION("collation");

	private final String fieldValue;

	QueryFieldName(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldValue() {
		return fieldValue;
	}
}
