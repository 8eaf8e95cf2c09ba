/*
 * Turns the Connection Manager window's actions into registry calls and the dialogs around them.
 * Lookups and the folder tree read the ConnectionRegistry live, while create, rename, delete and
 * colour changes open JFace dialogs on the active shell and then write through the registry, which
 * saves its file and tells its listeners. Saved SQL connections live in a separate
 * SqlConnectionStore and are handled beside the registry's own connections. The shared instance is
 * tied to whichever registry ConnectionRegistry.getInstance() returns when it is asked for.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Future;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.connections.tree.ConnectionNodeBase;
import app.connections.tree.ShareItemHolder;
import t3.utils.text.Escapes;

/**
 * What the Connection Manager window does to the saved connections and folders, with the dialogs
 * it takes (the connection editor, folder names, delete confirmation); the data lives in the
 * {@link ConnectionRegistry}. It is also the model of the windows it serves.
 */
public class ConnectionManager extends ConnectionModel {

	/**
	 * Cached shared manager; replaced when the program's registry changes.
	 */
	private static ConnectionManager instance;

	private final ConnectionRegistry registry;

	public ConnectionManager(ConnectionRegistry registry) {
		super(registry);
		this.registry = registry;
	}

	/** The manager of the program's registry. */
	public static synchronized ConnectionManager getInstance() {
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		// A registry registered later through ConnectionRegistry.register makes the cached manager
		// stale, so a new one is built over it instead of writing to the old registry.
		if (instance == null || instance.registry != registry) {
			instance = new ConnectionManager(registry);
		}
		return instance;
	}

	/** Same as {@link #getInstance()}. */
	public static ConnectionManager instance() {
		return getInstance();
	}

	/**
	 * Dialogs are parented to the focused window; when no shell is active, a new top-level shell
	 * is made on the default display.
	 */
	private static Shell shell() {
		Display display = Display.getDefault();
		Shell active = display.getActiveShell();
		return active != null ? active : new Shell(display);
	}

	/**
	 * Saves an SQL connection (for example one accepted from a Quick Share) with the saved SQL
	 * connections; false when it could not be stored.
	 */
	public boolean addConnection(t3.sqlnosql.connections.SqlConnection connection) {
		// Goes to the SqlConnectionStore, not the registry, so the connection is listed with the
		// SQL connections and isKnown finds it.
		return t3.sqlnosql.connections.SqlConnectionStore.getInstance().add(connection);
	}

	// ---------------------------------------------------------------- lookups

	/** The folder or connection with this id, or null. */
	public ConnectionHandle find(UUID id) {
		return registry.getHandle(id);
	}

	/** Same as {@link #find(UUID)}. */
	public ConnectionHandle get(UUID id) {
		return find(id);
	}

	public boolean contains(UUID id) {
		return registry.contains(id);
	}

	public boolean isKnown(UUID id) {
		// Saved SQL connections are known too (see addConnection(SqlConnection)).
		return registry.isKnown(id) || t3.sqlnosql.connections.SqlConnectionStore.getInstance().find(id) != null;
	}

	/** The saved connections. */
	@Override
	public List<ConnectionInfo> getConnections() {
		return registry.getConnections();
	}

	/** The folders. */
	public List<ConnectionFolder> getFolders() {
		return registry.getFolders();
	}

	/** The folders, then the connections. */
	public List<ConnectionHandle> getAllItems() {
		return registry.getAllItems();
	}

	/** The folders as a tree under the invisible root. */
	public FolderTree getTree() {
		// A new FolderTree on every call; it holds no state of its own and reads the registry
		// whenever asked.
		return new FolderTree();
	}

	/** The entries as a tree under the invisible root folder. */
	public final class FolderTree {

		public ConnectionHandle getRoot() {
			return ConnectionFolder.root();
		}

		/** Every folder, the root first. */
		public List<ConnectionHandle> getAllFolders() {
			List<ConnectionHandle> result = new ArrayList<>();
			// The root comes from ConnectionFolder.root() and is not among the registry's folders,
			// so it is added by hand.
			result.add(getRoot());
			result.addAll(registry.getFolders());
			return result;
		}

		/**
		 * The entries in a folder; with {@code nested}, also those in its folders, depth first.
		 */
		public List<ConnectionHandle> getDescendants(ConnectionHandle folder, boolean nested) {
			List<ConnectionHandle> result = new ArrayList<>();
			// The registry stores top-level entries with a null parent, so the root is looked up
			// as null and any other folder by its id.
			collect(folder.isRoot() ? null : folder.getId(), nested, result);
			return result;
		}

