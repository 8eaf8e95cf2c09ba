/*
 * Feeds the JFace tree viewer. The input array gives the top nodes, and a rule wrapper stands in
 * for its root group, so the root itself is never shown as a row. getParent maps back the same
 * way: a top-level field's parent is the wrapper, not the hidden root, which keeps getChildren and
 * getParent consistent for the viewer.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** The rule tree's content: the rules (one node) above their fields, groups above their sub-fields. */
class MaskingContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		return input instanceof Object[] ? (Object[]) input : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof MaskingRuleWrapper) {
			return ((MaskingRuleWrapper) parent).getRoot().getChildren().toArray();
		} else if (parent instanceof MaskingGroup) {
			return ((MaskingGroup) parent).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (!(element instanceof MaskingElement) || ((MaskingElement) element).getParent() == null) {
			return null;
		}
		MaskingGroup parent = ((MaskingElement) element).getParent();
		return parent.isRoot() ? parent.wrapper : parent;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Builds the child array only to count it; anything that is neither a wrapper nor a group
		// has no children.
		return getChildren(element).length > 0;
	}
}
