/*
 * Base of the saved units of an import job, each with a random id and a target. toMap writes
 * "type", "id" and "target", and subclasses add their own entries. fromMap picks the subclass
 * reader from "type", then restores or replaces the id.
 */
package t3.utils.export.operations;

import java.util.Map;
import java.util.UUID;

/**
 * One unit of an import job: documents copied from a source into a {@link TargetOptions target}.
 * Saved as a map whose "type" names the kind of operation.
 */
public abstract class CopyOperation {

	/**
	 * A fresh random id per instance; fromMap overwrites it with the saved or given one.
	 */
	private UUID id = UUID.randomUUID();

	private TargetOptions target;

	protected CopyOperation(TargetOptions target) {
		this.target = target;
	}

	public UUID getId() {
		return id;
	}

	public TargetOptions getTarget() {
		return target;
	}

	/** Sets the target of an operation built without one. */
	protected void setTarget(TargetOptions target) {
		this.target = target;
	}

	/** Describes the target for display: "database.collection". */
	public String getLabel() {
		// Needs a target; a null database or collection shows as "null".
		return target.getDatabase() + "." + target.getCollection();
	}

	/** The name of the operation, as the source and target pickers show it. */
	public String getOperationName() {
		return "Import";
	}

	/** The kind of operation, written as the "type" of {@link #toMap()}. */
	protected abstract String getType();

	/** The saved form, with "type", "id" and "target" entries. */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new java.util.LinkedHashMap<>();
		map.put("type", getType());
		map.put("id", id.toString());
		map.put("target", target.toMap());
		return map;
	}

	/**
	 * Rebuilds an operation from its saved form.
	 *
	 * @param id the id to give the operation; null keeps the saved one
	 */
	public static CopyOperation fromMap(UUID id, Map<?, ?> map) {
		// Only "collection" and ImportUnit.TYPE are known; anything else, including a missing
		// type, throws.
		Object type = map.get("type");
		CopyOperation operation;
		if (CollectionImportOperation.TYPE.equals(type)) {
			operation = CollectionImportOperation.read(map);
		} else if (t3.utils.export.model.ImportUnit.TYPE.equals(type)) {
			operation = t3.utils.export.model.ImportUnit.read(map);
		} else {
			throw new IllegalArgumentException("Unknown import operation type: " + type);
		}
		Object savedId = map.get("id");
		// A non-null id argument wins over the saved one. With neither, the random id from
		// construction stays. A malformed saved id makes UUID.fromString throw.
		if (id != null) {
			operation.id = id;
		} else if (savedId != null) {
			operation.id = UUID.fromString(savedId.toString());
		}
		return operation;
	}
}
