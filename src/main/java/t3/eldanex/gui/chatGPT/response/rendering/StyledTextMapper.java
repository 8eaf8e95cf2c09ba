package t3.eldanex.gui.chatGPT.response.rendering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;

import t3.eldanex.gui.chatGPT.response.parsing.model.Block;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineSpan;
import t3.eldanex.gui.chatGPT.response.parsing.model.TextBlock;

/**
 * Maps from AI response model elements (e.g., {@code InlineSpan}) to SWT {@code StyledText} styles.
 * <p>
 * The main function is to map from the internal format used before SWT to the SWT format.
 */
public final class StyledTextMapper {

    private final StyleFactory styleFactory;

    /**
     * Creates a new {@code StyledTextMapper}.
     * @param factory The {@code StyleFactory} used for SWT {@code StyledText} {@code StyleRange} creation.
     * @throws IllegalArgumentException If factory is null
     */
    public StyledTextMapper(final StyleFactory factory) {
        // The check fails early, so the null is caught here instead of on the first span.
        if (factory == null) {
            throw new IllegalArgumentException("StyleMapper cannot be null");
        }

        styleFactory = factory;
    }

    /**
     * Converts a TextBlock to StyledText information. This is used to feed an SWT {@code StyledText}.
     *
     * @param textBlock the block of text to convert
     * @return a StyledBlock containing the text with applied styles
     * @throws IllegalArgumentException If textBlock is null
     */
    public StyledBlock toStyledText(final TextBlock textBlock) {
        if (textBlock == null) {
            throw new IllegalArgumentException("TextBlock cannot be null");
        }

        StringBuilder textBuilder = new StringBuilder();
        List<StyleRange> styles = new ArrayList<>();

        int currentOffset = 0;
        final List<Block> blocks = textBlock.blocks();

        // Blocks are joined with a single newline that counts as one character, so each block's
        // start offset covers every separator before it.
        for (int i = 0; i < blocks.size(); i++) {
            if (i > 0) {
                textBuilder.append('\n');
                currentOffset += 1;
            }

            final Block block = blocks.get(i);

            // The offset is taken before the text is appended, so span ranges stay aligned with
            // the block's position in the final string.
            int blockStart = currentOffset;
            textBuilder.append(block.text());

            // Collect style ranges for this block.
            addStyleRanges(block, blockStart, styles);
            // The offset advances by the block's text length so it lines up with the builder. For
            // blocks "ab" and "cde", the second starts at 2 + 1 = 3.
            currentOffset += block.text().length();
        }

        // The style list is copied into an unmodifiable list, so later changes to the local list
        // cannot affect the result.
        return new StyledBlock(textBuilder.toString(), List.copyOf(styles));
    }

    /**
     * Adds SWT {@code StyleRange}s for the given block.
     *
     * @param block The block being styled
     * @param blockStartOffset Absolute offset of the block in the full text
     * @param styleRanges List to add ranges to
     */
    private void addStyleRanges(final Block block, final int blockStartOffset, final List<StyleRange> styleRanges) {

        // A heading flag without a level falls back to plain span styling instead of passing a
        // null level to fontFor.
        boolean isHeadingBlock = block.isHeading() && block.headingLevel() != null;

        for (final InlineSpan span : block.spans()) {
            StyleRange styleRangeSpan;

            if (isHeadingBlock) {
                // The heading path creates a range even for empty spans. Only styleRangeFor
                // returns null.
                styleRangeSpan = styleFactory.rangeFromSpan(span, blockStartOffset, block.headingLevel());
            } else {
                styleRangeSpan = styleFactory.styleRangeFor(span, blockStartOffset);
            }

            if (styleRangeSpan != null) {
                styleRanges.add(styleRangeSpan);
            }
        }
    }
}
