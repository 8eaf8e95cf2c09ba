/*
 * Maps the type string and clustered flag of a listCollections entry to one of five kinds.
 */
package t3.utils.connman.catalog;

/**
 * The kind of a collection as the server's {@code listCollections} reports it.
 */
public enum CollectionType {

	COLLECTION,

	/** A collection stored in the order of a clustered index. */
	CLUSTERED_COLLECTION,

	VIEW,

	TIMESERIES,

	/** A type this program does not know. */
	OTHER;

	/**
	 * The type of a {@code listCollections} entry: its {@code type} field, a collection with a
	 * {@code clusteredIndex} option being a clustered collection.
	 */
	public static CollectionType of(String type, boolean clustered) {
		// A missing type counts as a plain collection; the clustered flag only matters on this
		// branch, so a clustered view stays VIEW.
		if (type == null || "collection".equals(type)) {
			return clustered ? CLUSTERED_COLLECTION : COLLECTION;
		}
		return switch (type) {
			case "view" -> VIEW;
			case "timeseries" -> TIMESERIES;
			// Any other string gives OTHER rather than an exception.
			default -> OTHER;
		};
	}
}
