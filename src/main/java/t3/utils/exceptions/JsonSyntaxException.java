/*
 * A checked exception that carries the message plus the character offset, line and column of a
 * JSON syntax fault, each readable through a getter.
 */
package t3.utils.exceptions;

/**
 * Text that is not valid JSON, with where the fault is.
 */
public class JsonSyntaxException extends Exception {

	private final int offset;
	private final int line;
	private final int column;

	/** @param line the line (from 1) and column (from 1) of the fault at {@code offset} */
	public JsonSyntaxException(String message, int offset, int line, int column) {
		super(message);
		this.offset = offset;
		this.line = line;
		this.column = column;
	}

	public int getOffset() {
		return offset;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
