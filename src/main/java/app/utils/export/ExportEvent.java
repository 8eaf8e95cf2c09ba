/*
 * Immutable carrier of the object that asked for an export; listeners read it through getSource.
 */
package app.utils.export;

/**
 * Asks a view's listener to export the documents the view shows ("Export Documents").
 */
public class ExportEvent {

	/** The widget or view the request came from. */
	private final Object source;

	public ExportEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
