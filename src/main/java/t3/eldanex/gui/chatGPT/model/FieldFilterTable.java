/*
 * Holds the fields found in one collection together with the flag that keeps each one in the AI
 * prompt. It exposes them as names, filtered by that flag, or as entries for a field list. The
 * table owns its list but shares the FieldMapping objects, so visibility set through any holder of
 * a mapping shows here. Several methods are plain aliases of one another.
 */
package t3.eldanex.gui.chatGPT.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import t3.compare.settings.ComparePanel;
import t3.compare.settings.FieldEntry;

/**
 * The fields read from one collection ({@link CollectionKey}) for the AI helper's prompt, each
 * with its visibility.
 */
public final class FieldFilterTable {

	private final CollectionKey key;
	private final List<FieldMapping> fields;

	public FieldFilterTable(CollectionKey key, List<FieldMapping> fields) {
		this.key = key;
		// The list is copied, so later changes to the caller's list do not reach this table. The
		// mappings inside are the same objects, though.
		this.fields = new ArrayList<>(fields == null ? List.of() : fields);
	}

	public CollectionKey getKey() {
		return key;
	}

	/** Same as {@link #getKey()}. */
	public CollectionKey getCollectionKey() {
		return getKey();
	}

	/** The fields, in the order they were found (a live view: visibility changes stick). */
	public List<FieldMapping> getFields() {
		// The list can't be changed, but its mappings can: setVisible on an element changes this
		// table's prompt output.
		return Collections.unmodifiableList(fields);
	}

	/** Same as {@link #getFields()}. */
	public List<FieldMapping> getFieldMappings() {
		return getFields();
	}

	/** The field names; with {@code onlyVisible}, only those kept in the prompt. */
	public List<String> getVisibleFields(boolean onlyVisible) {
		// A new list on each call. Without onlyVisible, every field name is returned in found
		// order, hidden ones included.
		List<String> names = new ArrayList<>();
		for (FieldMapping field : fields) {
			if (!onlyVisible || field.isVisible()) {
				names.add(field.getFieldName());
			}
		}
		return names;
	}

	/** Same as {@link #getVisibleFields(boolean)}. */
	public List<String> getFieldNames(boolean onlyVisible) {
		return getVisibleFields(onlyVisible);
	}

	/** Same as {@link #getVisibleFields(boolean)}. */
	public List<String> getSelectedFields(boolean onlyVisible) {
		return getVisibleFields(onlyVisible);
	}

	/**
	 * The fields as entries for a field list ({@link ComparePanel}): name, type, and checked when
	 * visible.
	 */
	public List<FieldEntry> getCompareInput() {
		List<FieldEntry> entries = new ArrayList<>();
		for (FieldMapping field : fields) {
			// Each entry is a snapshot; unchecking it in the list does not change the mapping
			// until someone copies the state back.
			entries.add(new FieldEntry(field.getFieldName(), field.getFieldType(), field.isVisible()));
		}
		return entries;
	}

	@Override
	public boolean equals(Object obj) {
		// FieldMapping equality includes visibility, so toggling one field changes this table's
		// equality and hash. Avoid keeping tables in hashed collections while visibility may
		// change.
		return obj instanceof FieldFilterTable other && Objects.equals(key, other.key)
				&& Objects.equals(fields, other.fields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, fields);
	}
}
