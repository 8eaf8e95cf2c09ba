/*
 * Represents one collection in the tree and runs the server-side operations on it through the
 * driver handle from getMongoCollection: drop, clear, rename, copy and collStats. Operations that
 * change what the database holds clear the connection's cached data for the database and
 * invalidate the parent node, so the list is read again. The index group is created with the
 * collection, and the indexesLoaded flag it shares with IndexGroup decides whether an index count
 * is shown. IndexGroup.clear sets the flag and invalidate resets it. The static copy routine is
 * also used when a whole database is renamed.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

/**
 * A collection in the connection tree, under the Collections or System collections node of its
 * database. It holds the collection's index group and knows whether it is a view, a time-series
 * collection or one half of a GridFS bucket.
 */
public class CollectionRef extends NamedEntity {

	/** The collection type as listCollections reports it: "collection", "view" or "timeseries". */
	private final String type;
	private final IndexGroup indexGroup;
	private TreeNode optionalChild;
	/**
	 * Volatile so that a value written on one thread is seen by readers on other threads without
	 * locking.
	 */
	private volatile boolean indexesLoaded;

	/** Documents per insert when a collection is copied. */
	static final int COPY_BATCH = 1000;

	public CollectionRef(TreeNode parent, String name, String type) {
		super(parent, name);
		// A null type counts as a plain collection, so isView and isTimeSeries are then false.
		this.type = type == null ? "collection" : type;
		this.indexGroup = new IndexGroup(this);
	}

	public CollectionRef(TreeNode parent, String name) {
		this(parent, name, "collection");
	}

	/** The collection name, as opposed to the names of items below it. */
	public String getCollectionName() {
		return name;
	}

	public IndexGroup getIndexGroup() {
		return indexGroup;
	}

	/** A second child shown beside the index group, if one was set. */
	public Optional<TreeNode> getOptionalChild() {
		return Optional.ofNullable(optionalChild);
	}

	public void setOptionalChild(TreeNode child) {
		this.optionalChild = child;
	}

	public boolean isIndexesLoaded() {
		return indexesLoaded;
	}

	void setIndexesLoaded(boolean loaded) {
		this.indexesLoaded = loaded;
	}

	/**
	 * Only resets the index flag, so the label provider stops showing an index count until
	 * IndexGroup.clear sets the flag again.
	 */
	@Override
	public void invalidate() {
		indexesLoaded = false;
	}

	public String getType() {
		return type;
	}

	public boolean isTimeSeries() {
		return "timeseries".equals(type);
	}

	public boolean isView() {
		return "view".equals(type);
	}

	/** Whether the collection lives in the system namespace, e.g. {@code system.profile}. */
	public boolean isSystemCollection() {
		return name.startsWith("system.");
	}

	/** Whether this is the files or chunks collection of a GridFS bucket. */
	public boolean isGridFsCollection() {
		// Goes by the suffix alone, so any collection whose name ends in .files or .chunks counts.
		return name.endsWith(".files") || name.endsWith(".chunks");
	}

	/** Same as {@link #isGridFsCollection()}: the collection belongs to a GridFS bucket. */
	public boolean isGridFsBucket() {
		return isGridFsCollection();
	}

	/** Whether a validator can be set on the collection (not on views or system collections). */
	public boolean supportsValidator() {
		return !isView() && !isSystemCollection();
	}

	/** The bucket name for a GridFS collection ({@code fs} for {@code fs.files}), else null. */
	public String getBucketName() {
		if (!isGridFsCollection()) {
			return null;
		}
		// Cuts at the last dot, so "fs.files" gives "fs" and "a.b.chunks" gives "a.b".
		return name.substring(0, name.lastIndexOf('.'));
	}

	/** Whether the database holds no documents for this collection as far as the tree knows. */
	public boolean isDataless() {
		return isView();
	}

	/** The namespace {@code db.collection}. */
	public String getNamespace() {
		return getDatabaseName() + "." + name;
	}

	/** The name, styled, for labels such as "orders -> Copy_of_orders". */
	public StyledString getStyledName() {
		// With alias "main", a collection named "orders" reads "orders (main)", with the alias in
		// decoration style; with no alias only the name is shown.
		StyledString s = new StyledString(name);
		String alias = getAlias();
		if (alias != null) {
			s.append(" (" + alias + ")", StyledString.DECORATIONS_STYLER);
		}
		return s;
	}

