/*
 * Gives the Connection Manager tree one type for folders and saved connections, mostly through
 * default methods that branch on getInfo(). A folder yields null there, so connection-only queries
 * return null, empty text or false. Live state is never stored on the entry: getConnection asks
 * ConnectionRegistry by id on every call, so isConnected, getServerVersion and the listener
 * methods reflect the registry at that moment. The static helpers choose the styled part of tree
 * labels from a handle or a HandleSource.
 */
package app.utils.connman;

import java.util.Locale;
import java.util.UUID;

import t3.utils.connman.version.ServerVersion;

/**
 * An entry of the Connection Manager tree: a saved connection ({@link ConnectionInfo}) or a
 * folder ({@link ConnectionFolder}). The live state of a connection entry (connected, server
 * version) comes from the program's {@link ConnectionRegistry}.
 */
public interface ConnectionHandle {

	/** Id of the invisible root folder all top-level entries hang from. */
	UUID ROOT_ID = new UUID(0L, 0L);

	UUID getId();

	/** Same as {@link #getId()}. */
	default UUID getUuid() {
		return getId();
	}

	String getName();

	void setName(String name);

	/** The folder the entry is in; null for the root and top-level entries. */
	UUID getParentId();

	default boolean isFolder() {
		return false;
	}

	/** Same as {@link #isFolder()}. */
	default boolean isGroup() {
		return isFolder();
	}

	default boolean isRoot() {
		// Only the id is compared, so any entry carrying ROOT_ID counts as the root.
		return ROOT_ID.equals(getId());
	}

	/** The saved connection, null for a folder. */
	default ConnectionInfo getInfo() {
		// Only ConnectionInfo instances count as connections; for every other implementation the
		// connection queries below return null, empty text or false.
		return this instanceof ConnectionInfo ? (ConnectionInfo) this : null;
	}

	/** Same as {@link #getInfo()}: its display name and read-only flag describe the server. */
	default ConnectionInfo getServerInfo() {
		return getInfo();
	}

	/** Same as {@link #getInfo()}. */
	default ConnectionInfo getServer() {
		return getInfo();
	}

	/** The entry itself. */
	default ConnectionHandle getEntry() {
		return this;
	}

	/** The live connection of the entry, or null. */
	default Connection2 getConnection() {
		// Folders return null without asking the registry.
		return getInfo() == null ? null : ConnectionRegistry.getInstance().getConnection(getId());
	}

	default boolean isConnected() {
		return getConnection() != null;
	}

	/** The server version of the live connection, or null when not connected. */
	default ServerVersion getServerVersion() {
		Connection2 c = getConnection();
		return c == null ? null : c.getVersion();
	}

	/** Sorts folders before connections, then by name ignoring case. */
	default String getSortKey() {
		// Example: folder "Prod" gives "0prod" and connection "alpha" gives "1alpha", so every
		// folder sorts before every connection. Locale.ROOT keeps the lowercasing the same under
		// any system locale.
		return (isFolder() ? "0" : "1") + getName().toLowerCase(Locale.ROOT);
	}

	/** The connection string, empty for a folder. */
	default String getUri(boolean withPassword) {
		return getInfo() == null ? "" : getInfo().getUri(withPassword);
	}

	default String getUserName() {
		return getInfo() == null ? "" : getInfo().getUsername();
	}

	default String getSshUserName() {
		return getInfo() == null ? "" : getInfo().getSshUserName();
	}

	/** Local entries belong to the user. */
	default boolean isOwner() {
		return true;
	}

	/** Local connection entries let the user copy their password. */
	default boolean canCopyPassword() {
		return getInfo() != null;
	}

	/** Listens to the live connection, when there is one. */
	default void addListener(ConnectionListener listener) {
		// Does nothing when there is no live connection at call time; the listener is not kept for
		// a later connect.
		Connection2 c = getConnection();
		if (c != null) {
			c.addListener(listener);
		}
	}

	default void removeListener(ConnectionListener listener) {
		// Removal likewise reaches only the connection that is live at the moment of the call.
		Connection2 c = getConnection();
		if (c != null) {
			c.removeListener(listener);
		}
	}

	/** The styled part of a label for an object of the connection: the connection's name. */
	static String styleKey(ConnectionHandle handle, String objectName) {
		return handle == null ? null : handle.getName();
	}

	/** The styled part of a label for an inner object of an outer one: the outer name. */
	static String pairStyleKey(ConnectionHandle handle, String outerName, String innerName) {
		// A null handle gives null even when outerName is set.
		return handle == null ? null : outerName;
	}

	/** Same as {@link #styleKey(ConnectionHandle, String)}, for the handle of a source (may be null). */
	static String styleKeyFrom(t3.handle.HandleSource source, String objectName) {
		return styleKey(source == null ? null : source.getHandle(), objectName);
	}

	/** Same as {@link #pairStyleKey}, for the handle of a source (may be null). */
	static String pairStyleKeyFrom(t3.handle.HandleSource source, String outerName, String innerName) {
		return pairStyleKey(source == null ? null : source.getHandle(), outerName, innerName);
	}

	/** The styled part of a database label: the name of the connection, or null. */
	static String lookupDatabase(ConnectionInfo info, String database) {
		return info == null ? null : info.getName();
	}
}
