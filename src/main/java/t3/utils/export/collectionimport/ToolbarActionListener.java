/*
 * Selection listener that calls runToolbarAction on its ImportToolbarTab for every selection, so
 * one instance can serve any button that should trigger the tab's toolbar action.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards toolbar button clicks to the owner's toolbar action.
 */
class ToolbarActionListener extends SelectionAdapter {
    final ImportToolbarTab owner;

    ToolbarActionListener(final ImportToolbarTab frame) {
        this.owner = frame;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.runToolbarAction();
    }
}
