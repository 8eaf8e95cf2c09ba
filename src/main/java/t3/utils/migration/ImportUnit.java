/*
 * One migration unit: a mutable record of target database, target collection, UnitList mapping,
 * write mode and enabled flag, with a UnitType fixed when it is built. toMap turns it into plain
 * values (enum names, strings, a boolean and the mapping's own map), and fromMap builds a new unit
 * from such a map. MigrationJob saves and copies its units through this round trip.
 */
package t3.utils.migration;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.export.DocumentClashMode;

/**
 * One unit of a migration from SQL: the mapping that turns rows into documents, the target
 * database and collection, and how documents are written there.
 */
public class ImportUnit {

	private final UnitType type;

	private String database;

	private String collection;

	private UnitList mapping;

	/**
	 * A new unit overwrites existing documents and is enabled until set otherwise.
	 */
	private DocumentClashMode writeMode = DocumentClashMode.OVERWRITE_EXISTING;

	private boolean enabled = true;

	/**
	 * A unit built without a type is an SQL unit.
	 */
	public ImportUnit() {
		this(UnitType.SQL);
	}

	public ImportUnit(UnitType type) {
		this.type = type;
	}

	public UnitType getType() {
		return type;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public UnitList getMapping() {
		return mapping;
	}

	public void setMapping(UnitList mapping) {
		this.mapping = mapping;
	}

	public DocumentClashMode getWriteMode() {
		return writeMode;
	}

	public void setWriteMode(DocumentClashMode writeMode) {
		this.writeMode = writeMode;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", type.name());
		map.put("database", database);
		map.put("collection", collection);
		map.put("mapping", mapping == null ? null : mapping.toMap());
		map.put("writeMode", writeMode.name());
		map.put("enabled", enabled);
		return map;
	}

	public static ImportUnit fromMap(Map<String, Object> map) {
		// type and writeMode must hold enum constant names; a missing or unknown name makes
		// valueOf throw.
		ImportUnit unit = new ImportUnit(UnitType.valueOf((String) map.get("type")));
		unit.database = (String) map.get("database");
		unit.collection = (String) map.get("collection");
		// A null mapping reads back as null; otherwise the nested map is rebuilt into a new
		// UnitList.
		unit.mapping = map.get("mapping") == null ? null : UnitList.fromMap((Map<String, Object>) map.get("mapping"));
		unit.writeMode = DocumentClashMode.valueOf((String) map.get("writeMode"));
		// A missing or non-boolean enabled value reads as false, although new units start enabled.
		unit.enabled = Boolean.TRUE.equals(map.get("enabled"));
		return unit;
	}
}
