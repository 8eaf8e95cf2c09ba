/*
 * Extends InputDialog, prefilled with the node's alias or empty when it has none. Its validator
 * rejects null and whitespace-only input, so OK stays disabled until real text is entered. The
 * tree and node are kept for whoever handles the result.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.tree.TreeNode;

/**
 * Asks for the alias of a node of the connection tree, starting from its current alias. An alias
 * may not be blank; use Clear Alias to remove one.
 */
public class AliasDialog extends InputDialog {

	private final ConnectionSelection tree;
	private final TreeNode node;

	public AliasDialog(ConnectionSelection tree, Shell shell, String title, String message, TreeNode node) {
		super(shell, title, message, node.getAlias() == null ? "" : node.getAlias(),
				value -> value == null || value.trim().isEmpty() ? "Please enter an alias." : null);
		this.tree = tree;
		this.node = node;
	}

	/** The tree the node belongs to. */
	public ConnectionSelection getTree() {
		return tree;
	}

	/** The node the alias is for. */
	public TreeNode getNode() {
		return node;
	}
}
