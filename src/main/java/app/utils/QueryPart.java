/*
 * Lists the three document parts of a find query; QueryPanel keys its fields and errors by them
 * and shows each description as a field label.
 */
package app.utils;

/**
 * A part of a find query that is edited on its own and can hold a syntax error.
 */
public enum QueryPart {
	QUERY("Query"),
	PROJECTION("Projection"),
	SORT("Sort");

	private final String description;

	QueryPart(String description) {
		this.description = description;
	}

	/**
	 * The name of the part as shown to the user.
	 */
	public String getDescription() {
		return description;
	}
}
