/*
 * Abstract tree model: subclasses supply the content, expansion and reload behaviour, while this
 * class keeps the top-level folder list and the listeners. The listener list is copy-on-write, so
 * listeners may be added or removed from any thread, even while notifyListeners runs, without
 * breaking the loop.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The model behind a tree of resources: its content, and the expanded state of its folders.
 * Listeners hear of a folder that loaded (the folder, or an error text) and, with two nulls, of
 * a full reload.
 */
public abstract class ConnectionCache implements ITreeContentProvider {

	/** The top-level folders of a resources tree. */
	public final List<FolderBase> folders = new ArrayList<>();

	private final List<BiConsumer<ConnectionNode, String>> listeners = new CopyOnWriteArrayList<>();

	/** The folder nodes of the tree. */
	public abstract Collection<?> getFolders();

	public abstract void expand(Object node);

	public abstract void collapse(Object node);

	/** Expands the selected node and everything under it. */
	public abstract void expandRecursively();

	/** Collapses the selected node and everything under it. */
	public abstract void collapseRecursively();

	public abstract void expandAll();

	public abstract void collapseAll();

	/** Reads the resources again and refreshes the tree. */
	public abstract void refresh();

	/** Completes once the tree has been filled for the first time. */
	public abstract CompletableFuture<Void> whenLoaded();

	public void addListener(BiConsumer<ConnectionNode, String> listener) {
		listeners.add(listener);
	}

	public void removeListener(BiConsumer<ConnectionNode, String> listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners; {@code (null, null)} after a full reload. */
	protected void notifyListeners(ConnectionNode node, String error) {
		// Listeners run on the caller's thread in the order they were added; an exception thrown
		// by one stops the rest.
		listeners.forEach(l -> l.accept(node, error));
	}
}
