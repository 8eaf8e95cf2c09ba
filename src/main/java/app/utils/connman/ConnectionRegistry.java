/*
 * Holds the saved connections and folders in two insertion-ordered maps and persists them as one
 * JSON file: every change updates a map and calls save, which writes through a temporary file and
 * then tells the change listeners. Passwords pass through Gson adapters that encrypt them with the
 * password vault in the settings file and leave them plain in export text. Each connect runs open
 * on its own daemon thread and is tracked in pending until it ends; a successful connect other
 * than a test is kept in active by connection id, and a listener drops it once it is closed.
 */
package app.utils.connman;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoSecurityException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.AppPaths;
import app.utils.NamedThread;
import t3.utils.connman.model.AuthMethod;
import t3.utils.connman.version.ServerVersion;

/**
 * The saved MongoDB connections and the live ones. Saved connections are kept in
 * {@value #FILE_NAME} in the settings folder ({@link AppPaths}) and written back on every change;
 * {@link #connect} opens a {@link Connection2} in the background (SSH tunnel, driver settings,
 * a ping and the server version) and keeps it until it is closed. One registry is the program's:
 * AppStartup {@link #register registers} it and the rest finds it through {@link #getInstance()}.
 */
public class ConnectionRegistry {

	/** Name of the file in the settings folder. */
	public static final String FILE_NAME = "connections.json";

	/** Version of the file layout. */
	public static final int FILE_VERSION = 1;

	/** The quick connect shortcuts a connection can be given, in menu order. */
	public static final List<t3.utils.keys.ActionId> quickConnectActions = List.of(t3.utils.keys.ActionId.QUICK_CONNECT_1,
			t3.utils.keys.ActionId.QUICK_CONNECT_2, t3.utils.keys.ActionId.QUICK_CONNECT_3, t3.utils.keys.ActionId.QUICK_CONNECT_4,
			t3.utils.keys.ActionId.QUICK_CONNECT_5, t3.utils.keys.ActionId.QUICK_CONNECT_6, t3.utils.keys.ActionId.QUICK_CONNECT_7,
			t3.utils.keys.ActionId.QUICK_CONNECT_8, t3.utils.keys.ActionId.QUICK_CONNECT_9);

	/**
	 * Volatile so the double-checked read in getInstance sees a fully built registry set by
	 * another thread.
	 */
	private static volatile ConnectionRegistry instance;

	private final Path file;
	/**
	 * Synchronized LinkedHashMaps: insertion order is the order getConnections and getFolders
	 * report, and copies are taken under the map's lock because iterating a synchronized map needs
	 * it.
	 */
	private final Map<UUID, ConnectionInfo> connections = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<UUID, ConnectionFolder> folders = Collections.synchronizedMap(new LinkedHashMap<>());
	/**
	 * Live connections by saved connection id, at most one each; written from connect worker
	 * threads, hence concurrent.
	 */
	private final Map<UUID, Connection2> active = new ConcurrentHashMap<>();
	/**
	 * Futures of connects still running; isConnecting tests for emptiness and cancel walks a copy.
	 */
	private final Set<CompletableFuture<Connection2>> pending = ConcurrentHashMap.newKeySet();
	/**
	 * Copy-on-write, so listeners may be added or removed while save is notifying.
	 */
	private final List<Consumer<ConnectionRegistry>> changeListeners = new CopyOnWriteArrayList<>();
	/**
	 * Used for the settings file, with passwords under the vault; exportGson writes them as plain
	 * text.
	 */
	private final Gson gson;
	private final Gson exportGson;
	/**
	 * Passwords kept unread during the last load; the deserializer increments it and load resets
	 * it.
	 */
	private int unreadPasswords;

	/** A registry kept in {@code file}, loaded from it at once when it exists. */
	public ConnectionRegistry(Path file) {
		this.file = file;
		// Both Gson instances must exist before load runs, because it reads with gson.
		this.gson = gson(true);
		this.exportGson = gson(false);
		load();
	}

