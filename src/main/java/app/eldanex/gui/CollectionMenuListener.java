/*
 * Recomputes the Collection menu's enabled items every time the menu opens. It first lets the
 * owning builder apply the active tab's state, then reads the tree's selection and focus menu
 * state and derives three selection states (active tab, selected collections, selected views) for
 * the builder's open-tab and copy items. Most other items need connected plus the matching flag of
 * the focus state; the document items follow the active documents view instead, and the AI helper
 * item follows which tab kinds are open.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.utils.docsview.AbstractDocumentsView;
import t3.utils.collectionview.CollectionBase;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.ui.view.ConnectionView;

/**
 * Updates the Collection menu each time it opens, from the active tab and the collections and
 * views selected in the connection tree.
 */
class CollectionMenuListener extends MenuAdapter {
	final ShellMenuBuilder owner;
	final DocumentItems documentItems;
	final QueryItems queryItems;
	final CollectionManagementItems managementItems;
	final Menu cascade;

	CollectionMenuListener(ShellMenuBuilder owner, DocumentItems documentItems, QueryItems queryItems,
			CollectionManagementItems managementItems, Menu cascade) {
		this.owner = owner;
		this.documentItems = documentItems;
		this.queryItems = queryItems;
		this.managementItems = managementItems;
		this.cascade = cascade;
	}

	@Override
	public void menuShown(MenuEvent event) {
		// the tab's menu state (Show Visual Query Builder); the entries below follow the tree
		owner.applyActiveTabState();
		ConnectionSelection tree = owner.appWindow.getConnectionSelection();
		// Connected needs the builder's connection flag plus a tree with an active connection;
		// when false, data stays null and a fresh IndexMenuState is used, so every item gated by
		// connected is disabled.
		boolean connected = owner.isConnected() && tree != null && tree.hasActiveConnection();
		Object[] data = connected ? tree.getSelectedData() : null;
		IndexMenuState state = connected ? tree.menuStateForFocus() : new IndexMenuState();

		// Taken from the tab, not the tree, so it is computed even when not connected.
		SelectionState active = activeState();
		// The same selected data is read twice with a different flag, giving the collections and
		// views states; null data is passed as is when not connected.
		SelectionState collections = SelectionState.of(data, false);
		SelectionState views = SelectionState.of(data, true);
		owner.updateOpenTabItems(active, collections, views, connected);
		owner.updateCopyCollectionItem(active, collections, connected, views);

		SwtUtils.setEnabled(owner.aggregationItem, connected && state.aggregation);
		// The AI helper toggles in the active collection, view, IntelliShell or aggregation tab (see CommitEditListener).
		SwtUtils.setEnabled(owner.aiHelperItem, owner.appWindow.findTab(owner.connection, BaseTab.class) != null
				|| owner.appWindow.findTab(owner.connection, app.eldanex.gui.handlers.IntelliShellComposite.class) != null
				|| owner.appWindow.findTab(owner.connection, t3.eldanex.gui.aggregation.AggregationController.class) != null);
		SwtUtils.setEnabled(owner.mapReduceItem, connected && state.mapReduce);

		// a read-only documents view (a locked tab, a view's tab) takes no inserts, updates or deletes
		AbstractDocumentsView view = owner.appWindow.findDocumentView(owner.connection);
		// A CollectionBase view enables the document items only when it is not read-only, any
		// other documents view enables them, and no view disables them; unlike the items below,
		// this ignores connected.
		boolean documents = view instanceof CollectionBase base ? !base.isReadOnly() : view != null;
		SwtUtils.setEnabled(documentItems.insertItem(), documents);
		SwtUtils.setEnabled(documentItems.updateDialogItem(), documents);
		SwtUtils.setEnabled(documentItems.deleteDialogItem(), documents);

		SwtUtils.setEnabled(owner.exportItem, connected && state.exportData);
		SwtUtils.setEnabled(owner.importItem, connected && state.importData);
		SwtUtils.setEnabled(owner.addIndexItem, connected && state.addIndex);
		SwtUtils.setEnabled(owner.addValidatorItem, connected && state.validator);
		SwtUtils.setEnabled(owner.addViewItem, connected && state.addView);

		SwtUtils.setEnabled(queryItems.queryProfilerItem(), connected && state.queryProfiler);
		SwtUtils.setEnabled(queryItems.collectionStatsItem(), connected && state.statistics);
		SwtUtils.setEnabled(queryItems.maskCollectionItem(), connected && state.mask);
		SwtUtils.setEnabled(queryItems.analyzeSchemaItem(), connected && state.analyzeSchema);
		SwtUtils.setEnabled(queryItems.reschemaItem(), connected && state.reschema);
		SwtUtils.setEnabled(queryItems.compareItem(), connected && state.compare);

		SwtUtils.setEnabled(managementItems.renameItem(), connected && state.rename);
		SwtUtils.setEnabled(managementItems.duplicateItem(), connected && state.duplicate);
		SwtUtils.setEnabled(managementItems.clearItem(), connected && state.clear);
		// A database's state sets drop for the database itself: Drop Collection needs collections or views.
		SwtUtils.setEnabled(managementItems.dropItem(), connected && state.drop && (collections.view || views.view));
	}

	/** The collection of the active tab, when it works on one. */
	private SelectionState activeState() {
		// A null or disposed connection yields no active view, so the state falls back to NONE
		// instead of calling into a disposed widget.
		ActiveView view = owner.connection == null || owner.connection.isDisposed() ? null : owner.connection.getActiveView();
		if (view instanceof ConnectionView connectionView && connectionView.getCollection() != null) {
			// Only the first flag is set: the tab works on a collection, whatever the tree has
			// selected.
			return new SelectionState(true, false, false);
		}
		return SelectionState.NONE;
	}
}
