/*
 * Handles a click on the chooser's Choose button. The four fields are fixed at construction, and
 * the listener keeps no other state.
 */
package t3.utils.export.ui;

import java.util.function.Consumer;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;

/**
 * The Choose button of a ServerChooser: lets the user pick and open a saved connection, shows its
 * name in the server label, then runs onServer and hands the connection to doConnect. Nothing
 * happens when the user closes the picker without a choice.
 */
class ChooseServerListener extends SelectionAdapter {
    final ServerChooser chooser;
    final Runnable onServer;
    final CLabel serverLabel;
    final Consumer doConnect;

    ChooseServerListener(ServerChooser chooser2, Runnable onServer2, CLabel serverLabel2, Consumer doConnect2) {
        this.chooser = chooser2;
        this.onServer = onServer2;
        this.serverLabel = serverLabel2;
        this.doConnect = doConnect2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void widgetSelected(SelectionEvent e) {
        AppWindow window = AppWindow.getInstance();
        // Without an application window there is no connection manager to ask, so the click does
        // nothing.
        if (window == null) {
            return;
        }
        Connection2 connection = window.getConnectionManager().connect(false);
        // Null means the picker closed without a connection; the label and the callbacks are then
        // left untouched.
        if (connection == null) {
            return;
        }
        this.serverLabel.setText(connection.getName());
        // Lays out again with the changed and all flags set, so the label is resized to the new
        // name before the callbacks run.
        this.chooser.layout(true, true);
        if (this.onServer != null) {
            this.onServer.run();
        }
        // onServer runs before doConnect receives the connection; either may be null and is then
        // skipped.
        if (this.doConnect != null) {
            this.doConnect.accept(connection);
        }
    }
}
