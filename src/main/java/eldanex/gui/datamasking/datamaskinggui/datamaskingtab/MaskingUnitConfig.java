/*
 * Holds the source and target of a masking unit as four plain strings and converts them to and
 * from a map keyed by field name. It also renders them as "db.collection → db.collection" for
 * labels and logs. The values are never checked, so any of them may be null or empty.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;

/**
 * Where a masking unit reads and writes: the source database and collection, and the target
 * database and collection the masked documents are copied to.
 */
public class MaskingUnitConfig {

	private String database;
	private String collection;
	private String targetDatabase;
	private String targetCollection;

	public MaskingUnitConfig(String database, String collection, String targetDatabase, String targetCollection) {
		this.database = database;
		this.collection = collection;
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
	}

	/**
	 * Copies the four names, so later setTarget or setSource calls on either object leave the
	 * other unchanged.
	 */
	public MaskingUnitConfig(MaskingUnitConfig other) {
		this(other.database, other.collection, other.targetDatabase, other.targetCollection);
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public String getTargetCollection() {
		return targetCollection;
	}

	/** Names the collection the masked copy goes to. */
	public void setTarget(String targetDatabase, String targetCollection) {
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
	}

	/** Names the collection the unit reads. */
	public void setSource(String database, String collection) {
		this.database = database;
		this.collection = collection;
	}

	public Map<String, Object> toMap() {
		// A LinkedHashMap keeps the keys in the order written: source database, source collection,
		// target database, target collection.
		Map<String, Object> ret = new LinkedHashMap<>();
		ret.put("database", database);
		ret.put("collection", collection);
		ret.put("targetDatabase", targetDatabase);
		ret.put("targetCollection", targetCollection);
		return ret;
	}

	/**
	 * A missing key gives a null field, and a value that is not a String fails the cast with a
	 * ClassCastException.
	 */
	public static MaskingUnitConfig fromMap(Map<?, ?> map) {
		return new MaskingUnitConfig((String) map.get("database"), (String) map.get("collection"),
				(String) map.get("targetDatabase"), (String) map.get("targetCollection"));
	}

	/** The unit's label: the source collection, then the target collection in the qualifier style. */
	public StyledString toStyledString() {
		// A null part shows as the text "null", because string concatenation is used.
		return new StyledString(database + "." + collection).append("  \u2192  " + targetDatabase + "." + targetCollection,
				StyledString.QUALIFIER_STYLER);
	}

	@Override
	public String toString() {
		return database + "." + collection + " -> " + targetDatabase + "." + targetCollection;
	}
}
