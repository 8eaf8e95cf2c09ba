/*
 * Each constant carries a display description, which toString returns and fromString reads back,
 * so a type written as text round-trips through its description. isNumeric, isComposite and
 * isInPlaceEditable each test a fixed set of constants; every constant outside a set answers
 * false.
 */
package dbdoc.utils.document;

/**
 * The type of a node in the document model: the BSON value types plus the shell spellings of
 * some of them (ISODate, the UUID helpers, MinKey() ...) and a few types the views use for
 * schema summaries (MULTIPLE, MIXED, ALL_TEXT_FIELDS).
 */
public enum FieldType {
	DOCUMENT("Document"),
	OBJECT("Object"),
	ARRAY("Array"),
	ARRAY_DOCUMENT("Array Document"),
	STRING("String"),
	NUMBER("Double"),
	NUMBER_INT("Int32"),
	NUMBER_LONG("Int64"),
	NUMBER_DECIMAL("Decimal128"),
	BOOLEAN("Boolean"),
	TRUE("true"),
	FALSE("false"),
	DATE("Date"),
	ISODATE("ISODate"),
	TIMESTAMP("Timestamp"),
	OBJECT_ID("ObjectId"),
	BINARY("Binary"),
	HEXADECIMAL("HexData"),
	UUID("UUID"),
	LUUID("Legacy UUID"),
	CSUUID("CSUUID"),
	JUUID("JUUID"),
	PYUUID("PYUUID"),
	REGEX("Regular Expression"),
	CODE("Code"),
	CODE_WITH_SCOPE("Code with Scope"),
	CODEWSCOPE("CodeWScope"),
	FUNCTION("Function"),
	SYMBOL("Symbol"),
	NULL("Null"),
	UNDEFINED("Undefined"),
	DBREF("DBRef"),
	MIN_KEY("MinKey"),
	MIN_KEY_BRACE("MinKey()"),
	MAX_KEY("MaxKey"),
	MAX_KEY_BRACE("MaxKey()"),
	NAN("NaN"),
	INFINITY("Infinity"),
	PLUS_INFINITY("+Infinity"),
	MINUS_INFINITY("-Infinity"),
	MULTIPLE("Multiple"),
	MIXED("Mixed"),
	ALL_TEXT_FIELDS("All Text Fields"),
	UNKNOWN("Unknown");

	private final String description;

	FieldType(String description) {
		this.description = description;
	}

	/**
	 * @return the display name of the type, also the form written by {@link DocumentEventListener#toMap()}
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return true for the numeric types
	 */
	public boolean isNumeric() {
		// The special float forms NAN and the infinities count as numeric; BOOLEAN and the dates
		// do not.
		switch (this) {
			case NUMBER:
			case NUMBER_INT:
			case NUMBER_LONG:
			case NUMBER_DECIMAL:
			case NAN:
			case INFINITY:
			case PLUS_INFINITY:
			case MINUS_INFINITY:
				return true;
			default:
				return false;
		}
	}

	/**
	 * @return true for the types that hold child nodes
	 */
	public boolean isComposite() {
		// Only these four count; all other types, including DBREF and CODE_WITH_SCOPE, are treated
		// as leaf values.
		return this == DOCUMENT || this == OBJECT || this == ARRAY || this == ARRAY_DOCUMENT;
	}

	/**
	 * @return true for the types whose values a table cell can edit in place (plain scalar values)
	 */
	public boolean isInPlaceEditable() {
		// Composite, binary, UUID, regex, code and the schema summary types all answer false.
		switch (this) {
			case STRING:
			case NUMBER:
			case NUMBER_INT:
			case NUMBER_LONG:
			case NUMBER_DECIMAL:
			case BOOLEAN:
			case TRUE:
			case FALSE:
			case DATE:
			case ISODATE:
			case OBJECT_ID:
			case NULL:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Parses a type from its description (as written by toMap) or its constant name, ignoring case.
	 *
	 * @param text the description or name
	 * @return the type, or UNKNOWN when nothing matches
	 */
	public static FieldType fromString(String text) {
		if (text == null) {
			return UNKNOWN;
		}
		// Surrounding spaces are ignored but inner ones are not, so "Array Document" matches and
		// "ArrayDocument" does not.
		String key = text.trim();
		// Descriptions are tried before constant names: "int32" gives NUMBER_INT by description,
		// "number_int" gives it by name, and "Double" gives NUMBER.
		for (FieldType t : values()) {
			if (t.description.equalsIgnoreCase(key)) {
				return t;
			}
		}
		for (FieldType t : values()) {
			if (t.name().equalsIgnoreCase(key)) {
				return t;
			}
		}
		// Null or unmatched text never throws, so callers must handle UNKNOWN.
		return UNKNOWN;
	}

	@Override
	public String toString() {
		// String concatenation and display therefore show the description; name() still gives the
		// constant.
		return description;
	}
}
