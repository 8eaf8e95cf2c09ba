/*
 * Holds a job's connection ids and its ordered units, plus four listener lists. The listener lists
 * are created on first use, and being transient they are neither saved nor copied. The id setters
 * fire only on a real change and then notify the change listeners; edits of the unit list notify
 * them too. run validates first, opens missing connections through the registry, then for each
 * unit streams the source collection, masks each document with the unit's rules and upserts it by
 * _id in batches, and records a result per unit. copy and toMap/fromMap carry the id, the
 * connection ids and the units.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import app.utils.JobListener;
import app.utils.Refreshable;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import t3.utils.swt.widgets.ConnectionProperty;

/**
 * A data masking job: the source and target connections (by id) and the units, each copying one
 * source collection to a target collection with its masking rules applied. {@link #run} does the
 * copy through the driver.
 */
public class MaskingJob {

	/**
	 * Number of replace models sent per bulkWrite; a unit's last batch may be smaller.
	 */
	private static final int BATCH_SIZE = 1000;

	/**
	 * copy keeps it, so a copy has the same id as its job.
	 */
	private UUID id;

	private UUID sourceId;

	private UUID targetId;

	private final List<MaskingItem> units = new ArrayList<>();

	private transient List<Consumer<UUID>> sourceListeners;

	private transient List<Consumer<UUID>> targetListeners;

	private transient List<JobListener> jobListeners;

	private transient List<Refreshable> changeListeners;

	public MaskingJob() {
		this(UUID.randomUUID());
	}

	public MaskingJob(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}

	public UUID getSourceId() {
		return sourceId;
	}

	public void setSourceId(UUID sourceId) {
		// Equal ids, including both null, return early, so listeners never hear of a non-change.
		if (java.util.Objects.equals(this.sourceId, sourceId)) {
			return;
		}
		this.sourceId = sourceId;
		// A copy of the list, so a listener may remove itself while being told.
		for (Consumer<UUID> listener : new ArrayList<>(sourceListeners())) {
			listener.accept(sourceId);
		}
		notifyChanged();
	}

	public UUID getTargetId() {
		return targetId;
	}

	public void setTargetId(UUID targetId) {
		if (java.util.Objects.equals(this.targetId, targetId)) {
			return;
		}
		this.targetId = targetId;
		for (Consumer<UUID> listener : new ArrayList<>(targetListeners())) {
			listener.accept(targetId);
		}
		notifyChanged();
	}

	private List<Consumer<UUID>> sourceListeners() {
		if (sourceListeners == null) {
			sourceListeners = new ArrayList<>();
		}
		return sourceListeners;
	}

	private List<Consumer<UUID>> targetListeners() {
		if (targetListeners == null) {
			targetListeners = new ArrayList<>();
		}
		return targetListeners;
	}

	/** The source connection id as a property a tab can follow. */
	public ConnectionProperty getSourceProperty() {
		// Each call returns a new adapter, but all adapters read the live field and share one
		// listener list. A listener added through one adapter can therefore be removed through
		// another.
		return new ConnectionProperty() {
			public UUID get() {
				return sourceId;
			}

			public void addListener(Consumer<UUID> listener) {
				sourceListeners().add(listener);
			}

			public void removeListener(Consumer<UUID> listener) {
				sourceListeners().remove(listener);
			}
		};
	}

	/** The target connection id as a property a tab can follow. */
	public ConnectionProperty getTargetProperty() {
		return new ConnectionProperty() {
			public UUID get() {
				return targetId;
			}

			public void addListener(Consumer<UUID> listener) {
				targetListeners().add(listener);
			}

			public void removeListener(Consumer<UUID> listener) {
				targetListeners().remove(listener);
			}
		};
	}

	/** Adds a listener told when a run of this job starts and ends. */
	public void addJobListener(JobListener listener) {
		if (jobListeners == null) {
			jobListeners = new ArrayList<>();
		}
		jobListeners.add(listener);
	}

	/** Adds a listener told (with this job) whenever the connections or the units change. */
	public void addChangeListener(Refreshable listener) {
		if (changeListeners == null) {
			changeListeners = new ArrayList<>();
		}
		changeListeners.add(listener);
	}

