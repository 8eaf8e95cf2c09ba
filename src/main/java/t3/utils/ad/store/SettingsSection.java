/*
 * Reads and writes single keys of one JSON section through a SettingsBackend, converting values
 * with Gson. get and getOrDefault fetch the section anew on each call. put changes one key and
 * writes the whole section back while holding the backend's lock, so puts through sections sharing
 * a backend do not lose each other's keys.
 */
package t3.utils.ad.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.utils.store.AppPreferences;

/**
 * One named section of the JSON settings (by default the file {@code properties.json} in the
 * settings folder). Values are stored as JSON and read back as the class asked for; a value that
 * was never stored can fall back to the older {@link AppPreferences}.
 */
public class SettingsSection {

	/**
	 * serializeNulls keeps null fields of stored objects as JSON nulls instead of dropping them.
	 */
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final SettingsBackend backend;
	private final String section;

	/** The section in the default settings file. */
	public SettingsSection(String section) {
		this(SettingsBackendFactory.getDefaultBackend(), section);
	}

	public SettingsSection(SettingsBackend backend, String section) {
		this.backend = backend;
		this.section = section;
	}

	/**
	 * The stored value as the given class, or null when the key is not stored, is stored as null,
	 * or cannot be read as that class.
	 */
	public <T> T get(String key, Class<T> type) {
		JsonElement element = backend.getSection(section).get(key);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		try {
			return GSON.fromJson(element, type);
		} catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
			Logger.warn(e, "Cannot read setting {}.{} as {}", section, key, type.getSimpleName());
			return null;
		}
	}

	/**
	 * The stored value, or, when the key was never stored (or cannot be read as the class), the
	 * fallback applied to the shared {@link AppPreferences}. A key stored as null gives null.
	 */
	public <T> T getOrDefault(String key, Class<T> type, Function<AppPreferences, ? extends T> fallback) {
		JsonObject data = backend.getSection(section);
		if (data.has(key)) {
			JsonElement element = data.get(key);
			if (element.isJsonNull()) {
				return null;
			}
			try {
				return GSON.fromJson(element, type);
			} catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
				// An unreadable value falls through to the fallback after this warning, so a
				// stored "abc" read as Integer yields the fallback's value.
				Logger.warn(e, "Cannot read setting {}.{} as {}, using the default", section, key, type.getSimpleName());
			}
		}
		return fallback.apply(AppPreferences.getInstance());
	}

	/** Same as {@link #getOrDefault(String, Class, Function)}. */
	public <T> T getWithDefault(String key, Class<T> type, Function<AppPreferences, ? extends T> fallback) {
		return getOrDefault(key, type, fallback);
	}

	/** Stores the value (null included) under the key and writes the section. */
	public void put(String key, Object value) {
		// Converted outside the lock, which then covers only the read, change and write of the
		// section.
		JsonElement element = GSON.toJsonTree(value);
		// Read, change and write back as one step, so two writers of the section keep both keys.
		synchronized (backend) {
			JsonObject data = backend.getSection(section);
			data.add(key, element);
			backend.putSection(section, data);
		}
	}
}
