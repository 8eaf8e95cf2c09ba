package t3.eldanex.gui.chatGPT.response.parsing.inline;

import t3.eldanex.gui.chatGPT.response.parsing.model.InlineMatch;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineSpan;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineStyle;

/**
 * Parser for **bold** inline formatting.
 * Immutable, thread-safe.
 */
public final class BoldParser {

    private static final String BOLD_DELIMITER = "**";
    private static final int BOLD_DELIMITER_LENGTH = BOLD_DELIMITER.length();

    /**
     * Attempts to parse bold starting at the given position.
     *
     * @param text The text to parse
     * @param startPos Position of opening **
     * @param relativeOffset Offset for span range (for paragraph-relative offsets)
     * @return InlineMatch with span if successful
     */
    public InlineMatch tryParse(String text, int startPos, int relativeOffset) {
        if (!isBoldStart(text, startPos)) {
            return InlineMatch.failure(startPos);
        }

        // Searching from past the opening pair means "**" alone never closes itself. For "a **b**
        // c" with startPos 2, the close is found at 5 and the content is "b".
        int closeDelimiterPos = text.indexOf(BOLD_DELIMITER, startPos + BOLD_DELIMITER_LENGTH);

        // indexOf returns -1 when nothing is found, and any real match lies beyond startPos, so
        // this test only catches the not-found case.
        if (closeDelimiterPos <= startPos) {
            // No closing delimiter found
            return InlineMatch.failure(startPos);
        }

        String content = text.substring(startPos + BOLD_DELIMITER_LENGTH, closeDelimiterPos);

        InlineSpan span = InlineSpan.of(content, relativeOffset, InlineStyle.BOLD);
        // endPos points just past the closing "**", so the caller resumes after it.
        int endPos = closeDelimiterPos + BOLD_DELIMITER_LENGTH;

        return InlineMatch.success(span, endPos);
    }

    /**
     * Checks if the given position is the start of a bold block.
     */
    public boolean isBoldStart(String text, int pos) {
        // The pos < length - 1 test keeps charAt(pos + 1) in bounds. A negative pos is not checked
        // and would throw.
        return pos < text.length() - 1
                && text.charAt(pos) == '*'
                && text.charAt(pos + 1) == '*';
    }
}
