/*
 * Carries a parse error's position as JsonValidator computes it: the line and column counted from
 * 1, and the character offset counted from 0.
 */
package t3.utils.validation;

/**
 * JSON text that does not read as a document, with where reading stopped: line and column from 1,
 * offset from 0 in the text.
 */
public class JsonValidationException extends ValidationException {

	private static final long serialVersionUID = 1L;

	private final int line;

	private final int column;

	private final int offset;

	/**
	 * The values are stored as given; this class does no range check.
	 */
	public JsonValidationException(String message, int line, int column, int offset) {
		super(message);
		this.line = line;
		this.column = column;
		this.offset = offset;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getOffset() {
		return offset;
	}
}
