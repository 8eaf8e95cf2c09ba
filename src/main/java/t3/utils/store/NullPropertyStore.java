/*
 * PropertyStore that discards writes and holds nothing: getString always returns an empty string,
 * so the typed getters return their defaults, and callLocked runs the action without any lock.
 */
package t3.utils.store;

import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

class NullPropertyStore extends PropertyStore {

    @Override
    public void putString(String key, String string) {
        
    }

    @Override
    public String getString(String key) {
        return "";
    }

    @Override
    public void removeString(String key) {
        
    }

    @Override
    void clear() {
        
    }

    @Override
    public Map toMap() {
        return Maps.newHashMap();
    }

    @Override
    public Object callLocked(ThrowingSupplier f) throws Throwable {
        return f.get();
    }

}
