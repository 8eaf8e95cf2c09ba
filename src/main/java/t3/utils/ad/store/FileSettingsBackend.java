/*
 * Persists all settings sections as members of one JSON object in a single file, which is read
 * again on every call. Reads tolerate a missing or broken file by returning an empty object.
 * Updates read the file, replace one section and rewrite the whole file under a write lock.
 */
package t3.utils.ad.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.pmw.tinylog.Logger;

public class FileSettingsBackend implements SettingsBackend {
    private final Path filePath;
    /**
     * serializeNulls keeps members holding JSON null in the written file instead of dropping them.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * The lock is per instance, so it only orders threads that share this backend object, not
     * other processes or instances.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();


    public FileSettingsBackend(Path filePath) {
        this.filePath = filePath;
    }

    /**
     * Any read or parse failure, or a top-level value that is not an object, is logged and treated
     * as no settings.
     */
    private JsonObject readJson() {
        try {
            if (!Files.exists(filePath)) {
                return new JsonObject();
            }
            String content = Files.readString(filePath);
            return JsonParser.parseString(content).getAsJsonObject();
        } catch (IOException | IllegalStateException | JsonSyntaxException e) {
            Logger.error(e);
            return new JsonObject();
        }
    }

    /**
     * Unlike readJson, failures propagate here, so putSection skips the write rather than
     * replacing a broken file with a single section.
     */
    private JsonObject readJsonForUpdate() throws IOException {
        if (!Files.exists(filePath)) {
            return new JsonObject();
        }
        try {
            // An empty file holds no settings that a write could erase.
            JsonElement json = JsonParser.parseString(Files.readString(filePath));
            return json.isJsonNull() ? new JsonObject() : json.getAsJsonObject();
        } catch (IllegalStateException | JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    private void writeJson(JsonObject json) throws IOException {
        String content = gson.toJson(json);
        // Overwrites the whole file with the serialized object.
        Files.writeString(filePath, content);
    }

    @Override
    public JsonObject getSection(String section) {
        lock.readLock().lock();
        try {
            JsonObject all = readJson();
            // A missing section reads as an empty object rather than null.
            if (all.has(section)) {
                return all.get(section).getAsJsonObject();
            }
            return new JsonObject();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void putSection(String section, JsonObject data) {
        lock.writeLock().lock();
        try {
            // The read and the write both happen under the write lock, so other sections already
            // in the file are kept. A failed read or write is logged and the data is not saved.
            JsonObject all = readJsonForUpdate();
            all.add(section, data);
            writeJson(all);
        } catch (IOException e) {
            org.pmw.tinylog.Logger.error(e);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
