/*
 * Writes a property store's entries as a single pretty-printed UTF-8 JSON object and, on read,
 * replaces the store's contents with that object's entries. Every value is turned into a string on
 * write, so numbers and booleans come back as strings.
 */
package t3.utils.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Writes a store as one JSON object of string values and reads it back.
 */
class JsonStoreFormat extends StoreFormat {

	/**
	 * Gson instances are thread-safe, so one shared instance serves every call.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	@Override
	public void write(PropertyStore store, OutputStream output) throws IOException {
		JsonObject json = new JsonObject();
		for (Object entry : store.toMap().entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			// A null value is written as JSON null, and a non-string key such as 42 becomes "42".
			json.addProperty(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
		// The writer is flushed but not closed: the caller owns the stream.
		Writer writer = new OutputStreamWriter(output, StandardCharsets.UTF_8);
		GSON.toJson(json, writer);
		writer.flush();
	}

	@Override
	@SneakyThrows
	public void read(PropertyStore store, InputStream input) throws IOException {
		JsonElement parsed = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		// An array or bare value at the top loads as an empty object and so just clears the store.
		JsonObject json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
		// Clearing and refilling under one lock keeps readers from seeing a partial load.
		store.runLocked(() -> {
			store.clear();
			for (Map.Entry<String, JsonElement> e : json.entrySet()) {
				// Nulls written for null values are skipped here, so those keys end up absent
				// after a load.
				if (!e.getValue().isJsonNull()) {
					store.putString(e.getKey(), e.getValue().getAsString());
				}
			}
		});
	}

}