	@Override
	public boolean isReadOnly() {
		// A view is always read-only, whatever the inherited rule says.
		return isView() || super.isReadOnly();
	}

	/** The driver's handle on this collection. */
	public MongoCollection<Document> getMongoCollection() {
		return getConnection().getClient().getDatabase(getDatabaseName()).getCollection(name);
	}

	/** Drops the collection on the server and re-reads the list it was shown in. */
	public void drop() {
		// The server call comes first; if it throws, neither the connection cache nor the parent
		// list is cleared.
		getMongoCollection().drop();
		getConnection().invalidate(getDatabaseName());
		parent.invalidate();
	}

	/** Removes every document, keeping the collection and its indexes. Returns the number removed. */
	public long clear() {
		return getMongoCollection().deleteMany(new Document()).getDeletedCount();
	}

	/**
	 * Renames the collection within its database ({@code renameCollection}) and re-reads the list
	 * it was shown in.
	 */
	public void rename(String newName) {
		getMongoCollection().renameCollection(new MongoNamespace(getDatabaseName(), newName));
		getConnection().invalidate(getDatabaseName());
		parent.invalidate();
	}

	/**
	 * Copies this collection's documents, and with {@code withIndexes} its secondary indexes, into
	 * {@code targetName} in another database, which may be on another connection. Documents are
	 * added to an existing target. The target database's collections are read again. Returns the
	 * number of documents copied.
	 */
	public long copyTo(DatabaseRef target, String targetName, boolean withIndexes) {
		// The target's connection and collection list are cleared, not this collection's, because
		// only the target database changed.
		long n = copy(getMongoCollection(), target.getMongoDatabase(), targetName, withIndexes);
		target.getConnection().invalidate(target.getName());
		target.getCollectionsNode().invalidate();
		return n;
	}

	/**
	 * Copies the documents of {@code source} in batches of {@value #COPY_BATCH}, and with
	 * {@code withIndexes} its indexes other than {@code _id_}, into collection {@code targetName}
	 * of database {@code to}, creating it when missing. Returns the number of documents copied.
	 */
	static long copy(MongoCollection<Document> source, MongoDatabase to, String targetName, boolean withIndexes) {
		// Creates the target only when it is not listed, so copying into an existing collection
		// appends to it instead of failing.
		List<String> existing = new ArrayList<>();
		to.listCollectionNames().into(existing);
		if (!existing.contains(targetName)) {
			to.createCollection(targetName);
		}
		MongoCollection<Document> dest = to.getCollection(targetName);
		long count = 0;
		// For 2500 source documents the loop inserts two full batches of 1000, and the tail below
		// inserts the last 500, giving a count of 2500.
		List<Document> batch = new ArrayList<>(COPY_BATCH);
		for (Document doc : source.find()) {
			batch.add(doc);
			if (batch.size() == COPY_BATCH) {
				dest.insertMany(batch);
				count += batch.size();
				batch.clear();
			}
		}
		// Sends the last partial batch; with an empty source no insert is made and the count stays
		// 0.
		if (!batch.isEmpty()) {
			dest.insertMany(batch);
			count += batch.size();
		}
		if (withIndexes) {
			List<Document> specs = new ArrayList<>();
			for (Document index : source.listIndexes()) {
				// The target gets its own _id_ index, so that one is skipped.
				if (!"_id_".equals(index.getString("name"))) {
					// The version field and the ns field, which names the source namespace, are
					// removed so that the spec describes only the key, name and options for the
					// target.
					index.remove("v");
					index.remove("ns");
					specs.add(index);
				}
			}
			if (!specs.isEmpty()) {
				// All remaining indexes go in one createIndexes command, which is sent only when
				// there is at least one.
				to.runCommand(new Document("createIndexes", targetName).append("indexes", specs));
			}
		}
		return count;
	}

	/** The server's {@code collStats} for this collection. */
	public Document getStats() {
		return getConnection().getClient().getDatabase(getDatabaseName()).runCommand(new Document("collStats", name));
	}
}
