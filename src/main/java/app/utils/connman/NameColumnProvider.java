/*
 * Label provider for the Name column that asks the owner's row styler for each element's
 * decoration and background. A String decoration extends the text, an Image decoration replaces
 * the icon, and the node's own colour is only a suggestion.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.connections.tree.ConnectionNodeBase;
import app.connections.tree.ShareItemHolder;
import app.connections.tree.TreeNode;
import t3.utils.gui.icons.IconFactory;

/**
 * The Name column: the node's icon and name (folders too), its own colour as background unless a
 * colour rule of the owner says otherwise, and the connection's details as tooltip.
 */
class NameColumnProvider extends ConnectionTextLabelProvider {

	NameColumnProvider(ConnectionTree owner) {
		super(owner, node -> ((TreeNode) node).getName());
	}

	@Override
	public String getText(Object element) {
		// Elements that are not tree nodes get empty text.
		if (!(element instanceof TreeNode)) {
			return "";
		}
		String name = ((TreeNode) element).getName();
		Object decoration = treeViewer.rowStyler.decoration(element);
		// A String decoration follows the name after a space, e.g. "prod" and "(shared)" give
		// "prod (shared)". An Image decoration leaves the text alone.
		return decoration instanceof String ? name + " " + decoration : name;
	}

	@Override
	public Image getImage(Object element) {
		Object decoration = treeViewer.rowStyler.decoration(element);
		// An Image decoration replaces the node's own icon.
		if (decoration instanceof Image) {
			return (Image) decoration;
		}
		return element instanceof TreeNode && ((TreeNode) element).getIcon() != null
				? IconFactory.getImage(((TreeNode) element).getIcon()) : null;
	}

	@Override
	public Color getBackground(Object element) {
		// Only share holders offer their appearance colour, and the row styler makes the final
		// choice.
		Color own = element instanceof ShareItemHolder ? ((ShareItemHolder) element).getAppearance().getColor() : null;
		return treeViewer.rowStyler.background(element, own);
	}

	@Override
	public String getToolTipText(Object element) {
		// Placeholders and non-connection rows show no tooltip.
		return element instanceof ConnectionNodeBase && !((ConnectionNodeBase) element).isPlaceholder()
				? ((ConnectionNodeBase) element).getInfo().getTooltip() : null;
	}
}
