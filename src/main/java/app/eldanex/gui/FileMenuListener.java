/*
 * Recomputes, each time the File menu opens, which items can be used, from the builder's
 * connection flag and the tree's focus state and selection. Menu state and selected nodes are read
 * only when connected; from them the add, search and three server items are enabled, and the
 * builder refreshes the server cascade first when a server node is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.ActionMenuItem;
import t3.utils.swt.SwtUtils;
import t3.utils.tree.TreeNode;

/**
 * Updates the File menu each time it opens: "Add Database...", the tree-dependent openers and
 * the server status items follow the connection tree's selection.
 */
class FileMenuListener extends MenuAdapter {
	final ShellMenuBuilder owner;
	final ActionMenuItem addDatabaseItem;
	final Menu cascade;
	final ActionMenuItem sqlConnectionsItem;

	FileMenuListener(ShellMenuBuilder owner, ActionMenuItem addDatabaseItem, Menu cascade, ActionMenuItem sqlConnectionsItem) {
		this.owner = owner;
		this.addDatabaseItem = addDatabaseItem;
		this.cascade = cascade;
		this.sqlConnectionsItem = sqlConnectionsItem;
	}

	@Override
	public void menuShown(MenuEvent event) {
		ConnectionSelection tree = owner.appWindow.getConnectionSelection();
		// Every item below stays disabled unless the builder reports a connection and the tree
		// exists and has an active one; the null check on tree must come before its use.
		boolean connected = owner.isConnected() && tree != null && tree.hasActiveConnection();
		// A fresh state is used when not connected, so the flag reads below always have an object
		// to read.
		IndexMenuState state = connected ? tree.menuStateForFocus() : new IndexMenuState();
		Object[] selected = connected ? tree.getSelectedData() : null;
		// The server items need a selected node of an open connection; updateServerItems reads
		// the first selected node without checking it.
		boolean serverSelected = selected != null && selected.length > 0 && selected[0] instanceof TreeNode node
				&& node.getConnection() != null;

		// "Add Database..." needs a server (connection) node, whose state is the paste state.
		SwtUtils.setEnabled(addDatabaseItem, connected && selected != null && selected.length > 0
				&& selected[0] instanceof t3.utils.tree.Database && state.add);
		// Value search needs only a connection and the state flag, not a selected node.
		SwtUtils.setEnabled(owner.searchInItem, connected && state.valueSearch);
		if (serverSelected) {
			// Run only for a server node; the chart, status and build-info items below are enabled
			// by the same test.
			owner.updateServerItems(cascade, tree);
		}
		SwtUtils.setEnabled(owner.serverStatusChartsItem, serverSelected);
		SwtUtils.setEnabled(owner.serverStatusItem, serverSelected);
		SwtUtils.setEnabled(owner.serverBuildInfoItem, serverSelected);
	}
}
