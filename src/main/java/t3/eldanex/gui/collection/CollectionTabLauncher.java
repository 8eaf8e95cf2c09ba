/*
 * Opens one collection of a connection in a new, closable collection tab and brings it to the
 * front. It gives up with null at the first check that fails.
 */
package t3.eldanex.gui.collection;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * Opens a collection of a connection in a new collection tab.
 */
public final class CollectionTabLauncher {

	private CollectionTabLauncher() {
	}

	/**
	 * Opens a collection tab in the folder the tab area opens tabs in, selects it and returns it.
	 * Returns null when the tab area is gone, there is no connection, or the collection tab is not
	 * available.
	 */
	public static CollectionTab open(ConnectionPicker tabArea, String database, String collection,
			Connection2 connection) {
		// Checked first, so the feature check and tab creation never run against a disposed area
		// or without a connection.
		if (tabArea == null || tabArea.isDisposed() || connection == null) {
			return null;
		}
		// When the feature check fails, nothing is created and null is returned.
		if (!FeatureFlags2.requireFeature(tabArea.getShell(), Feature.COLLECTION_TAB)) {
			return null;
		}
		// The folder may itself be missing or disposed even when the tab area is alive.
		ViewTabFolder folder = tabArea.getDefaultTarget();
		if (folder == null || folder.isDisposed()) {
			return null;
		}
		DocWriter item = tabArea.createTab(folder, false);
		item.setShowClose(true);
		// The database and collection names are passed on without checks; they may be null.
		CollectionTab tab = CollectionTab.create(folder, AppWindow.getInstance(), connection, item, database, collection);
		// Initialised before showItem, so the tab is selected only after its content is set up.
		tab.initialize();
		tabArea.showItem(item);
		return tab;
	}
}
