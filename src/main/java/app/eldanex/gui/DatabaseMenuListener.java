/*
 * Rebuilds the Database menu's state on every opening. It reads the tree's selection, takes one
 * menu state for the server node (only when the first selected node is a Database) and one for the
 * databases owning the selected nodes, then copies their flags into a fresh IndexMenuState under
 * the names the builder's update methods read. The builder applies those states to each item
 * group; accelerators of disabled copy and paste items are cleared only when the copy feature is
 * on.
 */
package app.eldanex.gui;

import java.util.Arrays;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.ActionMenuItem;
import t3.utils.swt.SwtUtils;
import t3.utils.tree.Database;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.TreeNode;

/**
 * Updates the Database menu each time it opens: which items are enabled and how they are
 * labelled follows the databases (or server) selected in the connection tree.
 */
class DatabaseMenuListener extends MenuAdapter {
	final DatabaseMenuBuilder owner;
	final ActionMenuItem addDatabaseItem;
	final CopyPasteMenuItems copyPasteItems;
	final ActionMenuItem dropItem;
	final AddMenuItems addItems;
	final UserMenuItems userItems;
	final MenuItem storedFunctionsItem;
	final StatisticsMenuItems statisticsItems;
	final MenuItem currentOperationsItem;

	DatabaseMenuListener(DatabaseMenuBuilder owner, ActionMenuItem addDatabaseItem, CopyPasteMenuItems copyPasteItems,
			ActionMenuItem dropItem, AddMenuItems addItems, UserMenuItems userItems, MenuItem storedFunctionsItem,
			StatisticsMenuItems statisticsItems, MenuItem currentOperationsItem) {
		this.owner = owner;
		this.addDatabaseItem = addDatabaseItem;
		this.copyPasteItems = copyPasteItems;
		this.dropItem = dropItem;
		this.addItems = addItems;
		this.userItems = userItems;
		this.storedFunctionsItem = storedFunctionsItem;
		this.statisticsItems = statisticsItems;
		this.currentOperationsItem = currentOperationsItem;
	}

	@Override
	public void menuShown(MenuEvent event) {
		ConnectionSelection tree = owner.appWindow.getConnectionTree();
		// The supplier must yield Boolean.TRUE; false or null means not connected, which leaves
		// selected null and both states empty.
		boolean connected = Boolean.TRUE.equals(owner.selectionSupplier.get()) && tree != null && tree.hasActiveConnection();
		Object[] selected = connected ? tree.getSelectedData() : null;
		// Only the first selected node decides whether the server counts as selected.
		boolean serverSelected = selected != null && selected.length > 0 && selected[0] instanceof Database;
		// The server node's state (add database, paste databases), and the selected databases' state.
		IndexMenuState server = serverSelected ? tree.menuStateForFocus() : new IndexMenuState();
		IndexMenuState databases = connected ? tree.menuStateForCollections(owningDatabases(selected)) : new IndexMenuState();

		IndexMenuState state = new IndexMenuState();
		state.multipleDatabases = databases.multiple;
		state.canDropDatabase = databases.drop;
		state.canCopyDatabase = databases.copyDatabase;
		state.canCopyAllCollections = databases.copy;
		state.canPasteCollection = databases.paste;
		state.canExportCollections = databases.exportData;
		state.canImportCollections = databases.importData;
		state.canAddCollection = databases.addCollection;
		state.canAddView = databases.addView;
		state.canManageUsers = databases.manageUsers;
		state.canManageRoles = databases.manageRoles;
		state.canEditFunctions = databases.storedFunctions;
		state.canShowDatabaseStatistics = databases.dbStatistics;
		state.canProfileQueries = databases.queryProfiler;
		state.canShowCollectionStatistics = databases.statistics;
		// Current operations is enabled when either the databases' state or the server's state
		// allows it.
		state.canUseTreeSelection = databases.currentOperations || server.currentOperations;
		// Paste database comes from the server state alone, in its own object passed beside the
		// main state.
		IndexMenuState pasteState = new IndexMenuState();
		pasteState.canPasteDatabase = server.pasteDatabases;

		// Needs the server selected; connected is implied, since serverSelected needs a non-null
		// selection.
		SwtUtils.setEnabled(addDatabaseItem, serverSelected && server.add);
		owner.updateCopyPasteItems(copyPasteItems, connected, state, pasteState);
		DatabaseMenuBuilder.updateDropItem(dropItem, state, connected);
		owner.updateAddItems(addItems, connected, state);
		owner.updateUsersItems(userItems, connected, state);
		SwtUtils.setEnabled(storedFunctionsItem, connected && state.canEditFunctions);
		owner.updateStatisticsItems(statisticsItems, connected, state);
		owner.updateMenuItemEnabled(currentOperationsItem, state);
		// The copy/paste items exist only with the copy feature (they are null without it).
		if (FeatureFlags2.isEnabled(Feature.COPY_CONNECTION_TREE_ITEMS)) {
			DatabaseMenuBuilder.clearDisabledAccelerators(copyPasteItems, dropItem);
		}
	}

	/** The selection with each node below a database (a collection, a folder...) read as that database, once. */
	static Object[] owningDatabases(Object[] selected) {
		// Walks each node's TreeNode parent chain up to a DatabaseRef and uses it in place of the
		// node; a node with none above stays as is. distinct then merges repeats, e.g. two
		// collections of database A and A itself give one entry A. Null gives an empty array.
		return selected == null ? new Object[0] : Arrays.stream(selected).map(node -> {
			for (Object n = node; n instanceof TreeNode t; n = t.getParent()) {
				if (n instanceof DatabaseRef) {
					return n;
				}
			}
			return node;
		}).distinct().toArray();
	}
}
