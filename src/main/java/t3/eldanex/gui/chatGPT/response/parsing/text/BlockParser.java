package t3.eldanex.gui.chatGPT.response.parsing.text;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.chatGPT.response.parsing.model.InlineMatch;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineParser;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineSpan;
import t3.eldanex.gui.chatGPT.response.parsing.model.Block;
import t3.eldanex.gui.chatGPT.response.parsing.inline.BoldParser;
import t3.eldanex.gui.chatGPT.response.parsing.inline.InlineCodeParser;
import t3.eldanex.gui.chatGPT.response.parsing.inline.ItalicParser;

/**
 * Parst Fliestext-Zeilen zu strukturierten {@link Block}-Objekten.
 *
 * Kernfunktion: Zerlegung einer Markdown-Zeile in Teile:
 *
 *   - Normale Zeichen:    InlineSpans ohne Inline-Match
 *   - Bold/Italic/Code:   InlineSpans aus den Inline-Parsern
 *   - Ueberschriften:     Block mit HeadingLevel
 *   - Listen:             Block mit ListKind und Bullet-/Index-Praefix
 *
 * Erkennungslogik:
 *   1. Ueberschrift -> via HeadingParser + splitInline
 *   2. Listenzeile  -> via ListItemParser  + splitInline
 *   3. Normale Zeile -> splitInline durchsucht Text links-nach-rechts
 *      nach Bold/Italic/InlineCode und trennt dabei in InlineSpans auf.
 *      Jeder Span bekommt sein Offset im sichtbaren Text.
 */
public final class BlockParser {

    private final HeadingParser      headingParser   = new HeadingParser();
    private final ListItemParser     listItemParser  = new ListItemParser();
    private final List<InlineParser> inlineParsers;

    public BlockParser() {
        List<InlineParser> searchers = new ArrayList<>();
        // Reihenfolge bestimmt die Prioritaet: der erste Treffer gewinnt.

        InlineCodeParser codeParser = new InlineCodeParser();
        // Inline code comes first so markers inside backticks are not read as bold or italic.
        searchers.add((text, pos, off) ->
                codeParser.tryParse(text, pos, off));

        // Bold is tried before italic so "**" is not taken as two italic markers.
        BoldParser boldParser = new BoldParser();
        searchers.add((text, pos, off)
                -> boldParser.tryParse(text, pos, off));

        ItalicParser italicParser = new ItalicParser();
        searchers.add((text, pos, off) ->
                italicParser.tryParse(text, pos, off));

        inlineParsers = List.copyOf(searchers);
    }

    public Block parseBlock(String line) {
        // Empty lines still yield a block, keeping one block per input line.
        if (line == null || line.isEmpty()) {
            return Block.plain("", List.of());
        }

        HeadingMatch creHeading = headingParser.parseHeading(line);
        if (creHeading.isHeading()) {
            List<InlineSpan> spans = splitInline(creHeading.text());
            // The block text is the visible text without markers, built from the spans.
            return Block.heading(joinText(spans), spans, creHeading.level());
        }

        ListItemMatch creListItem = listItemParser.parseLine(line);
        if (creListItem.isListItem()) {
            List<InlineSpan> spans = splitInline(creListItem.text());
            return Block.listItem(joinText(spans), spans, creListItem.kind());
        }

        List<InlineSpan> spans = splitInline(line);
        return Block.plain(joinText(spans), spans);
    }

    public List<Block> parseAll(String[] lines) {
        List<Block> blocks = new ArrayList<>(lines.length);
        for (String line : lines) {
            Block block = parseBlock(line);
            blocks.add(block);
        }
        return blocks;
    }

    public List<Block> parseText(String text) {
        if (text == null || text.isEmpty()) {
            return List.of();
        }
        // The limit -1 keeps empty lines, including trailing ones, as plain blocks.
        return parseAll(text.split("\n", -1));
    }

    /**
     * Zerlegt eine Zeile in sichtbaren Text und InlineSpans mit Inline-Stil.
     */
    private List<InlineSpan> splitInline(String text) {
        List<InlineSpan> spans      = new ArrayList<>();
        StringBuilder    visible    = new StringBuilder();
        int              visibleOff = 0;
        int              i          = 0;

        while (i < text.length()) {
            InlineMatch creHit  = findInlineMatch(text, i, visibleOff);

            if (creHit.found()) {
                flushText(spans, visible, visibleOff);
                spans.add(creHit.span());
                // Offsets count only visible characters; for "a **b** c", "b" starts at 2 and " c"
                // at 3.
                visibleOff += creHit.span().text().length();
                // Index springt hinter den gesamten Match
                i = creHit.end();
            } else {
                visible.append(text.charAt(i));
                visibleOff++;
                i++;
            }
        }

        flushText(spans, visible, visibleOff);
        return spans;
    }

    /**
     * Sucht alle Inline-Parser nach einem Match an der aktuellen Position.
     * Der erste Match gewinnt.
     */
    private InlineMatch findInlineMatch(String fullText, int pos,
                                                     int visibleOffset) {
        for (InlineParser parser : inlineParsers) {
            InlineMatch result = parser.tryParse(fullText, pos,
                    visibleOffset);
            if (result.found()) {
                return result;
            }
        }
        // No match at this position; the caller then takes the character as plain text.
        return InlineMatch.none(pos);
    }

    private void flushText(List<InlineSpan> spans,
                           StringBuilder visible, int visibleOffset) {
        if (!visible.isEmpty()) {
            spans.add(InlineSpan.of(
                    visible.toString(), visibleOffset - visible.length()));
            visible.setLength(0);
        }
    }

    private String joinText(List<InlineSpan> spans) {
        StringBuilder sb = new StringBuilder();
        for (InlineSpan span : spans) {
            sb.append(span.text());
        }
        return sb.toString();
    }
}
