/*
 * On selection, runs copyDatabases on the connection tree of the AppWindow held by the
 * DatabaseMenuBuilder that created this listener.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyAllListener extends SelectionAdapter {
    final DatabaseMenuBuilder menuOwner;

    CopyAllListener(DatabaseMenuBuilder menuOwner) {
        this.menuOwner = menuOwner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.menuOwner.appWindow.getConnectionTree().copyDatabases();
    }
}
