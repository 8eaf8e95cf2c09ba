/*
 * Catalogue of index key types. Each one pairs the value written in the key, the label shown in
 * the dialog, and an optional server version window. fromValue maps a stored key value back to a
 * type the connected server offers; fromDescription maps a combo label back to its type.
 */
package t3.eldanex.gui.index.validation;

import dbdoc.utils.document.FieldType;
import t3.utils.connman.version.ServerVersion;

/**
 * The types a field of an index key can have, with the server versions that offer them.
 */
public enum IndexType {
	ASCENDING(1, "Ascending", null, null),
	DESCENDING(-1, "Descending", null, null),
	TEXT("text", "Text", null, null),
	GEO_2D("2d", "2D", null, null),
	GEO_2DSPHERE("2dsphere", "2D sphere", null, null),
	/**
	 * until is exclusive: geo haystack is offered only to servers older than 4.9.0.
	 */
	GEO_HAYSTACK("geoHaystack", "Geo haystack", null, ServerVersion.of(4, 9, 0)),
	HASHED("hashed", "Hashed", ServerVersion.of(2, 4), null);

	private final Object value;
	private final String description;
	private final ServerVersion since;
	private final ServerVersion until;

	IndexType(Object value, String description, ServerVersion since, ServerVersion until) {
		this.value = value;
		this.description = description;
		this.since = since;
		this.until = until;
	}

	/** The value of the field in the index key (1, -1, "text"...). */
	public Object getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/** The type of the key's value in the document model. */
	public FieldType toFieldType() {
		// Only the two directions hold Integer values; every other type is written as a string.
		return value instanceof String ? FieldType.STRING : FieldType.NUMBER_INT;
	}

	/** Whether a server of this version (null: unknown) offers the type. */
	public boolean isAvailableInCurrentVersion(ServerVersion version) {
		// An unknown version allows every type. Otherwise since is inclusive and until is
		// exclusive, so hashed needs 2.4 or newer.
		return version == null || ((since == null || version.isAtLeast(since)) && (until == null || version.isOlderThan(until)));
	}

	/** The type with this description, or null. */
	public static IndexType fromDescription(String description) {
		for (IndexType t : values()) {
			if (t.description.equals(description)) {
				return t;
			}
		}
		return null;
	}

	/** The type of a key value that the server version offers, or null. */
	public static IndexType fromValue(Object value, ServerVersion version) {
		for (IndexType t : values()) {
			// Numbers are compared by value, so 1, 1L and 1.0 all match ASCENDING; a string such
			// as "text" must equal the value exactly.
			boolean same = value instanceof Number && t.value instanceof Integer
					? ((Number) value).doubleValue() == (Integer) t.value
					: t.value.equals(value);
			// A known value outside its version window still gives null, as an unknown value does.
			if (same && t.isAvailableInCurrentVersion(version)) {
				return t;
			}
		}
		return null;
	}
}
