/*
 * Keeps the tree node the context menu was built for, so the click works on that node even if the
 * selection has moved.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.TreeNode;

/**
 * Context-menu "Add Alias" / "Edit Alias": edits the alias of the node the menu was built for.
 */
class EditAliasListener extends SelectionAdapter {
	final ConnectionSelection owner;
	final TreeNode node;

	EditAliasListener(ConnectionSelection owner, TreeNode node) {
		this.owner = owner;
		this.node = node;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// True when the node already has an alias, so the owner edits it; false for a node without
		// one, so one is added.
		owner.editAlias(node.getAlias() != null);
	}
}
