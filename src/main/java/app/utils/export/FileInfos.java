/*
 * Static factory that reads a path's basic attributes in one call and folds any failure into a
 * FileInfo that reports nothing existing.
 */
package app.utils.export;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Reads {@link FileInfo}s.
 */
public final class FileInfos {

	private FileInfos() {
	}

	/** What is at the path now; a path that can't be read counts as not existing. */
	public static FileInfo forPath(Path path) {
		try {
			BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
			return new FileInfo(path, true, attributes.isDirectory(), attributes.size(),
					attributes.lastModifiedTime().toMillis());
		} catch (IOException | SecurityException e) {
			// A permission error looks the same as a missing file here, so callers cannot tell the
			// two apart.
			return new FileInfo(path, false, false, 0, 0);
		}
	}
}
