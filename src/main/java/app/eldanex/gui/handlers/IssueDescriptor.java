/*
 * Immutable record of one syntax problem; ScriptEditor builds these from parser errors, keeping
 * only the first report of each message.
 */
package app.eldanex.gui.handlers;

/**
 * A syntax error found in a script: zero-based line, position in the line and the message.
 */
public class IssueDescriptor {

	private final int line;
	private final int position;
	private final String text;

	public IssueDescriptor(int line, int position, String text) {
		this.line = line;
		this.position = position;
		this.text = text;
	}

	/**
	 * Returns the zero-based line of the error.
	 */
	public int getLine() {
		return line;
	}

	/**
	 * Returns the position of the error in its line.
	 */
	public int getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "line " + (line + 1) + ", position " + position + ": " + text;
	}
}
