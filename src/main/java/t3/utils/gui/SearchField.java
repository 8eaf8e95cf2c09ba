/*
 * Search box that registers itself as the traverse listener of its text. The empty keyTraversed is
 * the hook a subclass overrides to redirect focus keys. It also reads and clears the selected part
 * of the text.
 */
package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A search box that hears the traverse keys of its text; subclasses decide where focus goes.
 */
public class SearchField extends SearchBox implements TraverseListener {

    public SearchField(Composite parent, String message, int style) {
        super(parent, message, style);
        text.addTraverseListener(this);
    }

    /** Leaves traversal to SWT. */
    @Override
    public void keyTraversed(TraverseEvent e) {
    }

    /** The selected part of the text, or empty when nothing is selected. */
    public Optional<String> selectedItem() {
        String selected = text.getSelectionText();
        return selected.isEmpty() ? Optional.empty() : Optional.of(selected);
    }

    /** Drops the selection, leaving the caret at its end. */
    public void clearSelection() {
        Point selection = text.getSelection();
        // setSelection with a single offset collapses the selection to a caret there; for a
        // selection of (2, 5) the caret lands at 5.
        text.setSelection(selection.y);
    }
}
