/*
 * Pairs a NodeLabelProvider with a ConnectionLabelProvider built on this view, so that node
 * labels, position strings and colours all come from the same provider.
 */
package t3.utils.tree;

import org.eclipse.swt.graphics.Color;

/**
 * A connection tree as seen by other parts: the label provider naming each node, and the
 * position labels ({@code db.collection@connection}) and colours built from it.
 */
public class ConnectionTreeView {

	final NodeLabelProvider labelProvider;
	private final ConnectionLabelProvider positionLabels;

	public ConnectionTreeView() {
		this(new NodeLabelProvider());
	}

	public ConnectionTreeView(NodeLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		// The label provider is assigned first, so the field is already set when this view is
		// handed to ConnectionLabelProvider.
		this.positionLabels = new ConnectionLabelProvider(this);
	}

	public NodeLabelProvider getLabelProvider() {
		return labelProvider;
	}

	/** Where a node sits, e.g. {@code shop.orders@local} or {@code Connection 'local'}. */
	public String getPositionLabel(TreeNode node) {
		return positionLabels.buildNodeLabel(node);
	}

	/** The node's colour when connection colouring is available, else null. */
	public Color getNodeColor(TreeNode node) {
		return positionLabels.getNodeColor(node);
	}
}
