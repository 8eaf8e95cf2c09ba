package t3.utils.tree;

/**
 * A node that hangs below one collection and acts on it, such as the collection's Indexes node:
 * pasting onto it pastes into that collection.
 */
public interface CollectionItemNode {

	/** The collection this node belongs to. */
	CollectionRef getCollection();
}
