/*
 * Immutable title and description telling why a migration cannot run; toString joins them as
 * title, colon, description.
 */
package t3.utils.migration;

/**
 * A reason a migration cannot run, as shown to the user.
 */
public class ErrorMessage {

	public final String title;

	public final String description;

	public ErrorMessage(String title, String description) {
		this.title = title;
		this.description = description;
	}

	@Override
	public String toString() {
		return title + ": " + description;
	}
}
