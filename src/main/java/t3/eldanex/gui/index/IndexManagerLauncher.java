/*
 * Creates a closable tab in the default tab folder, puts the index manager in it, loads the
 * indexes and brings the tab to the front.
 */
package t3.eldanex.gui.index;

import app.utils.connman.Connection2;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * Opens the index manager of a collection in a new tab of the main window.
 */
public final class IndexManagerLauncher {

	private IndexManagerLauncher() {
	}

	/**
	 * Opens the tab, lists the indexes with the index {@code indexName} (may be null) selected,
	 * shows the tab and returns it; null when the tab area is gone or there is no connection.
	 */
	public static IndexManagerTab open(ConnectionPicker tabArea, Connection2 connection, String database,
			String collection, String indexName) {
		if (tabArea == null || tabArea.isDisposed() || connection == null) {
			return null;
		}
		ViewTabFolder folder = tabArea.getDefaultTarget();
		DocWriter item = tabArea.createTab(folder, false);
		item.setShowClose(true);
		item.setText(collection + " (indexes)");
		// The manager is built on the tab's parent folder and then set as the tab's control.
		IndexManagerTab tab = IndexManagerTab.create(item.getParentFolder(), connection, database, collection, indexName);
		item.setControl(tab);
		// Loading starts only after the tab holds its control; indexName is passed again so the
		// list opens with that index selected.
		tab.refreshIndexes(indexName);
		tab.logTabOpened();
		tabArea.showItem(item);
		return tab;
	}
}
