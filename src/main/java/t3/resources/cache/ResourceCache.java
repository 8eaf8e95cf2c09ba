/*
 * Keeps a single process-wide map from resource id to the entry that has loaded content, so later
 * requests for the same id get that entry.
 */
package t3.resources.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import t3.resources.ResourceEntry;

/**
 * Keeps the saved resources whose content has been loaded, by id.
 */
public final class ResourceCache {

	public static final ResourceCache INSTANCE = new ResourceCache();

	/**
	 * A concurrent map, so callers on different threads can read and store entries without outside
	 * locking.
	 */
	private final Map<String, ResourceEntry> entries = new ConcurrentHashMap<>();

	private ResourceCache() {
	}

	/**
	 * Returns the entry of the resource's id that holds loaded content: the cached one when there
	 * is one, else the given entry, which is cached when its content is present.
	 */
	public ResourceEntry ensureResourceContentIsCached(ResourceEntry resource) {
		ResourceEntry cached = entries.get(resource.getId());
		// A cached entry wins only while it still holds content; one whose content was set back to
		// null is passed over.
		if (cached != null && cached.getContent() != null) {
			return cached;
		}
		// An entry without content is returned but never stored, so it cannot replace a cached
		// one.
		if (resource.getContent() != null) {
			entries.put(resource.getId(), resource);
		}
		return resource;
	}
}
