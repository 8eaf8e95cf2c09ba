/*
 * On selection, opens a connection picker over the tab's shell and passes whatever the picker
 * reports as its selection to the application window's openConnection, including a null selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.ViewTabFolder;

class ConnectionSwitchListener extends SelectionAdapter {

    final BaseTab tab;

    ConnectionSwitchListener(BaseTab dpf) {

        this.tab = dpf;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {

        ConnectionPicker cp = ConnectionPicker.open(tab.getShell());
        ViewTabFolder conn = cp.getSelection();

        AppWindow.getInstance()
                      .openConnection(conn);
    }
}
