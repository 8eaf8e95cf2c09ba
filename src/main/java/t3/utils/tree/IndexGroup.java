/*
 * Holds a collection's index entries in a thread-safe list and shares the loaded flag with its
 * collection. Clear empties the list and marks the indexes loaded, while invalidate goes to the
 * collection, which marks them not loaded. The label provider shows the entry count only while the
 * flag is set.
 */
package t3.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.connman.Connection2;

/**
 * The "Indexes" node under a collection. Its entries are {@link IndexEntryNode}s, which add
 * themselves when they are created; {@link #clear()} empties the group before a reload.
 */
public class IndexGroup extends TreeNode implements CollectionItemNode {

	private final CollectionRef collection;
	/**
	 * CopyOnWriteArrayList lets the tree read the entries while a reload adds new ones.
	 */
	private final List<IndexEntryNode> entries = new CopyOnWriteArrayList<>();

	public IndexGroup(CollectionRef collection) {
		this.collection = collection;
	}

	@Override
	public TreeNode getParent() {
		return collection;
	}

	@Override
	public String getName() {
		return "Indexes";
	}

	public CollectionRef getCollection() {
		return collection;
	}

	public DatabaseRef getDatabaseRef() {
		return collection.getDatabaseRef();
	}

	public List<IndexEntryNode> getEntries() {
		return entries;
	}

	public int getEntryCount() {
		return entries.size();
	}

	/** The key under which the connection caches this collection's index names. */
	public String getIndexFilter() {
		// Uses the same key the connection caches index names under, so a lookup with it finds
		// this collection's entry.
		return Connection2.indexCacheKey(collection.getDatabaseName(), collection.getName());
	}

	@Override
	public Connection2 getConnection() {
		return collection.getConnection();
	}

	/** Removes all entries; the indexes count as loaded from here on, as new entries follow. */
	public void clear() {
		entries.clear();
		// The flag is set before the new entries arrive, so the label count can briefly show zero
		// or a partial count during a reload.
		collection.setIndexesLoaded(true);
	}

	void add(IndexEntryNode entry) {
		entries.add(entry);
	}

	@Override
	public void invalidate() {
		// Delegates to the collection, so invalidating the group and invalidating the collection
		// have the same effect.
		collection.invalidate();
	}
}
