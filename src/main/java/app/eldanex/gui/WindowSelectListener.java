/*
 * Selection listener that forwards each selection to the owner's renameSelectedView method.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Rename View...": renames the selected view.
 */
class WindowSelectListener extends SelectionAdapter {

    final ConnectionSelection owner;

    WindowSelectListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        owner.renameSelectedView();
    }
}
