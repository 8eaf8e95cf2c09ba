package app.utils.docsview;

/**
 * A view whose selected value can be copied to the clipboard in one of the {@link CopyType} forms
 * (value, value as text, field, field path, ObjectId date).
 */
public interface CopyActions {

	/** Copies the selection in the given form to the clipboard. */
	void copyToClipboard(CopyType type);
}