	/**
	 * The file's layout. With {@code underVault} the passwords are written encrypted under the current
	 * {@link t3.utils.ai.PasswordVault}, as the AI keys are; an export file holds them as entered. Both are read.
	 */
	private Gson gson(boolean underVault) {
		// Three cases on writing: a password that could not be read at load is written back as the
		// JSON it came from (vault file only); an export, or an empty password, is written as a
		// plain string; otherwise the characters are wrapped in a ConfigChange and serialized.
		JsonSerializer<Secret> secretOut = (s, t, c) -> underVault && s.unread != null ? (com.google.gson.JsonElement) s.unread
				: !underVault || s.isEmpty() ? new JsonPrimitive(s.getValue())
				: c.serialize(new t3.utils.ai.crypto.ConfigChange(s.toCharArray()));
		JsonDeserializer<Secret> secretIn = (j, t, c) -> {
			// A plain string is an export file's password or an empty one and is taken as it is;
			// an object is an encrypted ConfigChange.
			if (j.isJsonPrimitive()) {
				return Secret.of(j.getAsString());
			}
			// A one-element array so the callbacks below can set the result; it starts empty,
			// which is what comes back when nothing can be read.
			Secret[] secret = { Secret.empty() };
			t3.utils.ai.crypto.ConfigChange saved = c.deserialize(j, t3.utils.ai.crypto.ConfigChange.class);
			try {
				// useChars throws IllegalStateException when the current vault cannot decrypt it,
				// which sends the reading through the fallbacks below.
				saved.useChars(chars -> secret[0] = new Secret(chars));
			} catch (IllegalStateException e) {
				try {
					// typed while the master password was not entered (the question cancelled): written under the default key
					t3.utils.ai.crypto.PasswordReencryptor.reencrypt(saved, t3.utils.ai.PasswordVault.getTargetVault(),
							t3.utils.ai.PasswordVault.getCurrent()).useChars(chars -> secret[0] = new Secret(chars));
				} catch (IllegalStateException notUnderTheDefaultKey) {
					// written under another vault (a master password not entered in this run): the connection stays, without it,
					// and the password is written back as it was saved
					Logger.warn("A saved password cannot be read under the current key store");
					// The raw JSON stays on the Secret so the first serializer case can write it
					// back unchanged on the next save.
					secret[0].unread = j;
					unreadPasswords++;
				}
			}
			return secret[0];
		};
		// The same type is registered twice, once as serializer and once as deserializer; Gson
		// keeps both.
		return new GsonBuilder()
				.registerTypeAdapter(Secret.class, secretOut)
				.registerTypeAdapter(Secret.class, secretIn)
				.setPrettyPrinting()
				.create();
	}

	/** A registry kept in {@value #FILE_NAME} in the settings folder. */
	public static ConnectionRegistry create() {
		return new ConnectionRegistry(AppPaths.resolve(FILE_NAME));
	}

	/** Makes {@code registry} the program's registry. */
	public static void register(ConnectionRegistry registry) {
		// Replaces the instance without closing the old registry's connections;
		// ConnectionManager.getInstance notices the change and builds a new manager.
		instance = registry;
	}

	/** The program's registry; one over the settings folder is made when none was registered. */
	public static ConnectionRegistry getInstance() {
		// Double-checked locking: the volatile field is read once without a lock, and only when it
		// is null is the class locked and checked again, so two threads cannot both create a
		// registry.
		ConnectionRegistry r = instance;
		if (r == null) {
			synchronized (ConnectionRegistry.class) {
				if (instance == null) {
					instance = create();
				}
				r = instance;
			}
		}
		return r;
	}

	/** Turns a saved password into the text to send to the server. */
	@FunctionalInterface
	public interface SecretResolver {

		/** The password's text; empty for a null or empty password. */
		String resolve(Secret secret);
	}

	/**
	 * The resolver of the passwords saved with this registry's connections (they are kept in memory as
	 * they were entered, so this reads them out).
	 */
	public SecretResolver getResolver() {
		// Null and empty passwords both give an empty string; otherwise the kept value.
		return secret -> secret == null || secret.isEmpty() ? "" : secret.getValue();
	}

	/** Same as {@link #getInstance()}. */
	public static ConnectionRegistry instance() {
		return getInstance();
	}

	/** Same as {@link #getInstance()}. */
	public static ConnectionRegistry getDefault() {
		return getInstance();
	}

	public Path getFile() {
		return file;
	}

	/** Whether the last {@link #load()} met saved passwords it could not read under the current key store. */
	public boolean hasUnreadPasswords() {
		return unreadPasswords > 0;
	}

	// ---------------------------------------------------------------- persistence

