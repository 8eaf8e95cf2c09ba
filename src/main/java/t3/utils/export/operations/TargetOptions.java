/*
 * Mutable target settings of a copy operation, changed through setters while a target is chosen
 * and saved and restored through maps. The masking item is attached with withMaskingUnit. toMap
 * writes it only when present, and fromMap reads it only when its entry is a map.
 */
package t3.utils.export.operations;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.export.DocumentClashMode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;

/**
 * The target of a copy operation: a saved connection (by id), a database, a collection, how
 * documents whose _id exists already are handled, and the data masking applied on the way (may be
 * null).
 */
public final class TargetOptions {

	private UUID connectionId;

	private String database;

	private String collection;

	/**
	 * fromMap uses OVERWRITE_EXISTING when the saved map has no mode.
	 */
	private DocumentClashMode insertionMode;

	/**
	 * Null means no masking; only withMaskingUnit and fromMap set it.
	 */
	private MaskingItem maskingUnit;

	public TargetOptions(UUID connectionId, String database, String collection, DocumentClashMode insertionMode) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
		this.insertionMode = insertionMode;
	}

	/** Sets the masking applied to the documents and returns these options. */
	public TargetOptions withMaskingUnit(MaskingItem maskingUnit) {
		// Returns this instance, not a copy, so the change is seen by every holder of these
		// options.
		this.maskingUnit = maskingUnit;
		return this;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public DocumentClashMode getInsertionMode() {
		return insertionMode;
	}

	public MaskingItem getMaskingUnit() {
		return maskingUnit;
	}

	/** Same as {@link #getMaskingUnit()}. */
	public MaskingItem getMaskingItem() {
		return maskingUnit;
	}

	public void setConnectionId(UUID connectionId) {
		this.connectionId = connectionId;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public void setInsertionMode(DocumentClashMode insertionMode) {
		this.insertionMode = insertionMode;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("connectionId", connectionId == null ? null : connectionId.toString());
		map.put("database", database);
		map.put("collection", collection);
		// Saved by constant name so fromMap can read it with valueOf; renaming a constant makes
		// older saved maps unreadable.
		map.put("insertionMode", insertionMode == null ? null : insertionMode.name());
		if (maskingUnit != null) {
			map.put("maskingUnit", maskingUnit.toMap());
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static TargetOptions fromMap(Map<?, ?> map) {
		Object id = map.get("connectionId");
		Object mode = map.get("insertionMode");
		// A missing insertionMode defaults to OVERWRITE_EXISTING; an unknown name throws
		// IllegalArgumentException from valueOf.
		TargetOptions options = new TargetOptions(id == null ? null : UUID.fromString(id.toString()),
				(String) map.get("database"), (String) map.get("collection"),
				mode == null ? DocumentClashMode.OVERWRITE_EXISTING : DocumentClashMode.valueOf(mode.toString()));
		Object masking = map.get("maskingUnit");
		// A missing masking entry, or one that is not a map, leaves masking null.
		if (masking instanceof Map) {
			options.maskingUnit = MaskingItem.fromMap((Map<String, Object>) masking);
		}
		return options;
	}
}
