/*
 * Opens a new closable search tab after checking that the value-search feature is available, that
 * the tab folder exists and is not disposed, and that the connection is live, asking the user to
 * connect if it is not. Telemetry is logged only after all checks pass, and then the view is
 * created, placed in the tab, initialized, selected and focused.
 */
package t3.eldanex.gui.search;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.telemetry.AiHelperTelemetry;
import app.utils.connman.Connection2;
import app.utils.Feature;
import app.utils.FeatureFlags2;

public class SearchTabOpener {
    private static void openTab(ViewTabFolder selection, String collNamespace, String db, Connection2 connection) {
        SearchView view = SearchView.create(connection, collNamespace, db, selection);
        DocWriter item = selection.getTabFolder().createTab(selection, false);
        item.setShowClose(true);
        item.setText("Search in: <all collections>");
        item.setControl(view);
        // Initialized only after the view has been set as the tab's control.
        view.initialize();
        selection.getTabFolder().select(item);
        view.setFocus();
    }

    public static void open(ViewTabFolder selection,
                            Connection2 connection,
                            String namespace,
                            String collationString) {

        if (!FeatureFlags2.requireFeature(AppWindow.getShell(), Feature.VALUE_SEARCH))
            return;

        ConnectionPicker picker = selection.getTabFolder();
        if (picker == null || picker.isDisposed())
            return;

        // Stops when the connection is still not established after the connect prompt.
        if (!connection.isConnected()) {
            if (!AppWindow.ensureConnected(selection.getTabFolder().getShell(), connection, "Search Screen"))
                return;
        }

        AiHelperTelemetry.INSTANCE.logOpenedSearchTab();
        openTab(selection, namespace, collationString, connection);
    }


}