	/** Reads the file again; a missing file means no connections, an unreadable one is logged and copied aside. */
	public final synchronized void load() {
		// Reset first, because reading the file increments it.
		unreadPasswords = 0;
		// Both maps are emptied before reading, so load replaces the in-memory state instead of
		// merging into it.
		connections.clear();
		folders.clear();
		// A missing file, as on a first start, is not an error.
		if (!Files.exists(file)) {
			return;
		}
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			StoreFile stored = gson.fromJson(r, StoreFile.class);
			// An empty file makes Gson return null.
			if (stored == null) {
				return;
			}
			if (stored.folders != null) {
				for (FolderRecord f : stored.folders) {
					// Records without an id are skipped.
					if (f != null && f.id != null) {
						folders.put(f.id, new ConnectionFolder(f.id, f.name, f.parentId));
					}
				}
			}
			if (stored.connections != null) {
				for (ConnectionInfo info : stored.connections) {
					if (info != null) {
						// Defaults are filled before the connection is keyed by id; a repeated id
						// keeps its first position but the later record's data.
						info.fillDefaults();
						connections.put(info.getId(), info);
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Cannot read the saved connections from " + file);
			try {
				// The unreadable file is copied to a sibling named like
				// connections.json.<millis>.bak, so its content survives the next save, which
				// overwrites the file; the original stays in place.
				Files.copy(file, file.resolveSibling(file.getFileName() + "." + System.currentTimeMillis() + ".bak"),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | RuntimeException copyFailed) {
				Logger.error(copyFailed, "Cannot keep a copy of the unreadable file " + file);
			}
		}
	}

	/** The layout of the file. */
	private static final class StoreFile {
		/**
		 * Written with every save.
		 */
		int version = FILE_VERSION;
		List<FolderRecord> folders = new ArrayList<>();
		List<ConnectionInfo> connections = new ArrayList<>();
	}

	/** A folder as stored. */
	private static final class FolderRecord {
		UUID id;
		String name;
		UUID parentId;
	}

	/**
	 * Writes the connections to the file, their passwords under the current vault (through a temporary
	 * file, readable by the user only where the file system allows).
	 */
	public synchronized void save() {
		try {
			// Makes the settings folder on the first save.
			Files.createDirectories(file.getParent());
			// Written beside the real file so the move below stays on the same file system.
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			StoreFile stored = new StoreFile();
			// Iterated under the map's lock, as a synchronized map requires; each record copies
			// id, name and parent.
			synchronized (folders) {
				for (ConnectionFolder f : folders.values()) {
					FolderRecord rec = new FolderRecord();
					rec.id = f.getId();
					rec.name = f.getName();
					rec.parentId = f.getParentId();
					stored.folders.add(rec);
				}
			}
			// getConnections returns a copy taken under its own lock.
			stored.connections.addAll(getConnections());
			try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
				gson.toJson(stored, w);
			}
			try {
				// Permissions are set on the temporary file before it replaces the real one, so
				// the saved file has them from the moment it appears; on file systems without
				// POSIX permissions the step is skipped.
				Files.setPosixFilePermissions(tmp, PosixFilePermissions.fromString("rw-------"));
			} catch (UnsupportedOperationException | IOException e) {
				// not a POSIX file system
			}
			try {
				// An atomic replace means a reader sees either the old file or the new one whole;
				// where the file system cannot do that, a plain replace is used.
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// A failed write is logged, not thrown; the listeners are still told and the in-memory
			// state stays changed.
			Logger.error(e, "Cannot save the connections to " + file);
		}
		// Listeners run on the thread that saved, which may be a connect worker.
		for (Consumer<ConnectionRegistry> l : changeListeners) {
			l.accept(this);
		}
	}

	/**
	 * The connections in the layout of the registry's file, for an export file; without
	 * {@code withPasswords} the copies carry no password, pass phrase or secret.
	 */
	public String exportConnections(Collection<? extends ConnectionHandle> handles, boolean withPasswords) {
		StoreFile stored = new StoreFile();
		for (ConnectionHandle h : handles) {
			if (h.getInfo() == null) {
				continue;
			}
			// Copies are changed, so the saved connections keep their passwords.
			ConnectionInfo copy = new ConnectionInfo(h.getInfo());
			if (!withPasswords) {
				copy.setPassword(Secret.of(""));
				copy.setClientCertificatePassword(Secret.of(""));
				// The client key pass phrase is cleared through its own character-array setter;
				// the other secrets get empty Secrets.
				copy.setClientKeyPassphrase(new char[0], false);
				copy.setSshPassword(Secret.of(""));
				copy.setSshPassphrase(Secret.of(""));
				copy.setProxyPassword(Secret.of(""));
			}
			stored.connections.add(copy);
		}
		// exportGson writes every secret as plain text, so an export made with passwords holds
		// them readable.
		return exportGson.toJson(stored);
	}

	/**
	 * Reads connections from an export file ({@link #exportConnections}) or, when the text is not
	 * such a file, from connection strings one a line; they are not saved. Lines that do not
	 * parse are left out.
	 */
	public List<ConnectionInfo> readConnections(String text) {
		List<ConnectionInfo> result = new ArrayList<>();
		// Null reads as no text.
		String trimmed = text == null ? "" : text.strip();
		// A leading brace marks an export file; anything else is taken as connection strings.
		if (trimmed.startsWith("{")) {
			// Read with the vault-aware Gson, which reads both plain and encrypted passwords;
			// invalid JSON makes Gson throw to the caller.
			StoreFile stored = gson.fromJson(trimmed, StoreFile.class);
			if (stored != null && stored.connections != null) {
				for (ConnectionInfo info : stored.connections) {
					if (info != null) {
						info.fillDefaults();
						result.add(info);
					}
				}
			}
			return result;
		}
		for (Pair<ConnectionInfo, String> p : parseConnections(trimmed)) {
			// Lines that did not parse come back with a null connection and are dropped.
			if (p.getKey() != null) {
				result.add(p.getKey());
			}
		}
		return result;
	}

	/** Told after every change of the saved connections. */
	public void addChangeListener(Consumer<ConnectionRegistry> listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(Consumer<ConnectionRegistry> listener) {
		changeListeners.remove(listener);
	}

	// ---------------------------------------------------------------- saved connections

	/** The saved connections in the order they were added. */
	public List<ConnectionInfo> getConnections() {
		// A copy taken under the lock, so callers can iterate while others change the registry.
		synchronized (connections) {
			return new ArrayList<>(connections.values());
		}
	}

	/** The saved connection with this id, or null. */
	public ConnectionInfo findConnection(UUID id) {
		return id == null ? null : connections.get(id);
	}

	/** Same as {@link #findConnection(UUID)}. */
	public ConnectionInfo find(UUID id) {
		return findConnection(id);
	}

	/** Same as {@link #findConnection(UUID)}. */
	public ConnectionInfo findById(UUID id) {
		return findConnection(id);
	}

	/** Same as {@link #findConnection(UUID)}. */
	public ConnectionInfo lookup(UUID id) {
		return findConnection(id);
	}

	/** The saved connections with this name (case-insensitive); all of them for null. */
	public List<ConnectionInfo> findConnections(String name) {
		List<ConnectionInfo> result = new ArrayList<>();
		for (ConnectionInfo info : getConnections()) {
			// Ignores case: prod finds PROD.
			if (name == null || info.getName().equalsIgnoreCase(name)) {
				result.add(info);
			}
		}
		return result;
	}

	public boolean contains(UUID id) {
		return id != null && connections.containsKey(id);
	}

	/** Same as {@link #contains(UUID)}. */
	public boolean isKnown(UUID id) {
		return contains(id);
	}

	/** Saves a new connection, or replaces the saved one with the same id; returns it. */
	public ConnectionInfo addConnection(ConnectionInfo info) {
		// Putting an existing id replaces it in place, keeping its position; save then writes the
		// file and tells listeners.
		info.setLastModified(System.currentTimeMillis());
		connections.put(info.getId(), info);
		save();
		return info;
	}

	/**
	 * Opens the connection editor on a copy of a connection that is not saved yet; returns the
	 * edited copy, unsaved, or null when the user cancelled.
	 */
	public ConnectionInfo editConnection(ConnectionInfo info) {
		return openUnsaved(info);
	}

	/**
	 * Opens the connection editor for a new connection; returns it, unsaved, or null when the user
	 * cancelled.
	 */
	public ConnectionInfo pickConnection() {
		return openUnsaved(null);
	}

	private ConnectionInfo openUnsaved(ConnectionInfo info) {
		org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getDefault();
		org.eclipse.swt.widgets.Shell shell = display.getActiveShell();
		// Passes no registry, unlike activate, which passes this one.
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell, info, null);
		return dialog.open() == org.eclipse.jface.window.Window.OK ? dialog.getSavedConnection() : null;
	}

	/** The registry's storage. */
	public Storage getStorage() {
		// A new view object on every call; it works on this registry's maps.
		return new Storage();
	}

	/** The stores of the registry. */
	public final class Storage {

		/** The store of the saved connections. */
		public ConnectionStore getConnections() {
			return new ConnectionStore();
		}
	}

	/** The saved connections as a store. */
	public final class ConnectionStore {

		/** Saves the connections by id (new ones added, known ones replaced) and writes the file once. */
		public void saveAll(Map<UUID, ConnectionInfo> items) {
			// Each item is stamped and put by its own id (the map's keys are not used); the file
			// is written once, after all of them.
			for (ConnectionInfo info : items.values()) {
				info.setLastModified(System.currentTimeMillis());
				connections.put(info.getId(), info);
			}
			save();
		}
	}

	/** Saves a new connection made from a connection string; returns it. */
	public ConnectionInfo createConnection(String name, String uri) {
		// Nothing is caught here, so a failure of fromUri reaches the caller; without a name the
		// server description is used.
		ConnectionInfo info = ConnectionInfo.fromUri(uri);
		info.setName(Strings.isNullOrEmpty(name) ? info.getServerDescription() : name);
		return addConnection(info);
	}

	/** Saves a copy of a connection under a new id and the name "Copy of ..."; null if unknown. */
	public ConnectionInfo duplicate(UUID id) {
		ConnectionInfo source = findConnection(id);
		if (source == null) {
			return null;
		}
		// A new id keeps the copy from replacing its source. The quick-connect shortcut is cleared
		// so only one connection carries it, and the copy starts as never connected.
		ConnectionInfo copy = new ConnectionInfo(source);
		copy.setId(UUID.randomUUID());
		copy.setName("Copy of " + source.getName());
		copy.setQuickConnectAction(null);
		copy.setLastConnected(0);
		return addConnection(copy);
	}

	/** Renames a saved connection; returns false when it is unknown. */
	public boolean renameConnection(UUID id, String name) {
		ConnectionInfo info = findConnection(id);
		if (info == null) {
			return false;
		}
		// The object is changed in place and put again, which stamps the time and saves.
		info.setName(name);
		addConnection(info);
		return true;
	}

	/** Deletes a saved connection (and closes it if open); returns false when it is unknown. */
	public boolean deleteConnection(UUID id) {
		// An open connection is closed before the saved one is removed; the file is written only
		// when something was removed.
		Connection2 live = active.remove(id);
		if (live != null) {
			live.close();
		}
		boolean removed = connections.remove(id) != null;
		if (removed) {
			save();
		}
		return removed;
	}

	/** Asks on {@code shell}, then deletes the connections; true when the user agreed. */
	public boolean deleteConnections(List<?> items, org.eclipse.swt.widgets.Shell shell) {
		// One item reads as this connection, several as the count, as in 3 connections.
		String what = items.size() == 1 ? "this connection" : items.size() + " connections";
		if (!org.eclipse.jface.dialogs.MessageDialog.openConfirm(shell, "Delete", "Are you sure you want to delete " + what + "?")) {
			return false;
		}
		// The cast selects the overload that deletes without asking; a bare null would be
		// ambiguous between the two.
		deleteConnections(items, (Runnable) null);
		return true;
	}

	/** Asks for a new name of the saved connection (proposing the template's name when it has none) and renames it. */
	public boolean renameConnection(ConnectionInfo info, ConnectionHandle defaults) {
		// The template's name is proposed only for a connection without a name; the answer is
		// trimmed, and the validator keeps OK disabled while it is blank.
		String name = Strings.isNullOrEmpty(info.getName()) ? defaults.getName() : info.getName();
		org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(app.eldanex.gui.AppWindow.getShell(),
				"Rename", "New name of the connection:", name, v -> Strings.isNullOrEmpty(v) || v.isBlank() ? "Enter a name" : null);
		return dialog.open() == org.eclipse.jface.window.Window.OK && renameConnection(info.getId(), dialog.getValue().trim());
	}

	/** The templates new connections start from. */
	public t3.utils.connman.defaults.ConnectionLookup getPreferences() {
		// The factory ignores the folder and returns a fresh ConnectionInfo each time.
		return new t3.utils.connman.defaults.ConnectionLookup(folder -> new ConnectionInfo());
	}

	/** The folders a connection may be kept in. */
	public List<ConnectionFolder> getCurrentOwner() {
		return getFolders();
	}

	/** Opens the connection editor on a saved connection; true when it was saved. */
	public boolean editConnection(UUID id, List<?> folders) {
		// Goes through ConnectionManager.getInstance(), which works on the program's registry from
		// getInstance().
		return ConnectionManager.getInstance().editConnection(id, folders);
	}

	/** Deletes several saved connections and then calls {@code done}. */
	public void deleteConnections(List<?> items, Runnable done) {
		for (Object item : items) {
			// Items may be connections or bare ids; anything else is skipped.
			UUID id = item instanceof ConnectionInfo ? ((ConnectionInfo) item).getId()
					: item instanceof UUID ? (UUID) item : null;
			if (id != null) {
				Connection2 live = active.remove(id);
				if (live != null) {
					live.close();
				}
				connections.remove(id);
			}
		}
		// The file is written once for the whole list, even when nothing was removed, and done
		// runs after that on the calling thread.
		save();
		if (done != null) {
			done.run();
		}
	}

	/**
	 * Reads connection strings, one a line (blank lines and lines starting with '#' are
	 * skipped), into new unsaved connections paired with the line they came from; a line that
	 * does not parse is paired with a null connection.
	 */
	public List<Pair<ConnectionInfo, String>> parseConnections(String text) {
		List<Pair<ConnectionInfo, String>> result = new ArrayList<>();
		if (text == null) {
			return result;
		}
		// The pattern \R splits on any line break, so text with LF or CRLF line ends both work.
		for (String line : text.split("\\R")) {
			String uri = line.strip();
			if (uri.isEmpty() || uri.startsWith("#")) {
				continue;
			}
			try {
				ConnectionInfo info = ConnectionInfo.fromUri(uri);
				// A parsed connection is named after its server description.
				info.setName(info.getServerDescription());
				result.add(new Pair<>(info, uri));
			} catch (IllegalArgumentException e) {
				Logger.warn("Not a connection string: " + e.getMessage());
				// The failed line is kept with a null connection so the caller can report it.
				result.add(new Pair<>(null, uri));
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- folders and handles

	/** The folders of the Connection Manager. */
	public List<ConnectionFolder> getFolders() {
		synchronized (folders) {
			return new ArrayList<>(folders.values());
		}
	}

	/** Every entry: the folders, then the saved connections. */
	public List<ConnectionHandle> getAllItems() {
		List<ConnectionHandle> all = new ArrayList<>(getFolders());
		all.addAll(getConnections());
		return all;
	}

	/** The entries directly in a folder (null or the root id for the top level). */
	public List<ConnectionHandle> getChildren(UUID folderId) {
		// Null and the root id both mean the top level.
		UUID parent = ConnectionHandle.ROOT_ID.equals(folderId) ? null : folderId;
		List<ConnectionHandle> result = new ArrayList<>();
		// Scans every entry on every call; folders come out before connections, each in insertion
		// order.
		for (ConnectionHandle h : getAllItems()) {
			if (Objects.equals(h.getParentId(), parent)) {
				result.add(h);
			}
		}
		return result;
	}

	/** The entry (folder or connection) with this id, or null. */
	public ConnectionHandle getHandle(UUID id) {
		if (id == null) {
			return null;
		}
		if (ConnectionHandle.ROOT_ID.equals(id)) {
			// The root is made on demand and is not stored in the folder map.
			return ConnectionFolder.root();
		}
		ConnectionHandle folder = folders.get(id);
		// Folders are checked before connections.
		return folder != null ? folder : findConnection(id);
	}

	/** True when the parent folder already holds a folder with this name (ignoring case). */
	public boolean folderExists(UUID parentId, String name) {
		UUID parent = ConnectionHandle.ROOT_ID.equals(parentId) ? null : parentId;
		for (ConnectionFolder f : getFolders()) {
			if (Objects.equals(f.getParentId(), parent) && f.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/** Makes a folder in {@code parentId} (null or the root id for the top level). */
	public ConnectionFolder createFolder(String name, UUID parentId) {
		// No name check happens here; folderExists is the separate test. The new folder gets a
		// random id.
		UUID parent = ConnectionHandle.ROOT_ID.equals(parentId) ? null : parentId;
		ConnectionFolder folder = new ConnectionFolder(UUID.randomUUID(), name, parent);
		folders.put(folder.getId(), folder);
		save();
		return folder;
	}

	/** Renames a folder; returns false when it is unknown. */
	public boolean renameFolder(UUID id, String name) {
		ConnectionFolder folder = folders.get(id);
		if (folder == null) {
			return false;
		}
		folder.setName(name);
		save();
		return true;
	}

	/** Moves a connection or folder into another folder (null for the top level). */
	public void move(UUID id, UUID folderId) {
		UUID parent = ConnectionHandle.ROOT_ID.equals(folderId) ? null : folderId;
		// The id is tried as a folder first, then as a connection; an unknown id changes and
		// writes nothing.
		ConnectionFolder folder = folders.get(id);
		if (folder != null) {
			folder.setParentId(parent);
		} else {
			ConnectionInfo info = findConnection(id);
			if (info == null) {
				return;
			}
			info.setFolderId(parent);
		}
		save();
	}

	/** Deletes a folder; what it holds moves up to its parent. */
	public boolean deleteFolder(UUID id) {
		// The folder leaves the map first, but its children still name it as parent, so
		// getChildren(id) still finds them. Only direct children move: each goes to the deleted
		// folder's parent (null at the top level) and takes its own content along. Example:
		// deleting B in A, with folder C in B, puts C in A.
		ConnectionFolder folder = folders.remove(id);
		if (folder == null) {
			return false;
		}
		for (ConnectionHandle child : getChildren(id)) {
			if (child instanceof ConnectionFolder) {
				((ConnectionFolder) child).setParentId(folder.getParentId());
			} else if (child.getInfo() != null) {
				child.getInfo().setFolderId(folder.getParentId());
			}
		}
		save();
		return true;
	}

	// ---------------------------------------------------------------- live connections

	/** The open connection of a saved connection, or null. */
	public Connection2 getConnection(UUID id) {
		// A closed connection still in the map gives null, as does a null id.
		Connection2 c = id == null ? null : active.get(id);
		return c != null && c.isConnected() ? c : null;
	}

	/** The open connections. */
	public List<Connection2> getActiveConnections() {
		List<Connection2> list = new ArrayList<>();
		for (Connection2 c : active.values()) {
			if (c.isConnected()) {
				list.add(c);
			}
		}
		return list;
	}

	/** Closes the open connection of a saved connection, if any. */
	public void disconnect(UUID id) {
		Connection2 c = active.remove(id);
		if (c != null) {
			c.close();
		}
	}

	/** Closes every open connection. */
	public void closeAll() {
		// Keys are copied first because disconnect removes from the map being walked.
		for (UUID id : new ArrayList<>(active.keySet())) {
			disconnect(id);
		}
	}

	/** True while a connect is in progress. */
	public boolean isConnecting() {
		return !pending.isEmpty();
	}

	/** Cancels the connects in progress. */
	public void cancel() {
		// Walks a copy because workers remove their futures as they finish; cancelling interrupts
		// the worker through the whenComplete hook in connect.
		for (CompletableFuture<Connection2> f : new ArrayList<>(pending)) {
			f.cancel(true);
		}
	}

	/** Same as {@link #cancel()}. */
	public void cancelConnect() {
		cancel();
	}

	/** Connects with the connection's own SSH identity. */
	public Future<Connection2> connect(ConnectionInfo info, ConnectionAction action, ProgressMonitor progress) {
		// No credentials and no other SSH key.
		return connect(info, action, progress, null, null);
	}

	/**
	 * Opens a connection in the background. A test connect ({@link ConnectionAction#TEST_CONNECTION})
	 * is handed to the caller only (who closes it); any other is kept as the open connection of
	 * the saved connection, replacing an earlier one, and its last-connected time is saved. The
	 * future fails with a {@link ConnectionException} whose message says what went wrong.
	 *
	 * @param credentials reserved for a prompt for missing credentials; may be null
	 * @param sshIdentity a private key file for the SSH tunnel instead of the connection's, or null
	 */
	public Future<Connection2> connect(ConnectionInfo info, ConnectionAction action, ProgressMonitor progress,
			Object credentials, String sshIdentity) {
		// A null monitor becomes ProgressMonitor.NONE so open can report without checks.
		ProgressMonitor monitor = progress == null ? ProgressMonitor.NONE : progress;
		CompletableFuture<Connection2> future = new CompletableFuture<>();
		// Added before the thread starts, so isConnecting is already true when this returns.
		pending.add(future);
		Thread worker = new NamedThread(() -> {
			try {
				// The future is handed to open so it can notice a cancel after the ping.
				Connection2 c = open(info, monitor, sshIdentity, future);
				// Cancelled while opening: the new connection is closed and nothing is registered.
				if (future.isCancelled()) {
					c.close();
					return;
				}
				if (action != ConnectionAction.TEST_CONNECTION) {
					// Replaces any earlier live connection of the same saved connection, which is
					// then closed.
					Connection2 old = active.put(info.getId(), c);
					if (old != null && old != c) {
						old.close();
					}
					// Once closed, the connection removes itself; the two-argument remove leaves a
					// newer connection under the same id in place.
					c.addListener(closed -> {
						if (!closed.isConnected()) {
							active.remove(closed.getId(), closed);
						}
					});
					// Only a saved connection gets its last-connected time written; an unsaved
					// info passed in is not found here.
					ConnectionInfo saved = findConnection(info.getId());
					if (saved != null) {
						saved.setLastConnected(System.currentTimeMillis());
						save();
					}
				}
				// complete returns false when the future was cancelled in the meantime; the
				// connection is then closed.
				if (!future.complete(c)) {
					c.close();
				}
			} catch (ConnectionException e) {
				future.completeExceptionally(e);
			} catch (RuntimeException e) {
				// Other runtime failures are wrapped with the program's description, so callers
				// see a ConnectionException.
				future.completeExceptionally(new ConnectionException(describe(info, e), e));
			} finally {
				// Runs on every path, success or failure.
				pending.remove(future);
			}
		}, "ConnectionRegistry.connect " + info.getName());
		// Daemon, so a hanging connect does not keep the program from exiting.
		worker.setDaemon(true);
		// Cancelling the future interrupts the worker thread.
		future.whenComplete((c, e) -> {
			if (future.isCancelled()) {
				worker.interrupt();
			}
		});
		// Started only after the cancel hook is attached.
		worker.start();
		return future;
	}

	/**
	 * Opens a connection now, on the calling thread: the SSH tunnel (if any), the driver client,
	 * a ping (which also authenticates) and {@code buildInfo} for the server version.
	 *
	 * @throws ConnectionException with the program's description of the failure
	 */
	public static Connection2 open(ConnectionInfo info, ProgressMonitor monitor, String sshIdentity,
			Future<?> cancelled) throws ConnectionException {
		String task = "Connecting to " + info.getName();
		monitor.beginTask(task);
		SshTunnel tunnel = null;
		MongoClient client = null;
		try {
			// The reason is chosen in order: authentication on with a blank user name, then SSH
			// on, then a missing server address. Example: authentication on and a blank user name
			// give a user name is needed even when SSH is on too.
			if (info.isIncomplete()) {
				throw new ConnectionException("The connection settings are incomplete: "
						+ (info.isAuthEnabled() && info.getUsername().isBlank() ? "a user name is needed"
								: info.isSshEnabled() ? "the SSH server and user are needed" : "a server address is needed"));
			}
			if (info.isSshEnabled()) {
				monitor.beginSubTask("Opening the SSH tunnel to " + info.getSshHost());
				List<AuthMethod> hosts = info.getEffectiveHosts();
				// The tunnel leads to the first effective host, or to the server address when
				// there is none.
				AuthMethod target = hosts.isEmpty() ? info.getServerAddress() : hosts.get(0);
				tunnel = SshTunnel.open(info, target, sshIdentity);
			}
			MongoClientSettings settings = MongoSettingsBuilder.build(info, tunnel);
			monitor.beginSubTask("Contacting " + (tunnel != null ? "the server through the tunnel" : info.getServerDescription()));
			client = MongoClients.create(settings);
			// The ping goes to the default database, or to admin when none is set.
			String pingDb = info.getDefaultDatabase().isEmpty() ? "admin" : info.getDefaultDatabase();
			client.getDatabase(pingDb).runCommand(new Document("ping", 1));
			// A cancel arriving during the ping is noticed only here, after it returns.
			if (cancelled != null && cancelled.isCancelled()) {
				throw new ConnectionException("The connect was cancelled");
			}
			ServerVersion version = null;
			try {
				// A missing server version is not a failure: it is logged and the connection opens
				// with a null version.
				Document build = client.getDatabase("admin").runCommand(new Document("buildInfo", 1));
				version = ServerVersion.parse(build.getString("version"));
			} catch (RuntimeException e) {
				Logger.debug(e, "No server version from buildInfo");
			}
			monitor.endTask(task, true, false);
			return new Connection2(info, client, tunnel, version);
		} catch (ConnectionException e) {
			// Client and tunnel are closed, the message goes to the monitor and the task ends as
			// failed before the exception is thrown on.
			closeQuietly(client, tunnel);
			monitor.log(e.getMessage());
			monitor.endTask(task, false, false);
			throw e;
		} catch (RuntimeException e) {
			closeQuietly(client, tunnel);
			String message = describe(info, e);
			monitor.log(message);
			monitor.endTask(task, false, false);
			// Driver exceptions are turned into the program's wording by describe.
			throw new ConnectionException(message, e);
		}
	}

	private static void closeQuietly(MongoClient client, SshTunnel tunnel) {
		if (client != null) {
			try {
				// A failure while closing is swallowed so the original error is the one reported.
				client.close();
			} catch (RuntimeException ignored) {
				// closing after a failure
			}
		}
		if (tunnel != null) {
			tunnel.close();
		}
	}

	/** The program's text for a failed connect. */
	static String describe(ConnectionInfo info, Throwable e) {
		String where = info.isSshEnabled() ? info.getServerDescription() + " (through SSH " + info.getSshHost() + ")"
				: info.getServerDescription();
		// Checked in order: security exception, command error, timeout, anything else.
		if (e instanceof MongoSecurityException) {
			return "Authentication failed for user '" + info.getUsername() + "' on database '" + info.getAuthSource()
					+ "' with " + info.getAuthMechanism().getDisplayName() + ".";
		}
		if (e instanceof MongoCommandException) {
			MongoCommandException c = (MongoCommandException) e;
			// Error code 18 gets the authentication message without the mechanism; other command
			// errors quote the server's message.
			if (c.getErrorCode() == 18) {
				return "Authentication failed for user '" + info.getUsername() + "' on database '" + info.getAuthSource() + "'.";
			}
			return "The server at " + where + " refused the request: " + c.getErrorMessage();
		}
		// String.valueOf turns a null message into the text null.
		String text = String.valueOf(e.getMessage());
		// Timeouts are told apart by words in the driver's message. Example: a message containing
		// Connection refused gives the text asking to check the host and the port.
		if (e instanceof MongoTimeoutException) {
			if (text.contains("Connection refused")) {
				return "Cannot connect to " + where + ": the connection was refused. Check the host and the port, and that the server is running.";
			}
			if (text.contains("UnknownHost") || text.contains("unknown host")) {
				return "Cannot connect to " + where + ": the host name is unknown.";
			}
			if (text.contains("SSL") || text.contains("TLS") || text.contains("certificate")) {
				return "Cannot connect to " + where + ": the TLS handshake failed. Check the TLS settings.";
			}
			return "Cannot connect to " + where + ": no server answered in time.";
		}
		return "Cannot connect to " + where + ": " + text;
	}

	/** The saved connection a quick-connect shortcut opens, if any. */
	/**
	 * Offers to save a connection found on the clipboard: asks the user, then opens the
	 * connection editor on it; returns the saved connection, or null.
	 *
	 * @param text the clipboard text it was read from
	 */
	public ConnectionInfo activate(ConnectionInfo info, String text) {
		org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getDefault();
		org.eclipse.swt.widgets.Shell shell = display.getActiveShell();
		// Nothing happens for a null connection, one ShellWatcher skips, or when the user declines
		// the prompt.
		if (info == null || ShellWatcher.isSkippable(info) || !ShellWatcher.promptCreateFromClipboard(shell)) {
			return null;
		}
		// An unnamed connection takes its server description as its name.
		if (info.getName() == null || info.getName().isEmpty()) {
			info.setName(info.getServerDescription());
		}
		// Only the length of the clipboard text is logged, not the text itself.
		Logger.debug("Creating a connection from the clipboard text {0}", text == null ? "" : text.length() + " characters");
		// This registry is passed to the dialog.
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell, info, this);
		return dialog.open() == org.eclipse.jface.window.Window.OK ? dialog.getSavedConnection() : null;
	}

	/**
	 * The first saved connection, in saved order, bound to the shortcut; a null action finds none.
	 */
	public Optional<ConnectionInfo> findByQuickConnect(t3.utils.keys.ActionId action) {
		for (ConnectionInfo info : getConnections()) {
			if (action != null && action == info.getQuickConnectAction()) {
				return Optional.of(info);
			}
		}
		return Optional.empty();
	}
}
