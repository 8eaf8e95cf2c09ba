/*
 * Base for database group nodes whose children come from the server: subclasses supply fetch, and
 * this class holds the result, the loaded flag and the busy flag. invalidate calls fetch on the
 * caller's thread and swaps in an unmodifiable copy; loadChildren runs invalidate on a NamedThread
 * guarded by an atomic flag, then calls back. Connection and database lookups are delegated to the
 * owning DatabaseRef.
 */
package t3.utils.tree.nodes;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.tree.Database;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.TreeNode;

/**
 * A group node under a database (Collections, System, Views, GridFS Buckets, Functions, Users,
 * Roles) whose children are read from the server. {@link #invalidate()} reads them again at
 * once; {@link #loadChildren(Consumer)} does so on a background thread and then reports the node
 * to the given callback.
 *
 * @param <T> the kind of child
 */
public abstract class LoadableNode<T extends TreeNode> extends TreeNode {

	protected final DatabaseRef owner;
	private final String label;
	/**
	 * Volatile so a list set on the loading thread is seen by the UI thread; it starts as an empty
	 * immutable list and is never null.
	 */
	private volatile List<T> children = List.of();
	private volatile boolean loaded;
	private final AtomicBoolean loading = new AtomicBoolean();

	protected LoadableNode(DatabaseRef owner, String label) {
		this.owner = owner;
		this.label = label;
	}

	/** Reads the children from the database; runs on whatever thread asks for a reload. */
	protected abstract List<T> fetch(MongoDatabase database);

	@Override
	public TreeNode getParent() {
		return owner;
	}

	@Override
	public String getName() {
		return label;
	}

	@Override
	public Connection2 getConnection() {
		return owner.getConnection();
	}

	@Override
	public String getDatabaseName() {
		return owner.getName();
	}

	@Override
	public Database getDatabase() {
		return owner.getDatabase();
	}

	/** The database this group belongs to. */
	public DatabaseRef getOwnerDatabaseRef() {
		return owner;
	}

	/** Same as {@link #getOwnerDatabaseRef()}. */
	public DatabaseRef getOwningDatabase() {
		return owner;
	}

	public List<T> getChildren() {
		return children;
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public boolean isBusy() {
		return loading.get();
	}

	/** Reads the children again from the server, at once. A failure leaves the node empty. */
	@Override
	public void invalidate() {
		List<T> fresh;
		try {
			// List.copyOf makes the stored list unmodifiable and independent of the subclass's
			// ArrayList; a null list or null element throws here, and the catch turns that into an
			// empty result.
			fresh = List.copyOf(fetch(getConnection().getClient().getDatabase(getDatabaseName())));
		} catch (RuntimeException e) {
			Logger.warn("Could not list " + label + " of database " + getDatabaseName() + ": " + e.getMessage());
			fresh = List.of();
		}
		children = fresh;
		// loaded is written after the list, so a reader that sees loaded true also sees the new
		// list; a failed read still counts as loaded.
		loaded = true;
	}

	/**
	 * Reads the children on a background thread, then hands this node to {@code onLoaded}. A load
	 * already under way is not started twice.
	 */
	public void loadChildren(Consumer<Object> onLoaded) {
		// compareAndSet lets only one caller start a thread; a second call made while loading
		// returns without its callback ever being run.
		if (!loading.compareAndSet(false, true)) {
			return;
		}
		new NamedThread(() -> {
			try {
				invalidate();
			} finally {
				loading.set(false);
			}
			// The callback runs on the background thread after the busy flag is cleared, so a
			// listener has to switch to the UI thread itself before touching widgets.
			onLoaded.accept(this);
		}, "load " + label + " of " + getDatabaseName()).start();
	}

	/** The items read so far (same list as {@link #getChildren()}). */
	public List<T> getItems() {
		return children;
	}

	/** How many items were read. */
	public int getChildCount() {
		return children.size();
	}

	/** Whether the items can be copied: they are read and the node is not busy loading. */
	public boolean canCopy() {
		return loaded && !isBusy();
	}

	/** Forgets the children; the next expansion reads them again. */
	public void clear() {
		children = List.of();
		loaded = false;
	}
}
