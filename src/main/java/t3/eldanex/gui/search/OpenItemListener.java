/*
 * Opens the single selected search result in a collection tab and runs a query there for that
 * document by its id entry, showing the first page of results.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.collection.CollectionTabLauncher;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.ResultRow;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.json.JsonWriter;
import t3.utils.store.AppPreferences;

class OpenItemListener extends SelectionAdapter {
    final SearchView tab;

    OpenItemListener(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing happens unless the value-search feature is available.
        if (!FeatureFlags2.requireFeature(tab.getShell(), Feature.VALUE_SEARCH)) {
            return;
        }
        TableItem[] items = tab.tableView.getTable().getSelection();
        // Acts only when exactly one row is selected; no selection or several selected rows are
        // ignored.
        if (items.length != 1) {
            return;
        }
        ResultRow row = (ResultRow) items[0].getData();
        DocumentRoot docValue = row.getDocumentNode().getRoot();

        CollectionTab collValueTab =
                CollectionTabLauncher.open(
                        AppWindow.getInstance().getTabFolder(),
                        row.getDatabaseName(),
                        row.getCollectionName(),
                        tab.getConnection());

        // A null tab means none was opened, so no query is set or run.
        if (collValueTab == null) {
            return;
        }

        // The root document's id entry is written as single-line JSON inside braces, giving a
        // filter for that one document; the query then runs from skip 0 with the page size set in
        // preferences.
        String query = "{ " + new JsonWriter().singleLine().write(docValue.getIdEntry()).text + " }";
        collValueTab.setQuery(query);
        collValueTab.runQuery(AppPreferences.getInstance().getPageSize(), 0);
    }
}
