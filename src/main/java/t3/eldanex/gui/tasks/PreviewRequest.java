/*
 * Describes one reschema unit's source and schema, and converts between that description, a
 * ReschemaTask.Unit and a plain map. The name holds the database and collection joined at the
 * first dot, and both halves are cut from it on demand. Export builds the MongoDB cursor for the
 * chosen mode and wraps it in a StreamCursor that reshapes each document through a Unit rebuilt
 * from the current fields and embeds.
 */
package t3.eldanex.gui.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Sorts;

import app.utils.connman.Connection2;
import t3.eldanex.gui.layout.ExportMode;
import t3.task.ReschemaTask;
import t3.utils.io.data.cursor.StreamCursor;

/**
 * A reschema source with its schema: the collection ({@code name} is "database.collection"), the
 * fields kept (see {@link ReschemaTask.Unit}) and the collections embedded or merged. Its export
 * reads documents of the collection and yields them reshaped.
 */
public class PreviewRequest extends SchemaSource {

	private List<String> fields;
	private List<ReschemaTask.Embed> embeds = new ArrayList<>();

	public PreviewRequest(UUID connectionId, String name, String title, List<String> fields) {
		super(connectionId, name, title);
		// Copied, so later changes to the caller's list do not alter the request; a null list
		// throws.
		this.fields = new ArrayList<>(fields);
	}

	/** The source and schema of a unit of a reschema task. */
	public static PreviewRequest of(ReschemaTask.Unit unit) {
		// For database "shop" and collection "orders", the name is "shop.orders" and the title is
		// "orders".
		PreviewRequest request = new PreviewRequest(unit.getConnectionId(), unit.getDatabaseName() + "." + unit.getCollectionName(),
				unit.getCollectionName(), unit.getFields());
		request.embeds.addAll(unit.getEmbeds());
		return request;
	}

	@SuppressWarnings("unchecked")
	public static PreviewRequest fromMap(Map<String, Object> map) {
		Object id = map.get("connectionId");
		PreviewRequest request = new PreviewRequest(id == null ? null : UUID.fromString(id.toString()), (String) map.get("name"),
				(String) map.get("title"), (List<String>) map.get("fields"));
		// The embeds are taken from the map as they are, so it must hold Embed objects rather than
		// a serialised form; a missing key throws.
		request.embeds.addAll((List<ReschemaTask.Embed>) map.get("embeds"));
		return request;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		// Copies, so the map does not share the request's lists.
		map.put("fields", new ArrayList<>(fields));
		map.put("embeds", new ArrayList<>(embeds));
		return map;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = new ArrayList<>(fields);
	}

	public List<ReschemaTask.Embed> getEmbeds() {
		return embeds;
	}

	public String getDatabaseName() {
		// Cuts at the first dot: for "shop.orders.archive" the database is "shop"; a name without
		// a dot makes indexOf return -1, and substring throws.
		return getName().substring(0, getName().indexOf('.'));
	}

	public String getCollectionName() {
		// For "shop.orders.archive" this gives "orders.archive", since only the first dot splits.
		return getName().substring(getName().indexOf('.') + 1);
	}

	/** The unit of a reschema task this request describes. */
	public ReschemaTask.Unit toUnit() {
		// Copies both lists, so the unit and the request can change independently.
		ReschemaTask.Unit unit = new ReschemaTask.Unit(getConnectionId(), getDatabaseName(), getCollectionName());
		unit.setFields(new ArrayList<>(fields));
		unit.setEmbeds(new ArrayList<>(embeds));
		return unit;
	}

	/** Reads the documents {@code mode} and {@code count} choose (all in {@link ExportMode#FULL}). */
	public Export export(Connection2 connection, ExportMode mode, int count) {
		// The database is opened by the first half of the name; the collection is looked up only
		// when cursor is called.
		return new Export(connection.getMongoDatabase(getDatabaseName()), mode, count);
	}

	/** The documents an export reads, reshaped. */
	public final class Export {

		private final MongoDatabase db;
		private final ExportMode mode;
		private final int count;

		Export(MongoDatabase db, ExportMode mode, int count) {
			this.db = db;
			this.mode = mode;
			this.count = count;
		}

		public StreamCursor cursor() {
			MongoCollection<Document> collection = db.getCollection(getCollectionName());
			// A new Unit for each cursor picks up the fields and embeds as they are at that
			// moment.
			ReschemaTask.Unit unit = toUnit();
			return new StreamCursor(switch (mode) {
				case FULL -> collection.find().iterator();
				// Reverse natural order with a limit gives count documents from the end of the
				// collection.
				case LAST -> collection.find().sort(Sorts.descending("$natural")).limit(count).iterator();
				// $sample picks count documents at random; QUICK takes the same path.
				case RANDOM, QUICK -> collection.aggregate(List.of(Aggregates.sample(count))).iterator();
				// Any other mode reads the first count documents in natural order.
				default -> collection.find().limit(count).iterator();
			}, doc -> unit.reshape(db, doc));
		}
	}
}
