/*
 * Runs as a Callable that turns a Hackolade model file into a list of HackoladeUnit. It first maps
 * every container GUID to its name. Then, for each collection, it looks up the SQL table of the
 * same name in the owner's schema cache, builds a full mapping for it with UnitBuilder, trims that
 * mapping to the fields the collection lists, and picks the target database from the container
 * map. The progress dialog message changes per collection, and the finally block closes the dialog
 * whether reading succeeds or throws.
 */
package t3.eldanex.gui.sqlmigration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.utils.connman.ProgressDialog;
import t3.sqlnosql.TableRef;
import t3.utils.migration.HackoladeUnit;
import t3.utils.migration.UnitBuilder;
import t3.utils.migration.UnitList;

/**
 * Reads the collections of a Hackolade model (JSON) as migration units: each collection is
 * filled from the SQL table of the same name, with the fields the model gives it, into the
 * database its container names.
 */
class HackoladeImporter implements Callable<List<HackoladeUnit>> {

	private final SqlImportTab owner;

	private final ProgressDialog progressDialog;

	private final File file;

	HackoladeImporter(SqlImportTab owner, ProgressDialog progressDialog, File file) {
		this.owner = owner;
		this.progressDialog = progressDialog;
		this.file = file;
	}

	@Override
	public List<HackoladeUnit> call() throws Exception {
		try {
			// The whole file is read as UTF-8. getAsJsonObject throws if the top level is not an
			// object, and that exception reaches the caller after the dialog is closed.
			JsonObject model = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
			Map<String, String> containers = new HashMap<>();
			// array() yields an empty array when "containers" is missing, so every unit then gets
			// the fallback database.
			for (JsonElement container : array(model, "containers")) {
				containers.put(string(container, "GUID"), string(container, "name"));
			}
			List<HackoladeUnit> units = new ArrayList<>();
			for (JsonElement collection : array(model, "collections")) {
				String name = string(collection, "collectionName");
				// The table reference is built from the collection name alone, with its other two
				// parts left null.
				TableRef table = new TableRef(null, null, name);
				// A collection with no name, or with no matching table, is logged and skipped, so
				// the result may hold fewer units than the model has collections.
				if (name == null || owner.schemaCache.isMissing(table)) {
					Logger.warn("No SQL table for the Hackolade collection {}", name);
					continue;
				}
				progressDialog.setMessage("Reading " + name + "...");
				UnitList mapping = new UnitBuilder(owner.schemaCache).build(table);
				JsonElement properties = collection.getAsJsonObject().get("properties");
				// Only a non-empty properties object filters fields; a missing, non-object or
				// empty one keeps every column. Example: properties {id, name} on a table with id,
				// name and created keeps id and name and drops created.
				if (properties != null && properties.isJsonObject() && properties.getAsJsonObject().size() > 0) {
					// Field keys are matched to property names exactly, so a column whose name
					// differs in case from its property is removed.
					mapping.getFields().getChildren().removeIf(field -> !properties.getAsJsonObject().has((String) field.getKey()));
				}
				String database = containers.get(string(collection, "bucketId"));
				// Without a matching container, the database falls back to the table reference's
				// schema.
				units.add(new HackoladeUnit(database != null ? database : table.getSchema(), name, mapping));
			}
			return units;
		} finally {
			progressDialog.close();
		}
	}

	private static JsonArray array(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	/**
	 * Returns null for a non-object element, a missing key or a JSON null; any other value goes
	 * through Gson's getAsString.
	 */
	private static String string(JsonElement object, String key) {
		JsonElement element = object.isJsonObject() ? object.getAsJsonObject().get(key) : null;
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
