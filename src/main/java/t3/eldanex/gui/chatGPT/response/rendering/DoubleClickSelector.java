package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Mouse listener that selects an entire code block when double-clicked within its bounds.
 */
class DoubleClickSelector extends MouseAdapter {

    final StyledText text;
    final StyleRange[] ranges;
    final ResponseRenderer parser;

    DoubleClickSelector(ResponseRenderer parserArg, StyledText textArg, StyleRange[] rangesArg) {
        super();
        parser = parserArg;
        text = textArg;
        ranges = rangesArg;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {

        try {
            // getOffsetAtPoint throws IllegalArgumentException for points outside the text, and
            // the catch below ignores them.
            int offset = text.getOffsetAtPoint(new Point(event.x, event.y));

            for (StyleRange range : ranges) {
                // The end of a range is exclusive, matching SWT's start and length semantics.
                boolean inRange = (offset >= range.start && offset < range.start + range.length);

                // Only handle code blocks (those with background color)
                if (null != range.background && inRange) {
                    text.setSelection(range.start, range.start + range.length);
                    // The first matching range wins, so ranges are taken in array order.
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            // Offset out of bounds - ignore event
        }
    }
}
