/*
 * Keeps the saved SQL connections in memory, keyed by id in file order, and mirrors them to one
 * JSON file. The file is read once when the store is built, and the whole file is rewritten after
 * every add or remove. Listeners run only after a write succeeds. The methods that touch the map
 * or the file are synchronized on the store, so a load, save, add, remove, find or listing never
 * interleaves with another.
 */
package t3.sqlnosql.connections;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.utils.AppPaths;

/**
 * The saved SQL connections, kept as a JSON array in {@value #FILE_NAME} in the settings folder,
 * with their passwords as typed (the file is readable by the user only, as the MongoDB connections'
 * file is).
 */
public final class SqlConnectionStore {

	public static final String FILE_NAME = "sql-connections.json";

	private static SqlConnectionStore instance;

	private final Path file;

	/**
	 * A LinkedHashMap keeps the order of the file and of later additions. A duplicate id in the
	 * file replaces the earlier value but keeps the earlier position.
	 */
	private final Map<UUID, SqlConnection> connections = new LinkedHashMap<>();

	/**
	 * Copy-on-write lets the unsynchronized addListener and removeListener run while save is
	 * iterating the listeners.
	 */
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	public SqlConnectionStore(Path file) {
		this.file = file;
		// The constructor loads at once, so a new store already holds what the file has.
		load();
	}

	/** The store in the settings folder. */
	public static synchronized SqlConnectionStore getInstance() {
		// The store is built lazily on first use, and the synchronized method makes sure only one
		// is ever built.
		if (instance == null) {
			instance = new SqlConnectionStore(AppPaths.resolve(FILE_NAME));
		}
		return instance;
	}

	private synchronized void load() {
		connections.clear();
		// A null or missing file is not an error; the store simply starts empty.
		if (file == null || !Files.isRegularFile(file)) {
			return;
		}
		try {
			// Entries are put one by one, so a file that fails part way through still leaves the
			// entries read before the failure, and a warning is logged.
			JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
			if (root.isJsonArray()) {
				for (JsonElement element : root.getAsJsonArray()) {
					if (element.isJsonObject()) {
						SqlConnection connection = SqlConnection.fromJson(element.getAsJsonObject());
						JsonElement password = element.getAsJsonObject().get("password");
						// A missing or JSON-null password is read as an empty password.
						connection.setPassword(password == null || password.isJsonNull() ? "" : password.getAsString());
						connections.put(connection.getId(), connection);
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Could not read the SQL connections from {}", file);
		}
	}

	private synchronized boolean save() {
		JsonArray array = new JsonArray();
		for (SqlConnection c : connections.values()) {
			JsonObject json = c.toJson();
			json.addProperty("password", c.getPassword());
			array.add(json);
		}
		try {
			// The path is made absolute first so that a bare file name still has a parent folder
			// to create.
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(array), StandardCharsets.UTF_8);
			try {
				// On file systems without POSIX permissions this step is skipped, and the file
				// keeps the system's default permissions.
				Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
			} catch (UnsupportedOperationException e) {
				// not a POSIX file system
			}
			// A listener that throws ends this loop, and its exception reaches the caller of add
			// or remove.
			listeners.forEach(Runnable::run);
			return true;
		} catch (IOException e) {
			Logger.error(e, "Could not save the SQL connections to {}", file);
			return false;
		}
	}

	/**
	 * Saves a connection, replacing the saved one with the same id; false when it is null or the
	 * file could not be written.
	 */
	public synchronized boolean add(SqlConnection connection) {
		if (connection == null) {
			return false;
		}
		// The map is changed before the write, so after a failed save the store in memory holds
		// the change but the file does not.
		connections.put(connection.getId(), connection);
		return save();
	}

	/** Removes the connection with this id; false when there was none or the file could not be written. */
	public synchronized boolean remove(UUID id) {
		// The && short-circuits, so the file is written only when an entry was actually removed.
		return connections.remove(id) != null && save();
	}

	/** Has {@code listener} run after every saved change of the connections. */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	public synchronized SqlConnection find(UUID id) {
		return connections.get(id);
	}

	public synchronized List<SqlConnection> getConnections() {
		// Callers get a snapshot copy, so changing the list does not change the store.
		return new ArrayList<>(connections.values());
	}
}