		/**
		 * Adds entries in registry order (folders before connections) and, when nested, descends
		 * into each folder right after adding it. Example: a top level holding folder A (with
		 * connection x) and connection y gives A, x, y when nested, and A, y when not.
		 */
		private void collect(UUID folderId, boolean nested, List<ConnectionHandle> result) {
			for (ConnectionHandle child : registry.getChildren(folderId)) {
				result.add(child);
				if (nested && child.isFolder()) {
					collect(child.getId(), true, result);
				}
			}
		}
	}

	/** Whether {@code items} hold a folder called {@code name} (ignoring case) in {@code parentId}. */
	public boolean folderExists(UUID parentId, String name, Collection<?> items) {
		// Null and the root id both mean the top level, where stored folders have a null parent,
		// so the root id is mapped to null before comparing.
		UUID parent = ConnectionHandle.ROOT_ID.equals(parentId) ? null : parentId;
		for (Object item : items) {
			// The collection may hold any objects, such as a viewer's selection; only folder
			// handles count.
			if (item instanceof ConnectionHandle && ((ConnectionHandle) item).isFolder()) {
				ConnectionHandle folder = (ConnectionHandle) item;
				if (Objects.equals(folder.getParentId(), parent) && folder.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- changes

	/**
	 * Opens the connection editor for a new connection in {@code folderId} (null for the top
	 * level); returns the saved connection, or null when the user cancelled.
	 */
	public ConnectionHandle createConnection(UUID folderId) {
		// The dialog is made before it opens so the folder can be set on the info it edits; the
		// saved connection then lands in that folder.
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell(), null, registry);
		ConnectionInfo edited = dialog.getEditedInfo();
		UUID parent = folderId == null || ConnectionHandle.ROOT_ID.equals(folderId) ? null : folderId;
		edited.setFolderId(parent);
		if (dialog.open() != Window.OK) {
			return null;
		}
		return dialog.getSavedConnection();
	}

	/** Makes a folder in {@code parentId} (the root id or null for the top level). */
	public ConnectionHandle createFolder(String name, UUID parentId) {
		return registry.createFolder(name, parentId);
	}

	/**
	 * Opens the connection editor on a saved connection; returns true when it was saved.
	 *
	 * @param folders the folders the connection could be moved to (unused: it stays where it is)
	 */
	public boolean editConnection(UUID id, List<?> folders) {
		ConnectionInfo info = registry.findConnection(id);
		t3.sqlnosql.connections.SqlConnection sql = t3.sqlnosql.connections.SqlConnectionStore.getInstance().find(id);
		// The id is looked up both among the registry's connections and in the SQL store; when
		// both know it, the registry's connection is the one edited.
		if (info == null && sql != null) {
			return new app.connections.tree.SqlConnectionEditor(shell(), sql).open() == Window.OK && addConnection(sql);
		}
		if (info == null) {
			return false;
		}
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell(), info, registry);
		// True only when the user pressed OK and the dialog reports a saved connection.
		return dialog.open() == Window.OK && dialog.getSavedConnection() != null;
	}

	/** Asks for a folder's new name; returns true when it was renamed. */
	public boolean editFolder(ConnectionHandle folder, List<?> folders) {
		// The invisible root cannot be renamed, and connections are not handled here.
		if (folder == null || !folder.isFolder() || folder.isRoot()) {
			return false;
		}
		// While the text is blank the validator returns a non-null message, which keeps OK
		// disabled in the JFace InputDialog.
		InputDialog dialog = new InputDialog(shell(), "Rename Connection Folder", "Please enter the new folder name",
				folder.getName(), text -> text.trim().isEmpty() ? "" : null);
		if (dialog.open() != Window.OK) {
			return false;
		}
		// The entered name is trimmed and escaped before any comparison, so the checks below see
		// the form that would be stored.
		String name = Escapes.NAME_ESCAPER.escape(dialog.getValue().trim());
		// An unchanged name is not a rename and writes nothing.
		if (name.equals(folder.getName())) {
			return false;
		}
		// A change of case only (Prod to PROD) skips the duplicate check, which would otherwise
		// find the folder itself. Any other name is checked against siblings under the same
		// parent, in the given items or, when none are given, in all items.
		if (!name.equalsIgnoreCase(folder.getName()) && folderExists(folder.getParentId(), name, folders == null ? getAllItems() : folders)) {
			MessageDialog.openInformation(shell(), "Rename Connection Folder",
					"A folder by the name of '" + name + "' already exists at this level.");
			return false;
		}
		return registry.renameFolder(folder.getId(), name);
	}

	/** Saves a copy of a connection as "Copy of ..."; returns it, or null. */
	public ConnectionHandle duplicate(UUID id) {
		return registry.duplicate(id);
	}

	/**
	 * Asks the user, then deletes the entries: connections (closed if open) and folders (what a
	 * folder holds moves up to its parent).
	 */
	public void delete(List<?> items) {
		// Only handles are deleted, and never the root; other selected objects and the root are
		// dropped before the question.
		List<ConnectionHandle> handles = new ArrayList<>();
		for (Object item : items) {
			if (item instanceof ConnectionHandle && !((ConnectionHandle) item).isRoot()) {
				handles.add((ConnectionHandle) item);
			}
		}
		if (handles.isEmpty()) {
			return;
		}
		// One entry is named in the question ('Prod'); several are counted (3 items).
		String what = handles.size() == 1 ? "'" + handles.get(0).getName() + "'" : handles.size() + " items";
		if (!MessageDialog.openConfirm(shell(), "Delete", "Are you sure you want to delete " + what + "?")) {
			return;
		}
		// Folders are deleted one by one, each moving its content up and saving. Connections are
		// gathered and deleted in a single call, so the file is written once for all of them.
		List<ConnectionInfo> connections = new ArrayList<>();
		for (ConnectionHandle handle : handles) {
			if (handle.isFolder()) {
				registry.deleteFolder(handle.getId());
			} else if (handle.getInfo() != null) {
				connections.add(handle.getInfo());
			}
		}
		if (!connections.isEmpty()) {
			// The cast picks the Runnable overload, which deletes without asking again; a bare
			// null would be ambiguous between the two overloads.
			registry.deleteConnections(connections, (Runnable) null);
		}
	}

	/** Same as {@link ConnectionRegistry#deleteConnections(List, Runnable)}. */
	public void deleteConnections(List<?> items, Runnable done) {
		registry.deleteConnections(items, done);
	}

	/** Asks on {@code shell}, then deletes the connections, saved SQL connections among them. */
	public void deleteConnections(List<?> items, org.eclipse.swt.widgets.Shell shell) {
		// The registry asks and deletes its own connections; only when the user agreed are the SQL
		// connections among the items removed from the SQL store by id.
		if (registry.deleteConnections(items, shell)) {
			items.stream().filter(t3.sqlnosql.connections.SqlConnection.class::isInstance)
					.forEach(c -> t3.sqlnosql.connections.SqlConnectionStore.getInstance().remove(((t3.sqlnosql.connections.SqlConnection) c).getId()));
		}
	}

	/** Asks for a new name of the SQL connection (proposing the template's name when it has none) and saves it. */
	public boolean renameConnection(t3.sqlnosql.connections.SqlConnection connection, ConnectionHandle defaults) {
		String name = connection.getName() == null ? defaults.getName() : connection.getName();
		org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(shell(), "Rename",
				"New name of the connection:", name, v -> v == null || v.isBlank() ? "Enter a name" : null);
		if (dialog.open() != Window.OK) {
			return false;
		}
		// The validator rejects blank text, so the trimmed name is not empty; add reports whether
		// the store took it.
		connection.setName(dialog.getValue().trim());
		return t3.sqlnosql.connections.SqlConnectionStore.getInstance().add(connection);
	}

	/** The templates new SQL connections start from (the SQL side of the My resources tree). */
	public t3.utils.connman.defaults.ConnectionLookup getPreferences() {
		// The lookup's factory ignores the folder it is given and returns a fresh, empty
		// SqlConnection each time.
		return new t3.utils.connman.defaults.ConnectionLookup(folder -> new t3.sqlnosql.connections.SqlConnection());
	}

	/** The folders a connection may be kept in. */
	public List<ConnectionFolder> getCurrentOwner() {
		return getFolders();
	}

	/** Gives a connection row its colour (null for none) and saves it. */
	public void setColor(ShareItemHolder item, Color color) {
		// Only connection rows that carry info can be coloured; anything else is ignored.
		if (!(item instanceof ConnectionNodeBase) || ((ConnectionNodeBase) item).getInfo() == null) {
			return;
		}
		// The connection is read again from the registry by id, so the change goes to the object
		// the registry saves; a connection deleted in the meantime is ignored.
		ConnectionInfo info = registry.findConnection(((ConnectionNodeBase) item).getInfo().getId());
		if (info == null) {
			return;
		}
		if (color == null) {
			info.setColor("");
		} else {
			RGB rgb = color.getRGB();
			// Two lower-case hex digits per channel: RGB 255, 128, 0 becomes #ff8000.
			info.setColor(String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue));
		}
		// Adding the same id again replaces it in place, stamps the modification time, writes the
		// file and tells the registry's listeners.
		registry.addConnection(info);
	}

	// ---------------------------------------------------------------- connecting

	/** Opens the connection in the background, reporting to {@code task}. */
	public Future<Connection2> connect(ConnectionHandle handle, ConnectionAction action, ConnectTask task) {
		// The registry runs the connect on its own thread and returns the future at once.
		return registry.connect(handle.getInfo(), action, task);
	}

	public boolean isConnecting() {
		return registry.isConnecting();
	}

	public void cancelConnect() {
		registry.cancelConnect();
	}
}
