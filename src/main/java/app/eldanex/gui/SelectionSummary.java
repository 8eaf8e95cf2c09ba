/*
 * Tallies a selection split into lists by kind and answers questions about it. allItems can be
 * scanned by element type, while the other lists are only checked for emptiness or size. toString
 * turns the selection into one short label, chosen by a fixed precedence.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.utils.DateFormatter;

public class SelectionSummary {
	
	/**
	 * The selection is empty only when all six lists are empty.
	 */
	boolean isEmpty() {
		return allItems.isEmpty() &&
			   collections.isEmpty() &&
			   buckets.isEmpty() &&
			   views.isEmpty() &&
			   systemCollections.isEmpty() &&
			   indexes.isEmpty();
	}
	
	boolean hasAllItems() {
		return !allItems.isEmpty();
	}
	
	boolean hasCollections() {
		return !collections.isEmpty();
	}
	
	boolean hasBuckets() {
		return !buckets.isEmpty();
	}
	
	boolean hasViews() {
		return !views.isEmpty();
	}
	
	boolean hasSystemCollections() {
		return !systemCollections.isEmpty();
	}
	
	boolean hasIndexes() {
		return !indexes.isEmpty();
	}

	/** Whether copied databases are held (they are kept in allItems). */
	boolean hasDatabases() {
		return holds(t3.utils.tree.DatabaseRef.class);
	}

	boolean hasUsers() {
		for (Object item : allItems) {
			// a view node is a kind of user node in the tree model, but not a user
			if (item instanceof t3.utils.tree.UserNode && !(item instanceof t3.utils.tree.ViewNode)) {
				return true;
			}
		}
		return false;
	}

	boolean hasFunctions() {
		return holds(t3.utils.tree.FunctionNode.class);
	}

	boolean hasRoles() {
		return holds(t3.utils.tree.RoleNode.class);
	}

	/**
	 * Stops at the first element that is an instance of the given class; an empty list gives
	 * false.
	 */
	private boolean holds(Class<?> kind) {
		for (Object item : allItems) {
			if (kind.isInstance(item)) {
				return true;
			}
		}
		return false;
	}

	public void clearAllItems() {
		allItems.clear();
	}

	@Override
	public String toString() {
		
		// The first non-empty group wins, in this order: all items, collections, buckets, views,
		// system collections, indexes. For example, one bucket and two views give the bucket
		// label. pluralize receives true when the count is exactly one, and an entirely empty
		// selection gives "".
		if (hasAllItems()) {
			return "Collections/Views/Buckets";
		} else if (hasCollections()) {
			return DateFormatter.pluralize("Collection", collections.size() == 1);
		} else if (hasBuckets()) {
			return DateFormatter.pluralize("Bucket", buckets.size() == 1); 
		} else if (hasViews()) {
			return DateFormatter.pluralize("View", views.size() == 1); 
		} else if (hasSystemCollections()) {
			return DateFormatter.pluralize("System Collection", 
					              systemCollections.size() == 1); 
		} else if (hasIndexes()) {
			// Indexes are named here without pluralize: one index gives "Index", and two or more
			// give "Indexes".
			return indexes.size() == 1 ? "Index" : "Indexes"; 
		}
		
		return "";
	}

	/**
	 * Returns the field's own list, so callers see later changes and can modify it.
	 */
	public List<t3.utils.tree.IndexRef> getIndexes() {
		return indexes;
	}

	/////////////////////////////////////////////////////////////////////////
	
	boolean dirty = false;
	
	LinkedList<t3.utils.tree.DatabaseRef> allItems = new LinkedList<>();

	/** Same list as {@link #allItems}. */
	final LinkedList<t3.utils.tree.DatabaseRef> items = allItems;
	
	List<t3.utils.tree.CollectionRef> collections = new ArrayList<>();
	List indexes = new ArrayList();
	List buckets = new ArrayList();
	List views = new ArrayList();
	List systemCollections = new ArrayList();
}
