/*
 * Unchecked exception carrying a character offset in the parsed text, which is also appended to
 * the message.
 */
package app.utils.parsing;

/**
 * A text that could not be parsed, with the offset in the text where parsing failed.
 */
public class PositionedParseException extends RuntimeException {

	private final int position;

	public PositionedParseException(String message, int position) {
		// Example: "Unclosed string" at 7 reads "Unclosed string (at position 7)".
		super(message + " (at position " + position + ")");
		this.position = position;
	}

	/** The offset in the parsed text where parsing failed. */
	public int getPosition() {
		return position;
	}
}
