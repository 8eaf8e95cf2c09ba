/*
 * Styled or plain run of a line's visible text, with its place in that text.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * A run of visible text in one line of an answer, with its place in the line's visible text (markup
 * removed) and its inline style (null for plain text).
 */
public record InlineSpan(String text, Range range, InlineStyle style) {

	/** Offset and length within the visible text of the line. */
	public record Range(int offset, int length) {
	}

	public InlineSpan {
		// Only text is normalised. The canonical constructor does not check that the range length
		// matches the text.
		text = text == null ? "" : text;
	}

	/** Plain text starting at the offset. */
	public static InlineSpan of(String text, int offset) {
		return of(text, offset, null);
	}

	public static InlineSpan of(String text, int offset, InlineStyle style) {
		String value = text == null ? "" : text;
		// The length comes from the text after null becomes "". Example: of("bold", 5, style)
		// gives Range(5, 4), and a null text gives Range(5, 0).
		return new InlineSpan(value, new Range(offset, value.length()), style);
	}

	public boolean isEmpty() {
		return text.isEmpty();
	}

	public boolean hasStyle() {
		return style != null;
	}
}
