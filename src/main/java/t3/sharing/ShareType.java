/*
 * Resource kinds, sent to and read from the server by constant name, each with the noun used in
 * messages.
 */
package t3.sharing;

/**
 * The kind of resource a tree or a shared folder holds.
 */
public enum ShareType {
	MONGODB_CONNECTION("MongoDB connection"),
	SQL_CONNECTION("SQL connection"),
	TASK("task"),
	BOOKMARK("query"),
	UNKNOWN("resource");

	private final String description;

	ShareType(String description) {
		this.description = description;
	}

	/** What the user calls this kind of resource, in lower case where it is not a name ("query"). */
	public String getDescription() {
		return description;
	}

	/** The type with the given constant name, UNKNOWN for null or an unknown name. */
	public static ShareType fromName(String name) {
		if (name != null) {
			for (ShareType type : values()) {
				// Matched by constant name, ignoring case and whitespace, not by description:
				// bookmark gives BOOKMARK, but query gives UNKNOWN.
				if (type.name().equalsIgnoreCase(name.trim())) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}
}
