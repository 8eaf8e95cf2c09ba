/*
 * Uses the cache object itself as the lock, so stores that wrap the same cache exclude each other.
 */
package t3.utils.store;

import com.google.common.cache.Cache;

/**
 * Cache store for a cache that other stores may share: it locks on the cache itself, so every
 * store over the same cache is serialized with the others.
 */
class SharedCachePropertyStore extends CachePropertyStore {

	SharedCachePropertyStore(Cache cache) {
		super(cache);
	}

	@Override
	Object lock() {
		// Any other code that synchronizes on this cache also contends with these stores.
		return cache;
	}

}