	/** Tells the change listeners that the job changed. */
	public void notifyChanged() {
		if (changeListeners != null) {
			for (Refreshable listener : new ArrayList<>(changeListeners)) {
				listener.onRefresh(this);
			}
		}
	}

	public void fireJobStarted() {
		if (jobListeners != null) {
			for (JobListener listener : new ArrayList<>(jobListeners)) {
				listener.onJobStarted(this);
			}
		}
	}

	public void fireJobFinished(Throwable error) {
		if (jobListeners != null) {
			for (JobListener listener : new ArrayList<>(jobListeners)) {
				listener.onJobFinished(this, error);
			}
		}
		notifyChanged();
	}

	/** Clears the result of the last run of every unit. */
	public void resetUnits() {
		for (MaskingItem unit : units) {
			unit.setLastResult(null);
		}
	}

	/** The open source connection, or null when none is set or it is not open. */
	public Connection2 getSourceConnection() {
		// Only looks up an open connection; unlike connect below, it never opens one.
		return sourceId == null ? null : ConnectionRegistry.getInstance().getConnection(sourceId);
	}

	/** The open target connection, or null when none is set or it is not open. */
	public Connection2 getTargetConnection() {
		return targetId == null ? null : ConnectionRegistry.getInstance().getConnection(targetId);
	}

	public List<MaskingItem> getUnits() {
		return units;
	}

	/** The enabled units. */
	public List<MaskingItem> getRunnableUnits() {
		List<MaskingItem> ret = new ArrayList<>();
		for (MaskingItem unit : units) {
			if (unit.isEnabled()) {
				ret.add(unit);
			}
		}
		return ret;
	}

	public void addUnit(MaskingItem unit) {
		units.add(unit);
		notifyChanged();
	}

	public void insertUnits(List<MaskingItem> items, int index) {
		// The index is clamped into 0..size: -3 inserts at the front, and 99 on a list of five
		// appends.
		units.addAll(Math.max(0, Math.min(index, units.size())), items);
		notifyChanged();
	}

	public void removeUnit(MaskingItem unit) {
		units.remove(unit);
		notifyChanged();
	}

	public void removeUnits(List<MaskingItem> items) {
		// MaskingItem does not override equals, so removeAll matches units by identity.
		units.removeAll(items);
		notifyChanged();
	}

	/**
	 * Lists what keeps the given units from running against the given connections; empty when
	 * they can run.
	 */
	public List<UnitDescriber> validate(Connection2 source, Connection2 target, List items) {
		List<UnitDescriber> problems = new ArrayList<>();
		if (source == null) {
			problems.add(new UnitDescriber(null, "No source connection is selected."));
		}
		if (target == null) {
			problems.add(new UnitDescriber(null, "No target connection is selected."));
		}
		// All problems are collected rather than stopping at the first, so one message can list
		// them all.
		if (items.isEmpty()) {
			problems.add(new UnitDescriber(null, "There are no units to run."));
		}
		for (Object item : items) {
			MaskingItem unit = (MaskingItem) item;
			MaskingUnitConfig c = unit.getConfig();
			// Blank means null, empty or whitespace only.
			if (isBlank(c.getDatabase()) || isBlank(c.getCollection())) {
				problems.add(new UnitDescriber(unit, "the source collection is not set."));
			}
			if (isBlank(c.getTargetDatabase()) || isBlank(c.getTargetCollection())) {
				problems.add(new UnitDescriber(unit, "the target collection is not set."));
			}
		}
		return problems;
	}

