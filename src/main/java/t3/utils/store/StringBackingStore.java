package t3.utils.store;

import java.io.File;

/**
 * A file backing store named by a path string, as given to {@link ManagedPropertyStore#fromPath}.
 */
class StringBackingStore extends FileBackingStore {

	StringBackingStore(String path) {
		super(new File(path));
	}

}
