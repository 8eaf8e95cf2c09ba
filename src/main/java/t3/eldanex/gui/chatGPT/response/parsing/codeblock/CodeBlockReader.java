package t3.eldanex.gui.chatGPT.response.parsing.codeblock;

import java.util.Optional;

import t3.eldanex.gui.chatGPT.response.parsing.LineCursor;
import t3.eldanex.gui.chatGPT.response.parsing.model.RawBlock;

/**
 * Liest Code-Blöcke aus dem Parser-Cursor: Fenced (```) und Language-Only.
 *
 * Bei Fenced Blöcken wird der gesamte Block zwischen den Fences eingelesen
 * und optional durch {@link MongoShellRewriter} transformiert. Bei
 * Language-Only Blöcken (z.B. JSON ohne Fences) wird alles bis zur
 * nächsten Strukturzeile eingelesen.
 */
public final class CodeBlockReader {

    private final FenceSyntax fence;
    private final LanguageTags languages;
    private final MongoShellRewriter rewriter;

    public CodeBlockReader() {
        this.fence = new FenceSyntax();
        this.languages = new LanguageTags();
        this.rewriter = new MongoShellRewriter();
    }

    public boolean isFenceStart(LineCursor cursor) {
        return cursor.hasNext() && fence.isFence(cursor.peekTrimmed());
    }

    /**
     * Liest einen vollstaendigen Fenced-Code-Block von der aktuellen Cursor-Position.
     * Wechselt dabei in den Code-Block und bleibt danach hinter dem schliessenden ```.
     */
    public RawBlock readFencedBlock(LineCursor cursor) {
        if (!isFenceStart(cursor)) {
            throw new IllegalStateException("Cursor is not positioned at a fenced code block");
        }

        String fenceLine = cursor.nextLine();
        String language = fence.extractFenceLanguage(fenceLine.trim());

        StringBuilder code = new StringBuilder();
        // Any line whose trimmed form starts with ``` ends the block, even ```java, so fences
        // cannot nest.
        while (cursor.hasNext() && !fence.isFence(cursor.peekTrimmed())) {
            code.append(cursor.nextLine()).append("\n");
        }

        // An unclosed fence reads to the end of the input instead of failing.
        if (cursor.hasNext()) {
            cursor.nextLine(); // closing ```
        }

        // Each line got a "\n" appended, so only the last one is removed; a block with no lines
        // yields "".
        String raw = stripTrailingNewline(code.toString());
        // The language is null for a bare ``` fence; the rewriter treats null as shell code.
        return RawBlock.of(rewriter.rewrite(raw, language), language);
    }

    public boolean isLanguageOnlyStart(LineCursor cursor) {
        if (!cursor.hasNext()) return false;

        String line = cursor.peekTrimmed();
        if (!languages.isLanguageTag(line)) return false;
        if (!languages.isKnownLanguage(line)) return false;

        // The tag must start the text or follow a blank line, so a single word inside a paragraph
        // is not taken as a tag.
        boolean precededByBlank = cursor.atStart()
                || cursor.peekBefore().trim().isEmpty();
        if (!precededByBlank) return false;

        String after = cursor.peekAfter().trim();
        // A blank or structural next line means the tag is ordinary text, such as a one-word
        // heading-like line.
        return !after.isEmpty() && !fence.isStructuralLine(after);
    }

    /**
     * Liest einen Language-Only Block (z.B. rohes JSON ohne Fences).
     * Wechselt in den Block und bleibt danach hinter dem Ende des Inhalts.
     *
     * @return Optional mit dem gelesenen Block, oder leer bei leerem Inhalt
     * @throws IllegalStateException wenn der Cursor nicht auf der Sprachmarkierung steht
     */
    public Optional<RawBlock> readLanguageOnlyBlock(LineCursor cursor) {
        if (!isLanguageOnlyStart(cursor)) {
            throw new IllegalStateException("Cursor is not positioned at a language-only code block");
        }

        String language = cursor.nextLine().trim();
        StringBuilder code = new StringBuilder();

        // The block ends at a blank line, a fence, or a structural line right after a blank; a
        // structural line directly under code stays in the block.
        while (cursor.hasNext() && !isFenceEnd(cursor)) {
            code.append(cursor.nextLine()).append("\n");
        }

        String raw = stripTrailingNewline(code.toString());
        // Whitespace-only content gives empty, so the caller adds no segment.
        if (raw.trim().isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(RawBlock.of(raw, language));
    }

    /**
     * Prueft ob die aktuelle Position das Ende eines Language-Only Blocks markiert.
     */
    private boolean isFenceEnd(LineCursor cursor) {
        String trimmed = cursor.peekTrimmed();
        return trimmed.isEmpty()
                || fence.isFence(trimmed)
                || cursor.peekBefore().trim().isEmpty() && fence.isStructuralLine(trimmed);
    }

    private String stripTrailingNewline(String code) {
        return code.endsWith("\n") ? code.substring(0, code.length() - 1) : code;
    }
}