	private static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}

	/**
	 * Copies each unit's source collection to its target collection with the unit's rules applied,
	 * connecting first where a connection is not open. Documents are written by _id (replaced or
	 * inserted), so a unit whose target is its own source masks the collection in place.
	 *
	 * @param items     the units to run
	 * @param cancelled asked between batches; true stops the run
	 * @return the number of documents written
	 */
	public long run(List<MaskingItem> items, BooleanSupplier cancelled) throws InterruptedException, ExecutionException {
		// Validation sees the connections as connect returns them, so an id that is null or
		// unknown to the registry is reported as not selected.
		List<UnitDescriber> problems = validate(connect(sourceId), connect(targetId), items);
		if (!problems.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (UnitDescriber p : problems) {
				sb.append(p.describe()).append('\n');
			}
			// One message line per problem, with the final newline trimmed.
			throw new IllegalStateException(sb.toString().trim());
		}
		Connection2 source = connect(sourceId);
		Connection2 target = connect(targetId);
		// One generator for the whole run, passed to every unit's rule set.
		Random random = new Random();
		long written = 0;
		for (MaskingItem unit : items) {
			MaskingUnitConfig c = unit.getConfig();
			MongoCollection<Document> from = source.getMongoDatabase(c.getDatabase()).getCollection(c.getCollection());
			MongoCollection<Document> to = target.getMongoDatabase(c.getTargetDatabase()).getCollection(c.getTargetCollection());
			Logger.info("Data masking {}", c);
			// Marks where this unit's count starts, so its result counts only its own documents.
			long unitStart = written;
			List<WriteModel<Document>> batch = new ArrayList<>();
			try (MongoCursor<Document> cursor = from.find().iterator()) {
				while (cursor.hasNext()) {
					// Asked before each document is taken from the cursor. On cancel, documents
					// still in the pending batch are not written, the returned count covers only
					// what was written, and the results of later units are left untouched.
					if (cancelled != null && cancelled.getAsBoolean()) {
						unit.setLastResult("Cancelled after " + (written - unitStart) + " document(s)");
						return written;
					}
					// apply masks the document object in place and returns that same object.
					Document doc = unit.getRule().apply(cursor.next(), random);
					// Upsert by _id: a target document with this _id is replaced, otherwise the
					// document is inserted. Example: 2,500 source documents give bulk writes of
					// 1000 and 1000 inside the loop, then 500 after it.
					batch.add(new ReplaceOneModel<>(Filters.eq("_id", doc.get("_id")), doc, new ReplaceOptions().upsert(true)));
					if (batch.size() >= BATCH_SIZE) {
						to.bulkWrite(batch);
						written += batch.size();
						batch.clear();
					}
				}
			}
			if (!batch.isEmpty()) {
				to.bulkWrite(batch);
				written += batch.size();
			}
			unit.setLastResult("Masked " + (written - unitStart) + " document(s)");
		}
		return written;
	}

	/**
	 * Returns the connection the registry already has open. Otherwise it looks up the stored
	 * connection info and waits on the future of connecting it. Returns null for a null id or for
	 * one the registry does not know.
	 */
	private static Connection2 connect(UUID id) throws InterruptedException, ExecutionException {
		if (id == null) {
			return null;
		}
		Connection2 open = ConnectionRegistry.getInstance().getConnection(id);
		if (open != null) {
			return open;
		}
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(id);
		if (info == null) {
			return null;
		}
		return ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get();
	}

	public MaskingJob copy() {
		// Keeps the id; the listener lists are not copied, so the copy notifies nobody.
		MaskingJob ret = new MaskingJob(id);
		ret.sourceId = sourceId;
		ret.targetId = targetId;
		for (MaskingItem unit : units) {
			ret.units.add(unit.copy());
		}
		return ret;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> ret = new LinkedHashMap<>();
		ret.put("id", id);
		ret.put("sourceId", sourceId);
		ret.put("targetId", targetId);
		List<Map<String, Object>> unitMaps = new ArrayList<>();
		for (MaskingItem unit : units) {
			unitMaps.add(unit.toMap());
		}
		ret.put("units", unitMaps);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static MaskingJob fromMap(Map<?, ?> map) {
		// Expects UUID objects in the map, not text; a missing id gives a job whose id is null.
		MaskingJob ret = new MaskingJob((UUID) map.get("id"));
		ret.sourceId = (UUID) map.get("sourceId");
		ret.targetId = (UUID) map.get("targetId");
		Object unitMaps = map.get("units");
		// A missing units entry, or one that is not a list, leaves the job with no units.
		if (unitMaps instanceof List) {
			for (Object m : (List<?>) unitMaps) {
				ret.units.add(MaskingItem.fromMap((Map<String, Object>) m));
			}
		}
		return ret;
	}
}
