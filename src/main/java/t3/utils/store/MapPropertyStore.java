/*
 * PropertyStore over a caller-supplied Map, where every operation runs while holding one private
 * lock object.
 */
package t3.utils.store;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.SneakyThrows;

import app.utils.ThrowingSupplier;

class MapPropertyStore extends PropertyStore {

    private final Object lock = new Object();
    /**
     * Kept as given, so the caller's map is the one being mutated.
     */
    final Map map;

    MapPropertyStore(Map map) {
        this.map = map;
    }

    @Override
    @SneakyThrows
    public void putString(String key, String string) {
        callLocked(() -> (String) map.put(key, string));
    }

    @Override
    @SneakyThrows
    public String getString(String key) {
        // A missing key yields an empty string instead of null.
        return (String) callLocked(() -> (String) map.getOrDefault(key, ""));
    }

    @Override
    @SneakyThrows
    public void removeString(String key) {
        callLocked(() -> (String) map.remove(key));
    }

    @Override
    @SneakyThrows
    void clear() {
        runLocked(() -> map.clear());
    }

    @Override
    @SneakyThrows
    public Map toMap() {
        // Returns a copy taken under the lock, so later changes do not appear in it.
        return (Map) callLocked(() -> Maps.newHashMap(map));
    }

    @Override
    public Object callLocked(ThrowingSupplier f) throws Throwable {
        // synchronized is reentrant, so an action run here may call this store's other methods, as
        // XmlStoreFormat.read does.
        synchronized (lock) {
            return f.get();
        }
    }

}
