/*
 * Immutable snapshot of a path's state at the moment it was read; later changes on disk are not
 * reflected. The constructor is package-private, so instances come from this package, such as from
 * FileInfos.forPath.
 */
package app.utils.export;

import java.nio.file.Path;

/**
 * What is known about a target path of an export: whether something exists there, whether it is
 * a folder, and the size and last modification time of an existing file.
 */
public final class FileInfo {

	private final Path path;
	private final boolean exists;
	private final boolean directory;
	private final long size;
	private final long lastModified;

	/**
	 * For a missing or unreadable path, FileInfos passes false, false, 0 and 0.
	 */
	FileInfo(Path path, boolean exists, boolean directory, long size, long lastModified) {
		this.path = path;
		this.exists = exists;
		this.directory = directory;
		this.size = size;
		this.lastModified = lastModified;
	}

	public Path getPath() {
		return path;
	}

	public boolean exists() {
		return exists;
	}

	public boolean isDirectory() {
		return directory;
	}

	/** The size in bytes; 0 when nothing exists at the path. */
	public long getSize() {
		return size;
	}

	/** The last modification time in milliseconds since the epoch; 0 when nothing exists. */
	public long getLastModified() {
		return lastModified;
	}
}
