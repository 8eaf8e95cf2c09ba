package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.mongodb.MongoCommandException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ClusterType;
import com.mongodb.connection.ServerDescription;

import app.utils.NamedThread;
import t3.utils.connman.model.AuthMethod;
import t3.utils.connman.model.ReplicaAuth;
import t3.utils.connman.model.ServerAuthMethod;
import t3.utils.connman.model.ShardedAuth;
import t3.utils.connman.version.ServerVersion;

/**
 * A live connection to a MongoDB deployment: the driver client made from a
 * {@link ConnectionInfo} (and the SSH tunnel it goes through, if any), the server version found
 * when it was opened, and caches of the database contents the connection tree shows. The
 * {@code load*} methods fill the caches in the background: they return the cached list at once
 * when there is one (and then do not call back), otherwise null, and call {@code done} with null
 * or the error when the load ends.
 */
public class Connection2 implements AutoCloseable, ConnectionHandle {

	private final ConnectionInfo info;
	private final MongoClient client;
	private final SshTunnel tunnel;
	private final ServerVersion version;
	private final AtomicBoolean open = new AtomicBoolean(true);
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
	private final ListeningExecutorService executor;

	private volatile List<String> databaseNames;
	private final Map<String, List<Document>> collectionInfos = new ConcurrentHashMap<>();
	private final Map<String, List<String>> indexNames = new ConcurrentHashMap<>();
	private StatsService statsService;
	private StatsCache statsCache;

