/*
 * Turns response text into an ordered list of segments, walking it line by line with a LineCursor.
 * Each processLine call consumes at least one line, so the loop ends. A single ParagraphBuffer
 * shared across those calls gathers the plain lines. It is flushed before each code segment is
 * added, so text and code keep their order in the output. Callers get a read-only list.
 */
package t3.eldanex.gui.chatGPT.response.parsing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.eldanex.gui.chatGPT.response.parsing.codeblock.CodeBlockReader;
import t3.eldanex.gui.chatGPT.response.parsing.model.ChartPart;
import t3.eldanex.gui.chatGPT.response.parsing.model.RawBlock;
import t3.eldanex.gui.chatGPT.response.parsing.model.Segment;
import t3.eldanex.gui.chatGPT.response.parsing.model.TablePart;
import t3.eldanex.gui.chatGPT.response.parsing.model.TextBlock;
import t3.eldanex.gui.chatGPT.response.parsing.text.BlockParser;
import t3.eldanex.gui.chatGPT.response.parsing.text.ParagraphBuffer;

/**
 * Zerlegt die rohe Antwort des ChatGPT-Modells in strukturierte Sections.
 *
 * Die `parse()` Methode iteriert zeilenweise (via `LineCursor`):
 *
 *   1. Fenced Code-Block (``` ... ```) → `ChartPart` oder `TablePart`
 *   2. Language-Only Sprach-Tag → `TablePart` (z.B. rohe JSON)
 *   3. Alles andere → Textzeile wird im Absatzpuffer gesammelt
 *
 * Am Ende wird der Absatzpuffer geflusht (inline-geparst zu `TextBlock`).
 */
public final class ResponseParser {

    private final CodeBlockReader codeBlocks = new CodeBlockReader();
    private final BlockParser blockParser = new BlockParser();

    public List<Segment> parse(String responseText) {
        if (responseText == null || responseText.isEmpty()) {
            return Collections.emptyList();
        }

        List<Segment> sections = new ArrayList<>();
        LineCursor cursor = LineCursor.of(responseText);
        ParagraphBuffer paragraph = new ParagraphBuffer();

        // Fence, language-tag and plain-line handling all advance the cursor inside processLine,
        // so this loop needs no step of its own.
        while (cursor.hasNext()) {
            processLine(cursor, paragraph, sections);
        }

        // Plain lines after the last code block are still in the buffer and only become a
        // TextBlock here.
        flushParagraph(paragraph, sections);
        // Runs only when nothing was produced but the text is not blank, and then the whole
        // trimmed text becomes one TextBlock.
        addFallback(sections, responseText);

        return Collections.unmodifiableList(sections);
    }

    private void processLine(LineCursor cursor,
                             ParagraphBuffer paragraph,
                             List<Segment> sections) {
        // Fences are tested before language tags, so a line starting with ``` is never treated as
        // a language-only tag.
        if (codeBlocks.isFenceStart(cursor)) {
            flushParagraph(paragraph, sections);
            sections.add(readFencedSegment(cursor));
            return;
        }

        if (codeBlocks.isLanguageOnlyStart(cursor)) {
            var block = codeBlocks.readLanguageOnlyBlock(cursor);
            // If the block comes back empty, the consumed tag line is dropped, and the paragraph
            // buffer is neither flushed nor extended.
            if (block.isPresent()) {
                flushParagraph(paragraph, sections);
                sections.add(TablePart.of(block.get().content(), block.get().language()));
            }
            return;
        }

        // Lines are stored with a newline and the buffer trims the whole paragraph when it is
        // flushed.
        paragraph.append2(cursor.nextLine());
    }

    private Segment readFencedSegment(LineCursor cursor) {
        RawBlock creResult = codeBlocks.readFencedBlock(cursor);

        // Only the exact lowercase tag "chart" becomes an ChartPart; every other fenced block,
        // untagged included, becomes a TablePart.
        if ("chart".equals(creResult.language())) {
            return ChartPart.of(creResult.content());
        }
        return TablePart.of(creResult.content(), creResult.language());
    }

    /**
     * Each TextBlock holds the trimmed paragraph text and also the blocks parsed from that same
     * text.
     */
    private void flushParagraph(ParagraphBuffer paragraph, List<Segment> sections) {
        paragraph.flush().ifPresent(block -> {
            String text = block.content();
            sections.add(TextBlock.of(text,
                    blockParser.parseText(text)));
        });
    }

    private void addFallback(List<Segment> sections, String responseText) {
        if (sections.isEmpty() && !responseText.trim().isEmpty()) {
            String trimmed = responseText.trim();
            sections.add(TextBlock.of(trimmed,
                    blockParser.parseText(trimmed)));
        }
    }
}
