/*
 * Result of trying one inline markup at a position. A miss keeps the position so the caller can go
 * on from there.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * The outcome of trying one inline format at a position: on success the span and the index just
 * past the markup; otherwise no span and the position tried.
 */
public record InlineMatch(InlineSpan span, int end) {

	public static InlineMatch success(InlineSpan span, int end) {
		return new InlineMatch(span, end);
	}

	/** No match at the position. */
	public static InlineMatch none(int pos) {
		// end equals the position tried, so a caller that moves to end after a miss does not
		// advance.
		return new InlineMatch(null, pos);
	}

	/** Same as {@link #none(int)}. */
	public static InlineMatch failure(int pos) {
		return none(pos);
	}

	/**
	 * Success is told apart only by a non-null span.
	 */
	public boolean found() {
		return span != null;
	}
}
