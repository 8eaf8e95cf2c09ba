/*
 * Supplies the connection tree's labels, icons and colours to JFace viewers. The styled text is
 * built first, and the plain text is taken from it, so both always match. Icons come from a chain
 * of type checks in which the first match wins. Foreground colour comes from the node only when
 * connection colouring is enabled; background is never set.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.nodes.BucketNode;
import t3.utils.tree.nodes.LoadableNode;

/**
 * Labels of the connection tree: the node's name (its alias first when one is set, the name
 * greyed after it), the number of children of a loaded group node, an icon per kind of node, and
 * the node's colour when connection colouring is available.
 */
public class NodeLabelProvider extends LabelProvider implements IStyledLabelProvider, IColorProvider {

	@Override
	public StyledString getStyledText(Object element) {
		if (!(element instanceof TreeNode)) {
			// Non-tree elements fall back to their string form, so the provider never throws on a
			// foreign element.
			return new StyledString(String.valueOf(element));
		}
		TreeNode node = (TreeNode) element;
		// String.valueOf turns a null name into "null" rather than failing.
		String name = String.valueOf(node.getName());
		String alias = node.getAlias();
		// With alias "Main" and name "orders" the label reads "Main orders", with "orders" greyed.
		StyledString s = alias == null ? new StyledString(name)
				: new StyledString(alias).append(" " + name, StyledString.QUALIFIER_STYLER);
		// A loaded group node with 12 children gets " (12)" in counter style; an unloaded one
		// shows no count, so an empty list is not confused with one still loading.
		if (node instanceof LoadableNode && ((LoadableNode<?>) node).isLoaded()) {
			s.append(" (" + ((LoadableNode<?>) node).getChildren().size() + ")", StyledString.COUNTER_STYLER);
		} else if (node instanceof IndexGroup && ((IndexGroup) node).getCollection().isIndexesLoaded()) {
			s.append(" (" + ((IndexGroup) node).getEntryCount() + ")", StyledString.COUNTER_STYLER);
		}
		return s;
	}

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	@Override
	public Image getImage(Object element) {
		IconName icon = iconFor(element);
		return icon == null ? null : IconFactory.getImage(icon);
	}

	/** The icon for a kind of node, or null for none. */
	static IconName iconFor(Object element) {
		// The checks run in order and the first match wins, so a class that matches two of them
		// gets the earlier icon.
		if (element instanceof Database) {
			return IconName.Server;
		} else if (element instanceof DatabaseRef) {
			return IconName.Database;
		} else if (element instanceof ViewNode) {
			return IconName.ViewDetails;
		} else if (element instanceof CollectionRef) {
			return IconName.Collection;
		} else if (element instanceof RoleNode) {
			return IconName.Role;
		} else if (element instanceof UserNode) {
			return IconName.GlobalToolBarUsers;
		} else if (element instanceof BucketNode) {
			return IconName.Layered;
		} else if (element instanceof IndexEntryNode) {
			return IconName.Table;
		} else if (element instanceof BaseTab) {
			return IconName.History;
		} else if (element instanceof LoadableNode || element instanceof IndexGroup || element instanceof FolderNode
				|| element instanceof ConnectionNode) {
			// Group and container nodes all share the folder icon.
			return IconName.OpenConnectionsTreeFolder;
		}
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		// Null means the viewer's default colour, both when colouring is disabled and for elements
		// that are not tree nodes.
		if (element instanceof TreeNode && FeatureFlags2.hasFeature(Feature.CONNECTION_COLORING)) {
			return ((TreeNode) element).getColor();
		}
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}
}
