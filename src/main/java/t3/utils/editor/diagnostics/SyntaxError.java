/*
 * Immutable value holding where a syntax error is and its message.
 */
package t3.utils.editor.diagnostics;

/**
 * A syntax error found in an editor's text: its 0-based line, the column in that line, the
 * length of the marked text and the message.
 */
public class SyntaxError {
	private final int line;
	private final int column;
	private final int length;
	private final String message;

	public SyntaxError(int line, int column, int length, String message) {
		this.line = line;
		this.column = column;
		this.length = length;
		this.message = message;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getLength() {
		return length;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return (line + 1) + ":" + column + " " + message;
	}
}
