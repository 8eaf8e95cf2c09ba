/*
 * Keeps each section's JSON in a concurrent map, with no file involved; a null or empty section
 * name is ignored on put and reads as an empty object.
 */
package t3.utils.ad.store;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class InMemoryJsonSettingsBackend implements SettingsBackend {
    private final ConcurrentMap entries = new ConcurrentHashMap<>();

    @Override
    public JsonObject getSection(String sectionName) {
        if (sectionName == null || sectionName.isEmpty()) {
            return new JsonObject();
        }

        JsonElement elementToGet = (JsonElement) entries.get(sectionName);
        if (elementToGet == null) {
            return new JsonObject();
        }

        if (elementToGet.isJsonObject()) {
            // Copies on read and on put, so callers that mutate their objects never change the
            // stored state.
            return elementToGet.getAsJsonObject().deepCopy();
        }

        return new JsonObject();
    }

    @Override
    public void putSection(String sectionName, JsonObject object) {
        if (sectionName == null || sectionName.isEmpty()) {
            return;
        }
        if (object == null) {
            // A null section is stored as JSON null, which getSection reads back as an empty
            // object.
            entries.put(sectionName, JsonNull.INSTANCE);
        } else {
            entries.put(sectionName, object.deepCopy());
        }
    }
}
