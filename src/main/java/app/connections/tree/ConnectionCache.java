package app.connections.tree;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The model behind a tree of resources: its content, and the expanded state of its folders.
 */
public interface ConnectionCache extends ITreeContentProvider {

	/** The folder nodes of the tree. */
	Collection<?> getFolders();

	void expand(Object node);

	void collapse(Object node);

	/** Expands the selected node and everything under it. */
	void expandRecursively();

	/** Collapses the selected node and everything under it. */
	void collapseRecursively();

	void expandAll();

	void collapseAll();

	/** Reads the resources again and refreshes the tree. */
	void refresh();

	/** Completes once the tree has been filled for the first time. */
	CompletableFuture<Void> whenLoaded();
}
