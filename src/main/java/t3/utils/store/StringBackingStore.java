/*
 * Turns a path string into a file backing store, resolving a relative path through AppPaths.
 */
package t3.utils.store;

import java.io.File;

import app.utils.AppPaths;

/**
 * A file backing store named by a path string, as given to {@link ManagedPropertyStore#fromPath}.
 * A relative path names a file in the program's settings folder.
 */
class StringBackingStore extends FileBackingStore {

	StringBackingStore(String path) {
		// An absolute path is used as is; a relative name such as "prefs.json" goes through
		// AppPaths.resolve.
		super(new File(path).isAbsolute() ? new File(path) : AppPaths.resolve(path).toFile());
	}

}
