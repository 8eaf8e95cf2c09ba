/*
 * Wraps an IndexEditor with the size and usage read for that index, forming one row of the
 * manager's tree. getType and getProperties are worked out on each call from the editor's current
 * keys and options, so a replaced or changed editor shows its new values at once. Size and usage
 * are fixed at construction.
 */
package t3.eldanex.gui.index.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.Document;

/**
 * A row of the index manager: an index of the collection with its size on disk and its use
 * since the server started.
 */
public class IndexModel {

	private IndexEditor indexInfo;
	private Number size = 0;
	private String usage = "";

	/** A new index without fields. */
	public IndexModel() {
		this(new IndexEditor());
	}

	public IndexModel(IndexEditor indexInfo) {
		this.indexInfo = indexInfo;
	}

	/** An index as {@code listIndexes} gives it, with its size in bytes and its usage text. */
	public IndexModel(Document spec, Number size, String usage) {
		this(IndexEditor.fromDocument(spec));
		// A null size or usage becomes 0 or an empty string, so the label providers always get a
		// value to format.
		this.size = size == null ? 0 : size;
		this.usage = usage == null ? "" : usage;
	}

	public IndexEditor getIndexInfo() {
		return indexInfo;
	}

	public void setIndexInfo(IndexEditor indexInfo) {
		this.indexInfo = indexInfo;
	}

	public IndexSpecEditor getIndexSpec() {
		// Returns a new spec object on each call, built on the current editor.
		return new IndexSpecEditor(indexInfo);
	}

	public String getName() {
		return indexInfo.getName();
	}

	public Number getSize() {
		return size;
	}

	public String getUsage() {
		return usage;
	}

	/** The kind of index, from its options and the types of its fields. */
	public String getType() {
		Document keys = indexInfo.getKeys();
		// A clustered option takes precedence over any key type.
		if (Boolean.TRUE.equals(indexInfo.getOptionsDocument().get("clustered"))) {
			return "Clustered";
		}
		// The first kind found in this order decides, so keys {loc: "2dsphere", name: "text"} give
		// "Text". Only text and hashed are capitalised; the others show as stored.
		for (String special : new String[] { "text", "2dsphere", "2d", "hashed", "geoHaystack" }) {
			if (keys.containsValue(special)) {
				return "text".equals(special) ? "Text" : "hashed".equals(special) ? "Hashed" : special;
			}
		}
		// A wildcard key is $** or ends in .$**, such as "attrs.$**".
		if (keys.keySet().stream().anyMatch(k -> k.equals("$**") || k.endsWith(".$**"))) {
			return "Wildcard";
		}
		// For plain keys, {a: 1, b: -1} is Compound and {a: 1} is Single field; an empty key also
		// shows as Single field.
		return keys.size() > 1 ? "Compound" : "Single field";
	}

	/** The options set on the index, such as "Unique, TTL 3600 s". */
	public String getProperties() {
		List<String> p = new ArrayList<>();
		if (indexInfo.isUnique()) {
			p.add("Unique");
		}
		if (indexInfo.isSparse()) {
			p.add("Sparse");
		}
		if (indexInfo.getExpireAfterSeconds() != null) {
			p.add("TTL " + indexInfo.getExpireAfterSeconds() + " s");
		}
		if (indexInfo.getPartialFilterExpression() != null) {
			p.add("Partial");
		}
		if (indexInfo.getCollation() != null) {
			p.add("Collation");
		}
		if (indexInfo.isHidden()) {
			p.add("Hidden");
		}
		// Flags appear in this fixed order, and an index with none of them gives an empty string.
		return String.join(", ", p);
	}

	@Override
	public boolean equals(Object o) {
		// Two models are equal only when both their names and their editors match. hashCode uses
		// only the name, which equal models always share.
		return o instanceof IndexModel && Objects.equals(getName(), ((IndexModel) o).getName())
				&& Objects.equals(indexInfo, ((IndexModel) o).indexInfo);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName());
	}
}
