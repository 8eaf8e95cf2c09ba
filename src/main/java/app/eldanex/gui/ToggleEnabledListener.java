/*
 * On selection, tells the connection selection whether the target holder currently has a non-null
 * selection, passing true or false to updateSelectionState.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnabledListener extends SelectionAdapter {
    final t3.utils.selection.SelectionHolder target;
    final ConnectionSelection selection;

    ToggleEnabledListener(ConnectionSelection selection, t3.utils.selection.SelectionHolder target) {
        this.selection = selection;
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        selection.updateSelectionState(target.getSelection() != null);
    }
}
