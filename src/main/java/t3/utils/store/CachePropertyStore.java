/*
 * Keeps string properties in a Guava cache, guarding writes, snapshots and callLocked with one
 * shared lock object; reads skip the lock and return "" for keys that are missing or evicted.
 */
package t3.utils.store;

import com.google.common.cache.Cache;
import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

/**
 * Store kept in a cache, so entries may be evicted when the cache is bounded. Absent keys read as
 * "", like the map store.
 */
class CachePropertyStore extends PropertyStore {

	private final Object lock = new Object();
	final Cache cache;

	CachePropertyStore(Cache cache) {
		this.cache = cache;
	}

	@Override
	public Map toMap() {
		synchronized (lock()) {
			// Copies the live view, so the returned map stays fixed after later puts or evictions.
			return Maps.newHashMap(cache.asMap());
		}
	}

	@Override
	public void putString(String key, String string) {
		synchronized (lock()) {
			cache.put(key, string);
		}
	}

	@Override
	public String getString(String key) {
		Object value = cache.getIfPresent(key);
		// A null from getIfPresent means the key was never put, was removed or was evicted; all of
		// these read as "".
		return value == null ? "" : (String) value;
	}

	@Override
	public void removeString(String key) {
		synchronized (lock()) {
			cache.invalidate(key);
		}
	}

	@Override
	void clear() {
		synchronized (lock()) {
			cache.invalidateAll();
		}
	}

	/**
	 * The object every access synchronizes on.
	 */
	Object lock() {
		return lock;
	}

	@Override
	public Object callLocked(ThrowingSupplier f) throws Throwable {
		synchronized (lock()) {
			// Holds the same lock as put, remove and clear, so a supplier's steps are not
			// interleaved with them.
			return f.get();
		}
	}

}
