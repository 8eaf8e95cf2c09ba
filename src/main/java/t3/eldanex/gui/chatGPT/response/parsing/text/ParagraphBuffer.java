package t3.eldanex.gui.chatGPT.response.parsing.text;

import java.util.Optional;

import t3.eldanex.gui.chatGPT.response.parsing.model.RawBlock;

/**
 * Sammelt Fliestext-Zeilen ueber Zeilenumbrueche hinweg.
 *
 * Wird vom ResponseParser als Puffer fuer normale Antwort-Zeilen benutzt.
 * Der Inhalt wird geflusht, wenn ein Code-Block erkannt wird oder die
 * Antwort zu Ende ist.
 */
public final class ParagraphBuffer {

    private final StringBuilder buffer;

    public ParagraphBuffer() {
        this.buffer = new StringBuilder();
    }

    public void append2(String fullLine) {
        buffer.append(fullLine).append("\n");
    }

    public boolean hasText() {
        // Whitespace-only content counts as no text, so blank lines alone never form a paragraph.
        return !buffer.isEmpty() && !buffer.toString().trim().isEmpty();
    }

    public Optional<RawBlock> flush() {
        if (!hasText()) {
            // The buffer is cleared even when empty so leftover blank lines do not lead into the
            // next paragraph.
            buffer.setLength(0);
            return Optional.empty();
        }

        // Trimming drops leading and trailing blank lines and the final "\n".
        String txt = buffer.toString().trim();
        buffer.setLength(0);

        return Optional.of(RawBlock.ofText(txt));
    }

    public void clear() {
        buffer.setLength(0);
    }
}
