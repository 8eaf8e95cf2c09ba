/*
 * Gets a column's text by applying the given function to tree nodes. Gets its color from
 * ConnectionTree.colorFor, with the default color as the fallback.
 */
package app.utils.connman;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.connections.tree.ConnectionNodeBase;

/**
 * Supplies the text of a single tree column.
 */
class ConnectionTextLabelProvider extends ColumnLabelProvider {

    final ConnectionTree treeViewer;
    final Function textFunction;

    ConnectionTextLabelProvider(final ConnectionTree treeViewer, final Function textFunction) {
        this.treeViewer = treeViewer;
        this.textFunction = textFunction;
    }

    @Override
    public Color getForeground(final Object element) {
            return treeViewer.colorFor(element, super.getForeground(element));
    }

    @Override
    public String getText(final Object element) {
        if (element instanceof ConnectionNodeBase) {
            final ConnectionNodeBase fnb = (ConnectionNodeBase)element;
            // Placeholder nodes, and elements that are not ConnectionNodeBase, show empty text.
            // The function's result is cast to String, so it must return one.
            return fnb.isPlaceholder() ? "" : (String)textFunction.apply(fnb);
        } else {
            return "";
        }
    }
}
