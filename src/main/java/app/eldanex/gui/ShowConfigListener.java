package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the configuration on the application window singleton; the stored dispatcher is not used
 * here.
 */
class ShowConfigListener extends SelectionAdapter {

    final ItemDispatcher host;

    ShowConfigListener(ItemDispatcher dispatcher) {

        this.host = dispatcher;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        AppWindow.getInstance().showConfig();
    }
}
