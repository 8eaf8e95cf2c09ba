/*
 * Lists a node and everything below it in pre-order. It uses an explicit stack instead of
 * recursion, so a deep tree does not need a deep call stack.
 */
package dbdoc.utils.document;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Walks a document tree through {@link DocumentEventListener#getChildren()}.
 */
public class NodeTraverser {

	private final DocumentEventListener start;

	/**
	 * @param start the default start node
	 */
	public NodeTraverser(DocumentEventListener start) {
		this.start = start;
	}

	/**
	 * @return the nodes below and including the start node, parents before children
	 */
	public List<DocumentEventListener> preOrderTraversal() {
		return preOrderTraversal(start);
	}

	/**
	 * @param root the node to start at
	 * @return the nodes below and including root, parents before children, siblings in order
	 */
	public List<DocumentEventListener> preOrderTraversal(DocumentEventListener root) {
		List<DocumentEventListener> res = new ArrayList<>();
		// A null root gives an empty list.
		if (root == null) {
			return res;
		}
		Deque<DocumentEventListener> stack = new ArrayDeque<>();
		stack.push(root);
		while (!stack.isEmpty()) {
			DocumentEventListener node = stack.pop();
			res.add(node);
			List children = node.getChildren();
			// Children are pushed last to first so the first child is popped next: children a, b,
			// c are pushed c, b, a, and a comes out first.
			for (int i = children.size() - 1; i >= 0; i--) {
				stack.push((DocumentEventListener) children.get(i));
			}
		}
		return res;
	}
}
