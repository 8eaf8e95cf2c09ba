package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.AppAction;

/**
 * Selection listener that opens the data masking action
 * (AppAction.DATA_MASKING) in the application window.
 */
class OpenDataMaskingListener extends SelectionAdapter {
    final ConnectionSelection owner;

    OpenDataMaskingListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The listener keeps no state; every selection asks the window to open the data masking
        // action again.
        this.owner.appWindow.openAction(AppAction.DATA_MASKING);
    }
}
