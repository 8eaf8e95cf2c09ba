/*
 * Splits a response into lines and walks them with one forward-only index, looking one line ahead
 * or behind. peekLine and nextLine throw once the lines run out, while peekAfter and peekBefore
 * return an empty string outside the range.
 */
package t3.eldanex.gui.chatGPT.response.parsing;

import java.util.Arrays;
import java.util.List;

/**
 * Zeilenweise Navigation über ein Antwort-Text.
 *
 * Dient als Lese-Cursor für {@link ResponseParser}. Kapselt die Liste der
 * Zeilen und bietet index-basierte Zugriffe mit Look-Ahead.
 */
public final class LineCursor {

    private final List<String> lines;
    private int position;

    private LineCursor(List<String> lines) {
        this.lines = lines;
        this.position = 0;
    }

    public static LineCursor of(String text) {
        if (text == null || text.isEmpty()) {
            return new LineCursor(List.of());
        }
        // The limit of -1 keeps trailing empty strings, so "a\n" gives two lines, "a" and "".
        return new LineCursor(Arrays.asList(text.split("\n", -1)));
    }

    public boolean hasNext() {
        return position < lines.size();
    }

    public String peekLine() {
        ensureHasNext();
        return lines.get(position);
    }

    public String peekTrimmed() {
        return peekLine().trim();
    }

    public String nextLine() {
        ensureHasNext();
        return lines.get(position++);
    }

    /**
     * This looks at the line after the current one and returns "" past the end, so callers see a
     * missing line and a blank line the same way.
     */
    public String peekAfter() {
        int ahead = position + 1;
        return ahead < lines.size() ? lines.get(ahead) : "";
    }

    public String peekBefore() {
        int behind = position - 1;
        return behind >= 0 ? lines.get(behind) : "";
    }

    public boolean atStart() {
        return position == 0;
    }

    public int getPosition() {
        return position;
    }

    private void ensureHasNext() {
        if (!hasNext()) {
            throw new IllegalStateException("No more lines available");
        }
    }
}
