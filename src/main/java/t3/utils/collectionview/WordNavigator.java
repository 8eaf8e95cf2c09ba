/*
 * Provides word-wise caret movement and selection for one StyledText query box. Every method reads
 * the widget's current text and caret, computes an offset with two scanning loops over word and
 * non-word characters, and writes the result back through setSelection. The offset helpers can
 * also be called alone, and they always return a value between 0 and the text length.
 */
package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;

/**
 * Moves the caret of a query input by words, where a word is a run of letters, digits, '_' and '$'
 * (so "$gte" and "user_id" are one word each).
 */
final class WordNavigator {

	private final StyledText text;

	WordNavigator(StyledText text) {
		this.text = text;
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	/** The start of the next word after the offset, or the end of the text. */
	int nextWordOffset(int offset) {
		String content = text.getText();
		int i = offset;
		// First skips the rest of the current word, then the gap after it. In "a: $gte" from
		// offset 0, the first loop stops at 1 and the second skips ": " to 3, the start of $gte.
		while (i < content.length() && isWordPart(content.charAt(i))) {
			i++;
		}
		while (i < content.length() && !isWordPart(content.charAt(i))) {
			i++;
		}
		return i;
	}

	/** The start of the word before the offset, or 0. */
	int previousWordOffset(int offset) {
		String content = text.getText();
		int i = offset;
		// Works like nextWordOffset in reverse: back over the gap before the offset, then over the
		// word. From the end of "a: $gte" (7) the first loop does not move, and the second stops
		// at 3.
		while (i > 0 && !isWordPart(content.charAt(i - 1))) {
			i--;
		}
		while (i > 0 && isWordPart(content.charAt(i - 1))) {
			i--;
		}
		return i;
	}

	void moveToNextWord() {
		text.setSelection(nextWordOffset(text.getCaretOffset()));
	}

	void moveToPreviousWord() {
		text.setSelection(previousWordOffset(text.getCaretOffset()));
	}

	/** Extends the selection to the next word, keeping its anchor. */
	void selectToNextWord() {
		int anchor = anchor();
		// The anchor stays fixed and only the caret end moves, so repeated calls grow or shrink
		// the selection from the same point.
		text.setSelection(anchor, nextWordOffset(text.getCaretOffset()));
	}

	void selectToPreviousWord() {
		int anchor = anchor();
		text.setSelection(anchor, previousWordOffset(text.getCaretOffset()));
	}

	private int anchor() {
		org.eclipse.swt.graphics.Point selection = text.getSelection();
		// The anchor is the selection end the caret is not on; with no selection both ends equal
		// the caret, so the caret offset comes back.
		return text.getCaretOffset() == selection.x ? selection.y : selection.x;
	}

	/** Selects the word at the caret. */
	void selectWord() {
		String content = text.getText();
		int start = text.getCaretOffset();
		int end = start;
		// Grows left and right from the caret over word characters only. If both neighbours are
		// non-word characters, the loops stop at once and the selection is empty.
		while (start > 0 && isWordPart(content.charAt(start - 1))) {
			start--;
		}
		while (end < content.length() && isWordPart(content.charAt(end))) {
			end++;
		}
		text.setSelection(start, end);
	}
}
