package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowConnectionListener extends SelectionAdapter {
    final ShellMenuBuilder builder;

    ShowConnectionListener(ShellMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Shows the builder's connection in the application window.
        builder.appWindow.showConnection(builder.connection.getConnectionInfo());
    }
}
