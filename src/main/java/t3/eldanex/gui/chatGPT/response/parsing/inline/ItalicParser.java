package t3.eldanex.gui.chatGPT.response.parsing.inline;

import t3.eldanex.gui.chatGPT.response.parsing.model.InlineMatch;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineSpan;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineStyle;

/**
 * Parser for *italic* inline formatting.
 * Immutable, thread-safe.
 */
public final class ItalicParser {

    private static final char ITALIC_DELIMITER = '*';

    /**
     * Attempts to parse italic text starting at the given position.
     *
     * @param text The text to parse
     * @param startPos Position of opening marker
     * @param relativeOffset Offset for span range
     * @return InlineMatch with span if successful
     */
    public InlineMatch tryParse(String text, int startPos, int relativeOffset) {
        if (!isItalicStart(text, startPos)) {
            return InlineMatch.failure(startPos);
        }

        int closePos = findClosingDelimiter(text, startPos + 1);

        // The search starts at startPos + 1, so closePos is either past startPos or -1.
        if (closePos <= startPos) {
            // No matching close delimiter found
            return InlineMatch.failure(startPos);
        }

        // Content can be empty for "**" only if the star checks allow it, and they reject any star
        // next to another, so the content is at least one character.
        String content = text.substring(startPos + 1, closePos);
        InlineSpan span = InlineSpan.of(content, relativeOffset, InlineStyle.ITALIC);

        return InlineMatch.success(span, closePos + 1);  // +1 to skip closing delimiter
    }

    /**
     * Checks if the given position is the start of italic text.
     * Excludes cases that look like bold (**).
     */
    public boolean isItalicStart(String text, int pos) {
        if (pos >= text.length() || text.charAt(pos) != ITALIC_DELIMITER) {
            return false;
        }

        // Exclude bold markers (**)
        if (pos > 0 && text.charAt(pos - 1) == ITALIC_DELIMITER) {
            return false;
        }

        // A star followed by another star is the start of "**", which belongs to the bold parser.
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ITALIC_DELIMITER) {
            return false;
        }

        return true;
    }

    /**
     * Finds a single * closing delimiter, excluding those that could be part of **.
     * Returns -1 if not found.
     */
    private int findClosingDelimiter(String text, int from) {
        // The scan skips every star that touches another star. In "*a **b** c*" the closing star
        // is the last one, at index 10.
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == ITALIC_DELIMITER) {
                // Check if this could be part of a bold marker
                if (!isAdjacentToStar(text, i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Checks if a * at position is adjacent to another *.
     * This would make it part of a ** bold marker.
     */
    private boolean isAdjacentToStar(String text, int pos) {
        boolean prevIsStar = pos > 0 && text.charAt(pos - 1) == '*';
        boolean nextIsStar = pos + 1 < text.length() && text.charAt(pos + 1) == '*';
        return prevIsStar || nextIsStar;
    }
}