	/**
	 * @param tunnel the SSH tunnel the client goes through (closed with the connection), or null
	 * @param version the server version, or null when unknown
	 */
	public Connection2(ConnectionInfo info, MongoClient client, SshTunnel tunnel, ServerVersion version) {
		this.info = Objects.requireNonNull(info);
		this.client = Objects.requireNonNull(client);
		this.tunnel = tunnel;
		this.version = version == null ? ServerVersion.of(0, 0) : version;
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new NamedThread(r, "Connection " + info.getName());
			t.setDaemon(true);
			return t;
		});
		this.executor = MoreExecutors.listeningDecorator(pool);
	}

	// ---------------------------------------------------------------- identity

	/** The id of the saved connection. */
	@Override
	public UUID getId() {
		return info.getId();
	}

	/** Same as {@link #getId()}. */
	public UUID getUuid() {
		return info.getId();
	}

	/** The key connections are told apart by (the id of the saved connection). */
	public UUID getKey() {
		return info.getId();
	}

	/** Whether this connection was opened without being saved in the connection manager. */
	public boolean isTemporary() {
		return ConnectionRegistry.getInstance().find(info.getId()) == null;
	}

	@Override
	public String getName() {
		return saved().getName();
	}

	/** Renames the saved connection this connection was opened from. */
	@Override
	public void setName(String name) {
		saved().setName(name);
	}

	/** The saved connection as the registry holds it now (an edit saves a copy), else the one opened. */
	private ConnectionInfo saved() {
		ConnectionInfo saved = ConnectionRegistry.getInstance().find(info.getId());
		return saved != null ? saved : info;
	}

	@Override
	public UUID getParentId() {
		return info.getFolderId();
	}

	/** The connection itself. */
	@Override
	public Connection2 getConnection() {
		return this;
	}

	public ConnectionInfo getConnectionInfo() {
		return info;
	}

	/** The colours the tabs of this connection's databases, collections and views are marked with, as last saved. */
	public ConnectionInfo.ColorSettings getColors() {
		return saved().getColorSettings();
	}

	/** The saved connection as the registry holds it now, as {@link #getName()} reads it. */
	@Override
	public ConnectionInfo getInfo() {
		return saved();
	}

	/** Same as {@link #getConnectionInfo()}. */
	public ConnectionInfo info() {
		return info;
	}

	/** Same as {@link #getConnectionInfo()}. */
	public ConnectionInfo getSettings() {
		return info;
	}

	/** The Connection Manager entry of the saved connection (its {@link ConnectionInfo}) as the registry holds it now. */
	public ConnectionHandle getHandle() {
		return saved();
	}

	public MongoClient getClient() {
		return client;
	}

	public MongoDatabase getMongoDatabase(String name) {
		return client.getDatabase(name);
	}

	/** The SSH tunnel the connection goes through, or null. */
	public SshTunnel getTunnel() {
		return tunnel;
	}

	/** The saved connection, which names and describes the server. */
	@Override
	public ConnectionInfo getServerInfo() {
		return info;
	}

	/** Same as {@link #getServerInfo()}. */
	public ConnectionInfo getDescriptor() {
		return info;
	}

	/** The connection string without the password. */
	public String getUri() {
		return info.getUri(false);
	}

	public String getToolTipText() {
		return info.getTooltip() + "\nServer version " + version.getVersionString();
	}

	@Override
	public String toString() {
		return info.getName();
	}

	// ---------------------------------------------------------------- state

	@Override
	public boolean isConnected() {
		return open.get();
	}

	/** Closes the client and the tunnel and tells the listeners; later calls do nothing. */
	@Override
	public void close() {
		if (!open.compareAndSet(true, false)) {
			return;
		}
		executor.shutdownNow();
		try {
			client.close();
		} catch (RuntimeException e) {
			Logger.warn(e, "Closing the client of " + info.getName() + " failed");
		}
		if (tunnel != null) {
			tunnel.close();
		}
		fireChanged();
	}

	@Override
	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	private void fireChanged() {
		for (ConnectionListener l : listeners) {
			try {
				l.connectionChanged(this);
			} catch (RuntimeException e) {
				Logger.error(e, "Connection listener failed");
			}
		}
	}

	/** Runs a task on the connection's background threads. */
	public ListenableFuture<?> executeAsync(Runnable task) {
		return executor.submit(task);
	}

	// ---------------------------------------------------------------- server

	public ServerVersion getVersion() {
		return version;
	}

	@Override
	public ServerVersion getServerVersion() {
		return version;
	}

	/** True when the server version is at least {@code required}. */
	public boolean supports(ServerVersion required) {
		return version.isAtLeast(required);
	}

	/** Same as {@link #supports(ServerVersion)}. */
	public boolean supportsVersion(ServerVersion required) {
		return supports(required);
	}

	/** Same as {@link #supports(ServerVersion)}. */
	public boolean isAtLeast(ServerVersion required) {
		return supports(required);
	}

	public ClusterDescription getClusterDescription() {
		return client.getClusterDescription();
	}

	public boolean isReplicaSet() {
		return client.getClusterDescription().getType() == ClusterType.REPLICA_SET;
	}

	public boolean isSharded() {
		return client.getClusterDescription().getType() == ClusterType.SHARDED;
	}

	/**
	 * The servers the driver knows, each with its role ({@link ReplicaAuth} for replica set
	 * members, {@link ShardedAuth} for routers, {@link ServerAuthMethod} otherwise); the
	 * configured hosts until it knows any.
	 */
	public List<AuthMethod> getServers() {
		List<AuthMethod> result = new ArrayList<>();
		for (ServerDescription d : client.getClusterDescription().getServerDescriptions()) {
			ServerAddress a = d.getAddress();
			String role = d.getType().name().replace("REPLICA_SET_", "").replace('_', ' ').toLowerCase();
			switch (d.getType()) {
				case REPLICA_SET_PRIMARY:
				case REPLICA_SET_SECONDARY:
				case REPLICA_SET_ARBITER:
				case REPLICA_SET_OTHER:
				case REPLICA_SET_GHOST:
					result.add(new ReplicaAuth(a.getHost(), a.getPort(), role, d.getSetName()));
					break;
				case SHARD_ROUTER:
					result.add(new ShardedAuth(a.getHost(), a.getPort()));
					break;
				default:
					result.add(new ServerAuthMethod(a.getHost(), a.getPort(), role));
					break;
			}
		}
		if (result.isEmpty()) {
			result.addAll(info.getEffectiveHosts());
		}
		return result;
	}

	/** The addresses of {@link #getServers()}. */
	public List<ServerAddress> getServerAddresses() {
		List<ServerAddress> result = new ArrayList<>();
		for (AuthMethod m : getServers()) {
			result.add(m.toServerAddress());
		}
		return result;
	}

	/** How the driver talks to the servers. */
	public com.mongodb.connection.ClusterConnectionMode getClusterConnectionMode() {
		return client.getClusterDescription().getConnectionMode();
	}

	/** Runs a command on a database. */
	public Document runCommand(String database, Document command) {
		return client.getDatabase(database).runCommand(command);
	}

	/**
	 * Runs a command on one server of the connection (a replica set member, a router), on a client
	 * of its own that talks to that server alone.
	 */
	public Document runCommand(AuthMethod server, String database, Document command) {
		com.mongodb.MongoClientSettings settings;
		try {
			settings = com.mongodb.MongoClientSettings.builder(MongoSettingsBuilder.build(info))
					.applyToClusterSettings(c -> c.applySettings(com.mongodb.connection.ClusterSettings.builder()
							.hosts(List.of(server.toServerAddress())).mode(com.mongodb.connection.ClusterConnectionMode.SINGLE)
							.serverSelectionTimeout(info.getServerSelectionTimeoutMs(), java.util.concurrent.TimeUnit.MILLISECONDS).build()))
					.build();
		} catch (ConnectionException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		try (MongoClient member = com.mongodb.client.MongoClients.create(settings)) {
			return member.getDatabase(database).runCommand(command);
		}
	}

	// ---------------------------------------------------------------- databases

	/**
	 * The database names. A user not allowed to list databases gets the auth and default
	 * databases instead.
	 */
	public List<String> getDatabaseNames() {
		try {
			List<String> names = client.listDatabaseNames().into(new ArrayList<>());
			databaseNames = names;
			return names;
		} catch (MongoCommandException e) {
			if (e.getErrorCode() != 13) {
				throw e;
			}
			List<String> names = new ArrayList<>();
			if (!info.getDefaultDatabase().isEmpty()) {
				names.add(info.getDefaultDatabase());
			}
			if (!names.contains(info.getAuthSource()) && !info.getAuthSource().startsWith("$")) {
				names.add(info.getAuthSource());
			}
			databaseNames = names;
			return names;
		}
	}

	/**
	 * The styled part of the label of an object of a kind of tab (view, bucket...): the outer name
	 * with the kind, such as "db (view)"; null without a connection.
	 */
	public static String styleKeyByType(Connection2 connection, String outerName, String innerName,
			app.eldanex.gui.TabKind kind) {
		String key = ConnectionHandle.pairStyleKey(connection == null ? null : connection.getHandle(), outerName, innerName);
		return key == null || kind == null ? key : key + " (" + kind.name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ') + ")";
	}

	/** The levels a label can be scoped to: the databases last loaded (empty before any load). */
	public List<String> getScopeLevels() {
		List<String> names = getCachedDatabaseNames();
		return names == null ? List.of() : names;
	}

	/** The database names last loaded, or null. */
	public List<String> getCachedDatabaseNames() {
		return databaseNames;
	}

	/** Loads the database names in the background; see the class comment. */
	public List<String> loadDatabaseNames(boolean refresh, Consumer<Throwable> done) {
		if (!refresh && databaseNames != null) {
			return databaseNames;
		}
		submit(this::getDatabaseNames, done);
		return null;
	}

	// ---------------------------------------------------------------- collections

	/**
	 * The {@code listCollections} entries of a database (name, type, options), read from the
	 * server and cached.
	 */
	public List<Document> listCollectionInfos(String database) {
		List<Document> docs = client.getDatabase(database).listCollections().into(new ArrayList<>());
		docs.sort((a, b) -> a.getString("name").compareToIgnoreCase(b.getString("name")));
		collectionInfos.put(database, docs);
		return docs;
	}

	/**
	 * The collection names of a database, read from the server.
	 *
	 * @param includeSystem whether {@code system.*} collections are included
	 * @param includeViews whether views are included
	 */
	public List<String> getCollectionNames(String database, boolean includeSystem, boolean includeViews) {
		return filter(listCollectionInfos(database), includeSystem, includeViews, false);
	}

	/** The names of the collections (not views) of a database, system ones when asked. */
	public List<String> listCollectionNames(String database, boolean includeSystem) {
		return getCollectionNames(database, includeSystem, false);
	}

	private static List<String> filter(List<Document> docs, boolean includeSystem, boolean includeViews, boolean onlySystem) {
		List<String> names = new ArrayList<>();
		for (Document d : docs) {
			String name = d.getString("name");
			boolean view = "view".equals(d.getString("type"));
			boolean system = name.startsWith("system.");
			if (onlySystem ? system : ((includeSystem || !system) && (includeViews || !view))) {
				names.add(name);
			}
		}
		return names;
	}

	/** The cached ordinary collection names of a database, or null when not loaded. */
	public List<String> getCachedCollectionNames(String database) {
		List<Document> docs = collectionInfos.get(database);
		return docs == null ? null : filter(docs, false, false, false);
	}

	/** The cached view names of a database, or null when not loaded. */
	public List<String> getCachedViewNames(String database) {
		List<Document> docs = collectionInfos.get(database);
		if (docs == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (Document d : docs) {
			if ("view".equals(d.getString("type"))) {
				names.add(d.getString("name"));
			}
		}
		return names;
	}

	/** The cached system collection names of a database, or null when not loaded. */
	public List<String> getCachedSystemCollectionNames(String database) {
		List<Document> docs = collectionInfos.get(database);
		return docs == null ? null : filter(docs, true, false, true);
	}

	/** The cached GridFS bucket names of a database, or null when not loaded. */
	public List<String> getCachedBucketNames(String database) {
		List<Document> docs = collectionInfos.get(database);
		if (docs == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (Document d : docs) {
			String bucket = getGridFsBucketName(d.getString("name"));
			if (bucket != null && !names.contains(bucket)) {
				names.add(bucket);
			}
		}
		return names;
	}

	/** The cached {@code listCollections} entry of a collection, or null. */
	public Document getCachedCollectionInfo(String database, String collection) {
		List<Document> docs = collectionInfos.get(database);
		if (docs != null) {
			for (Document d : docs) {
				if (collection.equals(d.getString("name"))) {
					return d;
				}
			}
		}
		return null;
	}

	/** The service that reads storage statistics (dbStats, collStats) of this connection. */
	public synchronized StatsService statsService() {
		if (statsService == null) {
			statsService = new StatsService(this);
		}
		return statsService;
	}

	/** The statistics side of the connection that tree refreshes go through (same as {@link #getStatsCache()}). */
	public StatsCache getDriver() {
		return getStatsCache();
	}

	/** The settings kept for this connection on this machine (e.g. replica set member colours). */
	public ConnectionPreferences getPreferences() {
		return new ConnectionPreferences(String.valueOf(getId()));
	}

	/** The per-database statistics of this connection, loaded on demand. */
	public synchronized StatsCache getStatsCache() {
		if (statsCache == null) {
			statsCache = new StatsCache(this, statsService());
		}
		return statsCache;
	}

	/** Forgets the cached contents of a database (after a create, drop or rename). */
	public void invalidate(String database) {
		collectionInfos.remove(database);
		indexNames.keySet().removeIf(k -> k.startsWith(database + "."));
	}

	/** Forgets everything cached. */
	public void invalidateAll() {
		databaseNames = null;
		collectionInfos.clear();
		indexNames.clear();
	}

	private List<String> loadContents(String database, boolean refresh, Consumer<Throwable> done, java.util.function.Supplier<List<String>> cached) {
		List<String> present = refresh ? null : cached.get();
		if (present != null) {
			return present;
		}
		submit(() -> listCollectionInfos(database), done);
		return null;
	}

	/** Loads the collection names of a database in the background; see the class comment. */
	public List<String> loadCollectionNames(String database, boolean refresh, Consumer<Throwable> done, boolean includeSystem) {
		return loadContents(database, refresh, done, () -> includeSystem
				? (collectionInfos.containsKey(database) ? filter(collectionInfos.get(database), true, false, false) : null)
				: getCachedCollectionNames(database));
	}

	/** Loads the collection names of a database in the background; see the class comment. */
	public List<String> loadCollectionNames(String database, boolean refresh, Consumer<Throwable> done) {
		return loadCollectionNames(database, refresh, done, false);
	}

	/** Loads the view names of a database in the background; see the class comment. */
	public List<String> loadViewNames(String database, Consumer<Throwable> done) {
		return loadContents(database, false, done, () -> getCachedViewNames(database));
	}

	/** Loads the system collection names of a database in the background. */
	public List<String> loadSystemCollectionNames(String database, Consumer<Throwable> done, boolean refresh) {
		return loadContents(database, refresh, done, () -> getCachedSystemCollectionNames(database));
	}

	/** Loads the GridFS bucket names of a database in the background. */
	public List<String> loadBucketNames(String database, Consumer<Throwable> done) {
		return loadContents(database, false, done, () -> getCachedBucketNames(database));
	}

	/** Loads all the contents of a database (collections, views, buckets) in the background. */
	public List<Document> loadDatabaseContents(String database, boolean refresh, Consumer<Throwable> done) {
		List<Document> present = refresh ? null : collectionInfos.get(database);
		if (present != null) {
			return present;
		}
		submit(() -> listCollectionInfos(database), done);
		return null;
	}

	// ---------------------------------------------------------------- indexes

	/** The key the index names of a collection are cached under. */
	public static String indexCacheKey(String database, String collection) {
		return database + "." + collection;
	}

	/** The index names of a collection, read from the server and cached. */
	public List<String> listIndexNames(String database, String collection) {
		List<String> names = new ArrayList<>();
		for (Document d : client.getDatabase(database).getCollection(collection).listIndexes()) {
			names.add(d.getString("name"));
		}
		indexNames.put(indexCacheKey(database, collection), names);
		return names;
	}

	/** The cached index names of a collection, or null. */
	public List<String> getCachedIndexNames(String database, String collection) {
		return indexNames.get(indexCacheKey(database, collection));
	}

	/** The index names of a collection, from the cache under {@code key} or read in the background. */
	public ListenableFuture<List<String>> loadIndexNames(String database, String collection, String key) {
		List<String> cached = indexNames.get(key);
		if (cached != null) {
			return com.google.common.util.concurrent.Futures.immediateFuture(cached);
		}
		return executor.submit(() -> listIndexNames(database, collection));
	}

	/** Reads the index names again in the background and reports a failure to {@code done}. */
	public void reloadIndexes(String database, String collection, boolean system, Consumer<Throwable> done) {
		indexNames.remove(indexCacheKey(database, collection));
		// the caller's consumer (an error logger) hears of a failure only
		submit(() -> listIndexNames(database, collection), done == null ? null : error -> {
			if (error != null) {
				done.accept(error);
			}
		});
	}

	/**
	 * The indexes of a collection for the connection tree, with their hidden flags, read from the
	 * server; the names are cached under {@code key} as well.
	 */
	public List<t3.utils.tree.IndexItem> listIndexNames(String database, String collection, String key) {
		List<t3.utils.tree.IndexItem> items = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Document d : client.getDatabase(database).getCollection(collection).listIndexes()) {
			items.add(new t3.utils.tree.IndexItem(d.getString("name"), Boolean.TRUE.equals(d.get("hidden"))));
			names.add(d.getString("name"));
		}
		indexNames.put(key, names);
		return items;
	}

	/**
	 * Null while the indexes of a collection are not cached: they are then read in the background
	 * and {@code done} is told when they are, after which {@link #listIndexNames(String, String,
	 * String)} gives them. When cached, the indexes are returned at once.
	 */
	public List<t3.utils.tree.IndexItem> loadIndexNames(String database, String collection, String key, Consumer<Throwable> done) {
		if (indexNames.containsKey(key)) {
			return listIndexNames(database, collection, key);
		}
		submit(() -> listIndexNames(database, collection, key), done);
		return null;
	}

	// ---------------------------------------------------------------- names

	/** True for a system collection ({@code system.*}) or any collection of admin/config/local. */
	public static boolean isSystem(String database, String collection) {
		return isSystemCollection(database, collection);
	}

	/** True for a {@code system.*} collection, or one in the admin, config or local database. */
	public static boolean isSystemCollection(String database, String collection) {
		return (collection != null && collection.startsWith("system."))
				|| "admin".equals(database) || "config".equals(database) || "local".equals(database);
	}

	/** True for a {@code system.*} collection. */
	public static boolean isSystemNamespace(String database, String collection) {
		return collection != null && collection.startsWith("system.");
	}

	/**
	 * The collection a reserved system collection belongs to: for the buckets of a time-series
	 * collection ({@code system.buckets.<name>}) the time-series collection's name, otherwise null.
	 */
	public static String getReservedNamespace(String collection) {
		String prefix = "system.buckets.";
		if (collection != null && collection.startsWith(prefix) && collection.length() > prefix.length()) {
			return collection.substring(prefix.length());
		}
		return null;
	}

	/** The GridFS bucket a {@code <bucket>.files} collection belongs to, otherwise null. */
	public static String getGridFsBucketName(String collection) {
		if (collection != null && collection.endsWith(".files") && collection.length() > 6) {
			return collection.substring(0, collection.length() - 6);
		}
		return null;
	}

	private void submit(Runnable task, Consumer<Throwable> done) {
		if (!open.get()) {
			if (done != null) {
				done.accept(new ConnectionException("The connection " + info.getName() + " is closed"));
			}
			return;
		}
		executor.submit(() -> {
			Throwable error = null;
			try {
				task.run();
			} catch (RuntimeException e) {
				Logger.warn(e, "Loading from " + info.getName() + " failed");
				error = e;
			}
			if (done != null) {
				done.accept(error);
			}
		});
	}
}
