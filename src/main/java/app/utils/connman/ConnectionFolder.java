/*
 * Represents a Connection Manager folder as a fixed id with a changeable name and parent id.
 * Folders point to their parent by id only, and identity, equality and hashing rest on the id
 * alone.
 */
package app.utils.connman;

import java.util.Objects;
import java.util.UUID;

/**
 * A folder of the Connection Manager: a name and the folder it is in.
 */
public final class ConnectionFolder implements ConnectionHandle {

	private final UUID id;
	private String name;
	private UUID parentId;

	/** A folder; a null parent means the top level. */
	public ConnectionFolder(UUID id, String name, UUID parentId) {
		this.id = Objects.requireNonNull(id);
		// Null names become empty text, so getSortKey and toString never meet null.
		this.name = name == null ? "" : name;
		this.parentId = parentId;
	}

	/** The invisible root folder. */
	public static ConnectionFolder root() {
		return new ConnectionFolder(ROOT_ID, "", null);
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	@Override
	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		// Name and parent are ignored, so a renamed or moved folder still equals its older copy,
		// and every root() instance equals every other.
		return o instanceof ConnectionFolder && id.equals(((ConnectionFolder) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
