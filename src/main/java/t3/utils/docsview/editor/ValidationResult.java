/*
 * Carries a field editor's outcome. Validity depends only on error being null, so a null value
 * with no error still counts as valid.
 */
package t3.utils.docsview.editor;

/**
 * Outcome of reading a field editor's input: the parsed value, or an error message when the input
 * could not be read (the value is then null).
 */
public class ValidationResult {
	private final Object value;
	private final String error;

	public ValidationResult(Object value, String error) {
		this.value = value;
		this.error = error;
	}

	public Object getValue() {
		return value;
	}

	public String getError() {
		return error;
	}

	public boolean isValid() {
		return error == null;
	}
}
