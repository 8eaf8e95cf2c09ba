/*
 * Dispose listener that closes the given connection once the widget it is attached to is disposed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection2;
import t3.utils.connman.model.AuthMethod;

class ConnectionCloser implements DisposeListener {

    final Connection2 connection;
    final AuthMethod picker;
    final AppWindow window;

    ConnectionCloser(AppWindow we,
                     Connection2 uaay,
                     AuthMethod ua) {

        this.window = we;
        this.connection = uaay;
        this.picker = ua;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {

        // The connection is closed only when both it and the auth method are non-null; if either
        // is missing, the connection stays open.
        if (connection != null && picker != null) {
            connection.close();
        }
    }
}
