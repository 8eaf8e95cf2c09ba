package t3.eldanex.gui.chatGPT.response.parsing.inline;

import t3.eldanex.gui.chatGPT.response.parsing.model.InlineMatch;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineSpan;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineStyle;

/**
 * Parser for `code` inline formatting.
 * Immutable, thread-safe.
 */
public final class InlineCodeParser {

    private static final char CODE_DELIMITER = '`';

    /**
     * Attempts to parse inline code starting at the given position.
     *
     * @param text The text to parse
     * @param startPos Position of opening backtick
     * @param relativeOffset Offset for span range
     * @return InlineMatch with span if successful
     */
    public InlineMatch tryParse(String text, int startPos, int relativeOffset) {
        if (!isCodeStart(text, startPos)) {
            return InlineMatch.failure(startPos);
        }

        // Backtick content is taken literally, so the first backtick after the opener closes it,
        // even when the content contains stars.
        int closePos = text.indexOf(CODE_DELIMITER, startPos + 1);

        // indexOf returns -1 on no match, and any match is past startPos, so this test catches
        // only the missing close. "``" gives empty content.
        if (closePos <= startPos) {
            // No closing backtick found
            return InlineMatch.failure(startPos);
        }

        String content = text.substring(startPos + 1, closePos);
        InlineSpan span = InlineSpan.of(content, relativeOffset, InlineStyle.INLINE_CODE);

        return InlineMatch.success(span, closePos + 1);  // +1 to skip closing delimiter
    }

    /**
     * Checks if the given position is the start of inline code.
     */
    public boolean isCodeStart(String text, int pos) {
        boolean result = false;

        // A negative pos returns false here instead of letting charAt throw.
        if (pos < 0) {
            result = false;
        } else {
            result = pos < text.length() && text.charAt(pos) == CODE_DELIMITER;
        }
        return result;
    }
}
