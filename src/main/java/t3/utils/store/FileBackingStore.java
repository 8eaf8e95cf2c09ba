/*
 * Reads and writes the whole byte content of one file, writing through a temporary file in the
 * same folder that is then moved over the target.
 */
package t3.utils.store;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Saves the bytes to a file. A write goes to a temporary file next to it first and then replaces
 * the file, so a failed write never leaves a half-written file behind.
 */
class FileBackingStore implements BackingStore {

	private final File file;

	FileBackingStore(File file) {
		this.file = file;
	}

	@Override
	public byte[] read() throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	@Override
	public void write(byte[] data) throws IOException {
		Path target = file.toPath().toAbsolutePath();
		Path parent = target.getParent();
		if (parent != null) {
			Files.createDirectories(parent);
		}
		// The temp file sits beside the target so the move stays on one file system.
		Path temp = Files.createTempFile(parent, target.getFileName().toString(), ".tmp");
		try {
			Files.write(temp, data);
			try {
				Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				// Falls back to a plain replacing move where the file system cannot move
				// atomically.
				Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} finally {
			// After a successful move the temp is gone and this does nothing; after a failure it
			// removes the leftover.
			Files.deleteIfExists(temp);
		}
	}

}
