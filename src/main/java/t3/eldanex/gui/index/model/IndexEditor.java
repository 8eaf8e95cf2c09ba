package t3.eldanex.gui.index.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.mongo.ShellValueConverter;

/**
 * The definition of an index as the index dialog edits it: its name, key and options (the
 * options as the server names them in {@code createIndexes}).
 */
public class IndexEditor {

	/**
	 * These top-level listIndexes fields are not index options, so none of them is copied into
	 * options; background is kept in its own field.
	 */
	private static final Set<String> NOT_OPTIONS = Set.of("v", "key", "name", "ns", "background");

	private String name;
	private boolean background;
	private Document keys = new Document();
	private Document options = new Document();

	public IndexEditor() {
	}

	/**
	 * Reads an index as {@code listIndexes} gives it. A text index's internal key
	 * ({@code _fts}, {@code _ftsx}) is shown as its weighted fields of type "text".
	 */
	public static IndexEditor fromDocument(Document spec) {
		IndexEditor e = new IndexEditor();
		e.name = spec.getString("name");
		// Only a stored true counts, so an absent or false background gives false.
		e.background = Boolean.TRUE.equals(spec.get("background"));
		Document key = spec.get("key", Document.class);
		Document weights = spec.get("weights", Document.class);
		// A spec without a key gives an editor with no fields instead of failing.
		for (Map.Entry<String, Object> k : (key == null ? new Document() : key).entrySet()) {
			// A text index stores its key as _fts and _ftsx, with the text fields held in weights.
			// For example, key {_fts: "text", _ftsx: 1, a: 1} with weights {title: 10} gives keys
			// {title: "text", a: 1}. Without weights, _fts is kept as an ordinary field.
			if ("_fts".equals(k.getKey()) && weights != null) {
				weights.keySet().forEach(f -> e.keys.put(f, "text"));
			} else if (!"_ftsx".equals(k.getKey())) {
				e.keys.put(k.getKey(), k.getValue());
			}
		}
		// Everything else, weights included, becomes an option, so the text weights remain
		// available to setFields.
		spec.forEach((k, v) -> {
			if (!NOT_OPTIONS.contains(k)) {
				e.options.put(k, v);
			}
		});
		return e;
	}

	/** The index as {@code listIndexes} gives one; {@link #fromDocument} reads it back. */
	public Document toDocument() {
		// The keys and options are put in as they are, not copied, so changing the returned
		// document also changes this editor.
		Document d = new Document("name", name).append("key", keys);
		if (background) {
			d.append("background", true);
		}
		d.putAll(options);
		return d;
	}

	/** A copy to edit; changes to it leave this one as it is. */
	public IndexEditor copyEditor() {
		// The top-level documents are new, but nested documents such as weights or collation are
		// shared with this editor, so change them by replacing them, not by editing them in place.
		IndexEditor c = new IndexEditor();
		c.name = name;
		c.background = background;
		c.keys = new Document(keys);
		c.options = new Document(options);
		return c;
	}

