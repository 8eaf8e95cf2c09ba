/*
 * Carries only a message, such as the unsupported type named by the editor's setValue.
 */
package app.eldanex.gui;

/**
 * Thrown when an index hint cannot be shown in the index hint editor.
 */
public class IndexHintException extends Exception {

	public IndexHintException(String message) {
		super(message);
	}
}
