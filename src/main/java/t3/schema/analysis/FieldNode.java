/*
 * Builds one node of a field tree from the documents given to it. Each value passed to record is
 * counted, then sent to an entry for its type, and that entry is created the first time the type
 * appears. All numeric kinds share one number entry. Object and array entries create child
 * FieldNodes, so the tree grows as documents arrive. A node reaches upward only through its owner
 * entry, and presence, global probability, qualified name and path are worked out on each call by
 * walking that chain toward the root, whose owner is null.
 */
package t3.schema.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dbdoc.utils.document.FieldType;
import t3.schemaexplorer.model.FieldValue;

/**
 * A field found by a schema analysis: its name, how often it was present and the types its
 * values had (numbers of any kind are kept together in one {@link NumberFieldEntry}). The
 * root node stands for the whole document; an array's element node for its elements.
 */
public class FieldNode implements FieldValue, SchemaNode {

	/** Nesting deeper than this is counted but not looked into. */
	static final int MAX_DEPTH = 32;

	/**
	 * Shared key for every numeric kind, so int, long, double and decimal values all land in one
	 * NumberFieldEntry.
	 */
	private static final String NUMBER_KEY = "number";

	private final String name;

	/** The object or array type the field belongs to; null for the root. */
	private final FieldEntry owner;

	/**
	 * Keyed by the FieldType name, or by NUMBER_KEY for numbers; the LinkedHashMap keeps the order
	 * in which types were first seen.
	 */
	private final Map<String, FieldEntry> types = new LinkedHashMap<>();

	private long count;

	private String comment = "";

	public FieldNode(String name, FieldEntry owner) {
		this.name = name;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	/** How many values the field had. */
	public long getCount() {
		return count;
	}

	/**
	 * The share of its parent's values (documents, embedded objects or array elements) in which
	 * the field was present, between 0 and 1.
	 */
	public double getPresence() {
		if (owner == null) {
			// The root has no parent to compare against, so it counts as fully present once it
			// holds any value.
			return count == 0 ? 0 : 1;
		}
		long base = owner.getChildBase();
		// Example: 30 values against a base of 40 give 0.75. The result is capped at 1, and a base
		// of zero gives 0 instead of dividing by zero.
		return base == 0 ? 0 : Math.min(1, (double) count / base);
	}

	/** The types seen, in the order first seen. */
	@Override
	public Collection<? extends TypeNode> getTypes() {
		// Copies the values into a new list, so callers cannot change the map.
		return new ArrayList<>(types.values());
	}

	/** The object type of the field, or null when it never held an embedded document. */
	public ObjectFieldEntry getDatabase() {
		FieldEntry entry = types.get(FieldType.OBJECT.name());
		return entry instanceof ObjectFieldEntry database ? database : null;
	}

	/** The object type (same as {@link #getDatabase()}). */
	public ObjectFieldEntry getObjectType() {
		return getDatabase();
	}

	/** Counts one value of the field. */
	public void record(Object value, int depth) {
		count++;
		FieldType type = FieldEntry.typeOf(value);
		// The node counts the value first; its type entry then counts it too.
		String key = FieldEntry.isNumeric(type) ? NUMBER_KEY : type.name();
		FieldEntry entry = types.get(key);
		if (entry == null) {
			entry = create(type);
			types.put(key, entry);
		}
		entry.record(value, depth);
	}

	private FieldEntry create(FieldType type) {
		if (FieldEntry.isNumeric(type)) {
			return new NumberFieldEntry(this);
		}
		if (type == FieldType.OBJECT) {
			return new ObjectFieldEntry(this);
		}
		if (type == FieldType.ARRAY) {
			return new ArrayFieldEntry(this);
		}
		return new FieldEntry(type, this);
	}

	/** The names of the child fields of the object type, for display. */
	public List<String> getFieldNames() {
		ObjectFieldEntry object = getDatabase();
		List<String> names = new ArrayList<>();
		if (object != null) {
			for (FieldNode f : object.getFields()) {
				names.add(f.getName());
			}
		}
		return names;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		// A null comment is stored as an empty string, so getComment never returns null.
		this.comment = comment == null ? "" : comment;
	}

	/** The dotted path of the field, e.g. {@code address.city} or {@code tags[]} for array elements. */
	public String getQualifiedName() {
		FieldNode parent = owner == null ? null : owner.field;
		// The root, and the top-level fields whose parent is the root, get their bare name, so the
		// collection name never prefixes a path.
		if (parent == null || parent.owner == null) {
			return name;
		}
		// Array element nodes add their name without a dot, while other fields join with a dot:
		// parent address and field city give address.city.
		return parent.getQualifiedName() + (isArrayElement() ? name : "." + name);
	}

	/**
	 * The share of all documents in which the field was present: its presence, times the share
	 * of the type that holds it, times the same figure of the field above.
	 */
	public double getGlobalProbability() {
		if (owner == null) {
			return getPresence();
		}
		// Example: a presence of 0.5, an owner frequency of 0.8 and a parent figure of 1 give 0.4.
		// The recursion stops at the root.
		return getPresence() * owner.getFrequency() * owner.field.getGlobalProbability();
	}

	/** Same as {@link #getCount()}. */
	public long getTotalCount() {
		return count;
	}

	/** True for the node of an array's elements. */
	public boolean isArrayElement() {
		return owner instanceof ArrayFieldEntry;
	}

	@Override
	public List<SchemaNode> getPath() {
		// The root starts a fresh list; any other node extends its owner's path and then appends
		// itself.
		List<SchemaNode> path = owner == null ? new ArrayList<>() : owner.getPath();
		path.add(this);
		return path;
	}

	@Override
	public String toString() {
		return name + " " + types.values();
	}
}
