/*
 * Gives a collection a History child with a fixed label; its parent and collection are both the
 * collection it was built for.
 */
package t3.utils.tree;

/**
 * The node of a collection that stands for the collection's history (the record of changes made
 * to its documents); opening it opens the history.
 */
public class HistoryNode extends TreeNode implements CollectionItemNode {

	private final CollectionRef collection;

	public HistoryNode(CollectionRef collection) {
		this.collection = collection;
	}

	@Override
	public TreeNode getParent() {
		return collection;
	}

	@Override
	public String getName() {
		return "History";
	}

	@Override
	public CollectionRef getCollection() {
		return collection;
	}
}
