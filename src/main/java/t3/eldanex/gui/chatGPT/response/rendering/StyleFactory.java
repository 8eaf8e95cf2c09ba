package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import t3.eldanex.gui.chatGPT.response.parsing.model.HeadingLevel;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineSpan;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineStyle;

/**
 * Maps inline spans to StyleRanges for SWT's StyledText.
 * Holds the fonts and colors reused across ranges.
 *
 * <p>Does NOT set foreground colors for bold/italic; the StyledText widget's
 * default foreground is used. Inline code adds its own foreground and background.
 * </p>
 */
public final class StyleFactory {

    private final Font heading1Font;
    private final Font heading2Font;
    private final Font heading3Font;
    private final Color codeForeground;
    private final Color codeBackground;

    /**
     * The fonts and colors belong to the builder. This factory only keeps references to them and
     * never disposes of them.
     */
    StyleFactory(final RenderStyleBuilder builder) {
        heading1Font = builder.largeFont;
        heading2Font = builder.mediumFont;
        heading3Font = builder.smallFont;
        codeForeground = builder.primaryColor;
        codeBackground = builder.secondaryColor;
    }

    public static RenderStyleBuilder newBuilder() {
        return new RenderStyleBuilder();
    }

    /**
     * Maps an inline span to a StyleRange.
     * Returns null if the span is empty.
     *
     * @param span The span to map
     * @param relativeOffset Offset to add to span range (for absolute positioning)
     * @return A StyleRange, or null if the span is empty
     */
    public StyleRange styleRangeFor(InlineSpan span, int relativeOffset) {
        // Empty spans give no range, and callers must skip the null.
        if (span.isEmpty()) {
            return null;
        }

        // Span offsets are block-relative. With a span at 3 and a block starting at 10, the range
        // starts at 10 + 3 = 13.
        int start = span.range().offset() + relativeOffset;
        int length = span.range().length();

        return createStyledRange(start, length, span.style());
    }

    /**
     * Maps a heading level to a Font.
     *
     * @param headingLevel The heading level
     * @return The corresponding font
     */
    public Font fontFor(final HeadingLevel headingLevel) {
        // The switch covers every HeadingLevel constant. A null level throws NullPointerException.
        return switch (headingLevel) {
            case H1 -> heading1Font;
            case H2 -> heading2Font;
            case H3 -> heading3Font;
        };
    }

    /**
     * Creates a StyleRange for a heading block.
     *
     * @param level The heading level
     * @param start The start position (absolute)
     * @param length The length of the heading text
     * @return A StyleRange with the appropriate heading font
     */
    public StyleRange createRange(final HeadingLevel level, final int start, final int length) {
        StyleRange range = new StyleRange();
        range.start = start;
        range.length = length;
        range.font = fontFor(level);
        return range;
    }

    /**
     * Maps a span to a StyleRange with a heading level base.
     *
     * @param span The span to map
     * @param relativeOffset Offset to add to span range (for absolute positioning)
     * @param headingLevel The heading level providing the base font
     * @return A StyleRange with combined heading font and inline style
     */
    public StyleRange rangeFromSpan(final InlineSpan span, final int relativeOffset, final HeadingLevel headingLevel) {
        final int start = span.range().offset() + relativeOffset;
        final int length = span.range().length();

        // Every span in a heading gets the heading font, even an unstyled one, so the whole
        // heading line renders at the heading size.
        StyleRange range = new StyleRange();
        range.start = start;
        range.length = length;
        range.font = fontFor(headingLevel);

        // Apply inline style on top of heading font
        if (span.hasStyle() && span.style() != null) {
            applyStyle(range, span.style());
        }

        return range;
    }

    private StyleRange createStyledRange(final int start, final int length, final InlineStyle style) {
        StyleRange range = new StyleRange();
        range.start = start;
        range.length = length;

        if (style != null) {
            applyStyle(range, style);
        }

        return range;
    }

    private void applyStyle(StyleRange range, InlineStyle style) {
        // A null style would throw here, which is why both callers check for null first.
        switch (style) {
            case BOLD:
                range.fontStyle = SWT.BOLD;
                break;
            case ITALIC:
                range.fontStyle = SWT.ITALIC;
                break;
            case BOLD_ITALIC:
                // The bits are ORed so SWT renders the text as both bold and italic.
                range.fontStyle = SWT.BOLD | SWT.ITALIC;
                break;
            case INLINE_CODE:
                // Null colors are skipped so that the widget's defaults still apply.
                if (codeForeground != null) {
                    range.foreground = codeForeground;
                }
                if (codeBackground != null) {
                    range.background = codeBackground;
                }
                break;
            default:
                // No formatting
                break;
        }
    }
}
