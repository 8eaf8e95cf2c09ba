/*
 * Copies collections into reshaped target collections of the same database. For each Unit,
 * reschema connects, drops the target collection, reads the source through a cursor, turns each
 * document into a target document with Unit.reshape and inserts the results in batches of 1000.
 * reshape keeps or moves the listed fields and then applies each Embed, which queries another
 * collection for every source document and embeds the matches as an array or merges the fields of
 * the first match. A ProgressTask set before the run is polled for cancellation per document and
 * receives a log line and one unit of work per finished unit.
 */
package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import app.task.Task;
import app.task.ui.AppAction;
import app.utils.connman.Connection2;
import t3.compare.CollectionComparer;
import t3.utils.document.compare.DocComparer;
import t3.utils.tasks.ProgressTask;

/**
 * A reschema task: for each unit, reads the documents of a source collection, builds each target
 * document as the unit's schema says and writes the target collection.
 */
public class ReschemaTask extends Task {

	/**
	 * The list is stored as given by the setter and read in order by reschema.
	 */
	private List<Unit> units = new ArrayList<>();

	/** Where a run started from a tab reports its progress; null for none. */
	private transient ProgressTask progress;

	public ReschemaTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.RESCHEMA;
	}

	public List<Unit> getUnits() {
		return units;
	}

	public void setUnits(List<Unit> units) {
		this.units = units;
	}

	public void setProgress(ProgressTask progress) {
		this.progress = progress;
	}

	@Override
	protected void execute() throws Exception {
		reschema();
	}

	/** Writes the target collection of every unit (what a run does once the licence allows it). */
	public void reschema() throws Exception {
		for (Unit unit : units) {
			// A null connection is reported as not saved in the Connection Manager.
			Connection2 connection = CollectionComparer.connect(unit.getConnectionId());
			if (connection == null) {
				throw new IllegalStateException("The connection of " + unit.getDatabaseName() + "." + unit.getCollectionName()
						+ " is not saved in the Connection Manager");
			}
			// Needed because the target is dropped before the source is read; equal names would
			// erase the source collection.
			if (unit.getTargetCollection().equals(unit.getCollectionName())) {
				throw new IllegalStateException("The target collection must differ from the source " + unit.getCollectionName());
			}
			MongoDatabase db = connection.getMongoDatabase(unit.getDatabaseName());
			MongoCollection<Document> target = db.getCollection(unit.getTargetCollection());
			// Every run rebuilds the target from scratch, so documents from an earlier run never
			// remain.
			target.drop();
			long written = 0;
			List<Document> batch = new ArrayList<>();
			try (MongoCursor<Document> cursor = db.getCollection(unit.getCollectionName()).find().iterator()) {
				while (cursor.hasNext()) {
					// Cancellation ends the whole run at once; the target keeps only the batches
					// inserted so far and later units are not touched.
					if (progress != null && progress.isCancelled()) {
						return;
					}
					batch.add(unit.reshape(db, cursor.next()));
					// Flushes at 1000 documents and after the last one; 2500 source documents give
					// inserts of 1000, 1000 and 500, while an empty source inserts nothing and
					// leaves the target dropped.
					if (batch.size() == 1000 || !cursor.hasNext()) {
						target.insertMany(batch);
						written += batch.size();
						batch.clear();
					}
				}
			}
			if (progress != null) {
				progress.log(unit.getCollectionName() + " \u2192 " + unit.getTargetCollection() + ": " + written + " documents");
				// One unit of work per finished collection, so a progress total equal to the
				// number of units matches.
				progress.worked(1);
			}
		}
	}

	/**
	 * One collection of a reschema task and its schema: the fields kept (each "path" or
	 * "path -> new.path" to rename or move it; none listed keeps all) and the documents of other
	 * collections embedded or merged into each document.
	 */
	public static class Unit {

		private UUID connectionId;
		private String databaseName;
		private String collectionName;
		private String targetCollection;
		/**
		 * An empty list keeps every field of the source document.
		 */
		private List<String> fields = new ArrayList<>();
		private List<Embed> embeds = new ArrayList<>();

		public Unit(UUID connectionId, String databaseName, String collectionName) {
			this.connectionId = connectionId;
			this.databaseName = databaseName;
			this.collectionName = collectionName;
		}

		public UUID getConnectionId() {
			return connectionId;
		}

		public String getDatabaseName() {
			return databaseName;
		}

		public String getCollectionName() {
			return collectionName;
		}

		/** The collection written, in the same database; by default the source name + "_reschema". */
		public String getTargetCollection() {
			// A source "orders" with no target set writes "orders_reschema"; a blank name counts
			// as unset.
			return targetCollection == null || targetCollection.isBlank() ? collectionName + "_reschema" : targetCollection;
		}

		public void setTargetCollection(String targetCollection) {
			this.targetCollection = targetCollection;
		}

		public List<String> getFields() {
			return fields;
		}

		public void setFields(List<String> fields) {
			this.fields = fields;
		}

		public List<Embed> getEmbeds() {
			return embeds;
		}

		public void setEmbeds(List<Embed> embeds) {
			this.embeds = embeds;
		}

		/** The target document of {@code source}. */
		public Document reshape(MongoDatabase db, Document source) {
			Document ret;
			// With no fields listed the target starts as a copy of the whole source document.
			if (fields.isEmpty()) {
				ret = new Document(source);
			} else {
				ret = new Document();
				for (String field : fields) {
					// "a.b -> c" gives from "a.b" and target path "c"; without an arrow the field
					// keeps its path.
					String[] parts = field.split("->");
					String from = parts[0].trim();
					Object value = DocComparer.getValue(source, from);
					// A null value is copied only when the path exists, so an explicit null is
					// kept while a missing field is left out.
					if (value != null || hasPath(source, from)) {
						put(ret, parts.length > 1 ? parts[1].trim() : from, value);
					}
				}
			}
			// Embeds run after the fields, so an embedded array can replace a kept field at the
			// same path, while merged fields only fill keys that are still missing.
			for (Embed embed : embeds) {
				embed.apply(db, source, ret);
			}
			return ret;
		}

		private static boolean hasPath(Document doc, String path) {
			// For "a.b.c" the value at "a.b" must be a Document holding the key "c"; for a path
			// without dots the source document itself is checked.
			int dot = path.lastIndexOf('.');
			Object parent = dot < 0 ? doc : DocComparer.getValue(doc, path.substring(0, dot));
			return parent instanceof Document && ((Document) parent).containsKey(path.substring(dot + 1));
		}

		/** Sets a dotted path, creating the embedded documents on the way. */
		static void put(Document doc, String path, Object value) {
			// Any non-document value on the way is replaced with a new Document; put(doc, "x.y",
			// 5) on {x: 3} gives {x: {y: 5}}.
			String[] parts = path.split("\\.");
			Document current = doc;
			for (int i = 0; i < parts.length - 1; i++) {
				Object next = current.get(parts[i]);
				if (!(next instanceof Document)) {
					next = new Document();
					current.put(parts[i], next);
				}
				current = (Document) next;
			}
			current.put(parts[parts.length - 1], value);
		}
	}

	/**
	 * Documents of another collection (same database) joined to each document: those whose
	 * {@code foreignField} equals the document's {@code localField}, projected on {@code fields}
	 * (all when empty). With a target path they are embedded there as an array; without one the
	 * fields of the first of them are merged into the document.
	 */
	public static class Embed {

		private String collectionName;
		private String localField;
		private String foreignField;
		private String as;
		private List<String> fields = new ArrayList<>();

		public Embed(String collectionName, String localField, String foreignField, String as) {
			this.collectionName = collectionName;
			this.localField = localField;
			this.foreignField = foreignField;
			this.as = as;
		}

		public String getCollectionName() {
			return collectionName;
		}

		public String getLocalField() {
			return localField;
		}

		public String getForeignField() {
			return foreignField;
		}

		public String getAs() {
			return as;
		}

		public List<String> getFields() {
			return fields;
		}

		void apply(MongoDatabase db, Document source, Document target) {
			// A Unit without connection or names, used only for reshape's field selection on the
			// joined documents.
			Unit projection = new Unit(null, null, null);
			projection.setFields(fields);
			List<Document> joined = new ArrayList<>();
			// One query per source document; when the local field is missing the filter value is
			// null, which in MongoDB matches documents whose foreign field is null or missing.
			for (Document doc : db.getCollection(collectionName).find(Filters.eq(foreignField, DocComparer.getValue(source, localField)))) {
				joined.add(projection.reshape(db, doc));
			}
			if (as != null && !as.isBlank()) {
				// With a target path the result is always an array there, empty when nothing
				// matched.
				Unit.put(target, as, joined);
			} else if (!joined.isEmpty()) {
				// Merge mode uses only the first match, never copies its _id, and keeps keys the
				// target already has because of putIfAbsent.
				for (String key : joined.get(0).keySet()) {
					if (!key.equals("_id")) {
						target.putIfAbsent(key, joined.get(0).get(key));
					}
				}
			}
		}

		@Override
		public String toString() {
			// Reads, for example, "customers (custId = customerId) as customer: name, city".
			return collectionName + " (" + foreignField + " = " + localField + ")" + (as == null || as.isBlank() ? "" : " as " + as)
					+ (fields.isEmpty() ? "" : ": " + String.join(", ", fields));
		}
	}
}