	/** The copy the JSON dialog edits; see {@link #copyEditor()}. */
	public IndexEditor getIndexes() {
		return copyEditor();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	/** The key as a tree; a new tree on each call. */
	public IndexFields getFields() {
		// Changes to the returned tree do not reach keys until the tree is passed back through
		// setFields(DocumentRoot).
		return new IndexFields(keys);
	}

	/** The key as a BSON document. */
	public Document getKeys() {
		return keys;
	}

	public void setFields(DocumentRoot fields) {
		// Replaces the whole key with the converted tree instead of merging it into the old one.
		keys = ShellValueConverter.convert(fields);
	}

	/**
	 * Sets the fields of a text index from the rows of the text options: each row's field is
	 * text-indexed, with the row's value as its weight (a row without a number keeps the field's
	 * weight). Text fields without a row leave the key; fields indexed otherwise get no weight.
	 */
	public void setFields(List<DocumentEventListener> rows) {
		// Consider keys {title: "text", body: "text", a: 1}, old weights {title: 5}, and rows for
		// title (no number), a and new. title keeps weight 5, a is skipped, new gets 1 and body
		// leaves the key. The result is keys {title: "text", a: 1, new: "text"} with weights
		// {title: 5, new: 1}.
		Document old = options.get("weights", Document.class);
		Document weights = new Document();
		for (DocumentEventListener row : rows) {
			Object type = keys.get(row.getName());
			// A field already indexed another way, such as 1 or "2dsphere", is not turned into a
			// text field and gets no weight.
			if (type != null && !"text".equals(type)) {
				continue;
			}
			Object w = row.getValue() instanceof Number ? row.getValue()
					: old != null && old.get(row.getName()) != null ? old.get(row.getName()) : 1;
			// intValue drops any fraction, so a weight of 2.7 becomes 2.
			weights.put(row.getName(), ((Number) w).intValue());
		}
		Document newKeys = new Document();
		keys.forEach((k, v) -> {
			if (!"text".equals(v) || weights.containsKey(k)) {
				newKeys.put(k, v);
			}
		});
		// putIfAbsent leaves existing fields in their key positions and appends new text fields at
		// the end.
		weights.keySet().forEach(k -> newKeys.putIfAbsent(k, "text"));
		keys = newKeys;
		// With no text rows the weights option is removed instead of being left as an empty
		// document.
		setOption("weights", weights.isEmpty() ? null : weights);
	}

	/** The options as a tree. */
	public DocumentRoot getOptions() {
		return app.utils.connman.StatsService.toDocumentRoot(options);
	}

	public void setOptions(DocumentRoot root) {
		// Replaces every option, weights and collation included, with the converted tree.
		options = ShellValueConverter.convert(root);
	}

	/** The options as a BSON document. */
	public Document getOptionsDocument() {
		return options;
	}

	private void setOption(String key, Object value) {
		if (value == null) {
			options.remove(key);
		} else {
			options.put(key, value);
		}
	}

	private Integer intOption(String key) {
		Object v = options.get(key);
		// Any numeric BSON type is accepted, so a stored 3.0 reads as 3, and anything that is not
		// a number reads as unset.
		return v instanceof Number ? ((Number) v).intValue() : null;
	}

	private Double doubleOption(String key) {
		Object v = options.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : null;
	}

	public boolean isUnique() {
		return Boolean.TRUE.equals(options.get("unique"));
	}

	public void setUnique(boolean unique) {
		// False is removed instead of stored, so after setUnique(false) the definition compares
		// equal to one that never had the option; the same holds for sparse and hidden.
		setOption("unique", unique ? Boolean.TRUE : null);
	}

	public boolean isSparse() {
		return Boolean.TRUE.equals(options.get("sparse"));
	}

	public void setSparse(boolean sparse) {
		setOption("sparse", sparse ? Boolean.TRUE : null);
	}

	public boolean isHidden() {
		return Boolean.TRUE.equals(options.get("hidden"));
	}

	public void setHidden(boolean hidden) {
		setOption("hidden", hidden ? Boolean.TRUE : null);
	}

	public Long getExpireAfterSeconds() {
		Object v = options.get("expireAfterSeconds");
		return v instanceof Number ? ((Number) v).longValue() : null;
	}

	public void setExpireAfterSeconds(Long seconds) {
		setOption("expireAfterSeconds", seconds);
	}

	public Document getPartialFilterExpression() {
		return options.get("partialFilterExpression", Document.class);
	}

	public void setPartialFilterExpression(Document filter) {
		setOption("partialFilterExpression", filter);
	}

	public Document getCollation() {
		return options.get("collation", Document.class);
	}

	public void setCollation(Document collation) {
		setOption("collation", collation);
	}

	public String getLanguage() {
		return options.getString("default_language");
	}

	public void setLanguage(String language) {
		setOption("default_language", language);
	}

	public String getLanguageOverride() {
		return options.getString("language_override");
	}

	public void setLanguageOverride(String field) {
		// A blank field name clears the option, so "  " removes language_override.
		setOption("language_override", field == null || field.isBlank() ? null : field);
	}

	/** The text index version, or null for the server's default. */
	public Integer getIndexVersion() {
		return intOption("textIndexVersion");
	}

	/** Sets the text index version; 0 or less means the server's default. */
	public void setIndexVersion(int version) {
		// setIndexVersion(0) removes textIndexVersion, and setIndexVersion(3) stores 3.
		setOption("textIndexVersion", version > 0 ? version : null);
	}

	public Double getLowerBound() {
		return doubleOption("min");
	}

	public void setLowerBound(Double min) {
		setOption("min", min);
	}

	public Double getUpperBound() {
		return doubleOption("max");
	}

	public void setUpperBound(Double max) {
		setOption("max", max);
	}

	public Integer getBitPrecision() {
		return intOption("bits");
	}

	public void setBitPrecision(Integer bits) {
		setOption("bits", bits);
	}

	public Integer getSphereVersion() {
		return intOption("2dsphereIndexVersion");
	}

	public void setSphereVersion(Integer version) {
		setOption("2dsphereIndexVersion", version);
	}

	public Double getBucketSize() {
		return doubleOption("bucketSize");
	}

	public void setBucketSize(Double size) {
		setOption("bucketSize", size);
	}

	/**
	 * Whether both define the same index: same key and options, whatever their names and
	 * whether they are hidden.
	 */
	public boolean isSameAs(IndexEditor other) {
		if (other == null) {
			return false;
		}
		// Working on copies lets hidden be dropped from the comparison without touching either
		// editor's options.
		Map<String, Object> a = new LinkedHashMap<>(options);
		Map<String, Object> b = new LinkedHashMap<>(other.options);
		a.remove("hidden");
		b.remove("hidden");
		return keys.equals(other.keys) && a.equals(b);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IndexEditor)) {
			return false;
		}
		IndexEditor other = (IndexEditor) o;
		return Objects.equals(name, other.name) && background == other.background && keys.equals(other.keys)
				&& options.equals(other.options);
	}

	@Override
	public int hashCode() {
		// Uses only name and keys, both of which equals compares, so equal editors always hash
		// alike.
		return Objects.hash(name, keys);
	}
}
