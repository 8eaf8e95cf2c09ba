/*
 * Decides which proxy tree nodes stay visible: a node passes when it, any ancestor or any
 * descendant appears in the owner's matchedNodes or has its key in matchedKeys.
 */
package t3.utils.gui.proxy;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.gui.dialogs.settings.model.ProxyNode;

class ProxyTreeFilter extends ViewerFilter {
	/**
	 * Outer instance reference.
	 */
	final EditTaskListener owner;

	/**
	 * Create new instance with the provided owner.
	 *
	 * @param owner Owner
	 */
	ProxyTreeFilter(EditTaskListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Any element that is not a ProxyNode is hidden.
		if (!(element instanceof ProxyNode)) {
			return false;
		}

		ProxyNode node = (ProxyNode) element;
		if (owner.matchedNodes.contains(node)) {
			return true;
		}

		if (owner.matchedKeys.contains(node.getKey())) {
			return true;
		}

		// Walking upward keeps every child of a matched node visible.
		if (node.hasParent()) {
			ProxyNode ancestor = node.getParent();
			while (ancestor != null) {
				if (owner.matchedNodes.contains(ancestor)) {
					return true;
				}

				if (owner.matchedKeys.contains(ancestor.getKey())) {
					return true;
				}

				ancestor = ancestor.getParent();
			}
		}

		// now look through the descendants
		if (node.hasChildren()) {
			// Searches all descendants with an explicit stack, so deep trees need no recursion.
			// The node is kept if any nested node matches, which keeps the path down to a match
			// visible.
			Deque<ProxyNode> stack = new ArrayDeque<>(node.getChildren());
			boolean result = false;

			while (!stack.isEmpty()) {
				ProxyNode head = stack.pop();
				if (owner.matchedNodes.contains(head)) {
					result = true;
					break;
				}

				if (owner.matchedKeys.contains(head.getKey())) {
					result = true;
					break;
				}

				if (head.hasChildren()) {
					stack.addAll(head.getChildren());
				}
			}

			return result;
		}

		return false;
	}
}
