/*
 * Gathers the field tables of every scanned collection and produces the metadata text sent with a
 * question. Visibility can be read out as a selection map keyed by CollectionKey and written back
 * with applySelection. copy makes an independent working set whose visibility can be edited and
 * then discarded. toMap and fromMap save the whole thing as nested lists and maps, and fromMap
 * tolerates missing or malformed entries.
 */
package t3.eldanex.gui.chatGPT.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The collection metadata the AI helper sends with a question: for each scanned collection its
 * names and the fields kept visible, with their types. Field values are never part of it. Saved
 * with the conversation as a map.
 */
public final class PromptData {

	/**
	 * The list is copied in the constructor but handed out live by getTables and its aliases, so
	 * callers that add or remove tables change this object.
	 */
	private final List<FieldFilterTable> tables;

	public PromptData(List<FieldFilterTable> tables) {
		this.tables = new ArrayList<>(tables == null ? List.of() : tables);
	}

	public List<FieldFilterTable> getTables() {
		return tables;
	}

	/** Same as {@link #getTables()}. */
	public List<FieldFilterTable> getSourceFields() {
		return getTables();
	}

	/** Same as {@link #getTables()}. */
	public List<FieldFilterTable> getSources() {
		return getTables();
	}

	/**
	 * The names of the visible fields of each collection, by collection key, in table order.
	 */
	public Map<CollectionKey, List<String>> getSelection() {
		// Keeps table order. If two tables share an equal key, the later one's names replace the
		// earlier ones.
		Map<CollectionKey, List<String>> selection = new LinkedHashMap<>();
		for (FieldFilterTable table : tables) {
			// Copied so the map stays as it is if visibility changes later.
			selection.put(table.getKey(), new ArrayList<>(table.getVisibleFields(true)));
		}
		return selection;
	}

	/**
	 * Makes exactly the named fields of each collection visible; the fields of a collection the
	 * selection does not name are all hidden.
	 */
	public void applySelection(Map<CollectionKey, List<String>> selection) {
		for (FieldFilterTable table : tables) {
			// A null selection, or a collection missing from it, hides every field of that table.
			// A name the table doesn't have is simply ignored.
			List<String> names = selection == null ? null : selection.get(table.getKey());
			for (FieldMapping field : table.getFields()) {
				field.setVisible(names != null && names.contains(field.getFieldName()));
			}
		}
	}

	/** A copy whose field visibility can change without touching this one. */
	public PromptData copy() {
		// Builds new FieldMapping objects, so toggling visibility on the copy leaves this one
		// alone. Keys are shared, and they have no setters.
		List<FieldFilterTable> copies = new ArrayList<>();
		for (FieldFilterTable table : tables) {
			copies.add(new FieldFilterTable(table.getKey(), copyFields(table.getFields())));
		}
		return new PromptData(copies);
	}

	/**
	 * The metadata text appended to the system prompt: per collection its name, database and
	 * visible fields ("name: type"), collections without visible fields left out.
	 */
	public String getSystemText() {
		StringBuilder text = new StringBuilder();
		for (FieldFilterTable table : tables) {
			// Tables with no visible field add nothing at all, not even their name, so hiding
			// every field leaves the text empty.
			List<FieldMapping> visible = table.getFields().stream().filter(FieldMapping::isVisible).toList();
			if (visible.isEmpty()) {
				continue;
			}
			CollectionKey key = table.getKey();
			// A table without a key still prints its lines, with empty names.
			text.append("Collection name: ").append(key == null ? "" : key.getCollectionName()).append('\n');
			text.append("Database: ").append(key == null ? "" : key.getDatabaseName()).append('\n');
			text.append("Fields:\n");
			for (FieldMapping field : visible) {
				// Example: a visible field "address.city" of type "String" gives the line "-
				// address.city: String". Each collection block ends with an empty line.
				text.append("- ").append(field.getFieldName()).append(": ").append(field.getFieldType()).append('\n');
			}
			text.append('\n');
		}
		return text.toString();
	}

	/** Same as {@link #getSystemText()}. */
	public String getUserText() {
		return getSystemText();
	}

	public Map<String, Object> toMap() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (FieldFilterTable table : tables) {
			Map<String, Object> entry = new LinkedHashMap<>();
			CollectionKey key = table.getKey();
			// A table without a key is saved with no key entries. fromMap then rebuilds it with a
			// key whose parts are all null, not with a null key.
			if (key != null) {
				// Stored as a string; fromMap parses it back and turns an unreadable id into null.
				entry.put("connectionId", key.getConnectionId() == null ? null : key.getConnectionId().toString());
				entry.put("schema", key.getSchema());
				entry.put("database", key.getDatabaseName());
				entry.put("collection", key.getCollectionName());
			}
			List<Map<String, Object>> fields = new ArrayList<>();
			for (FieldMapping field : table.getFields()) {
				Map<String, Object> f = new LinkedHashMap<>();
				f.put("name", field.getFieldName());
				f.put("type", field.getFieldType());
				f.put("visible", field.isVisible());
				fields.add(f);
			}
			entry.put("fields", fields);
			list.add(entry);
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("tables", list);
		return map;
	}

	/** Reads {@link #toMap()}; malformed entries are skipped. */
	@SuppressWarnings("unchecked")
	public static PromptData fromMap(Map<String, Object> map) {
		List<FieldFilterTable> tables = new ArrayList<>();
		// A null map, a missing "tables" entry or one that isn't a list gives empty prompt data.
		Object list = map == null ? null : map.get("tables");
		if (list instanceof List<?> entries) {
			for (Object item : entries) {
				if (!(item instanceof Map<?, ?> entry)) {
					continue;
				}
				// A key is always built, even from an entry with no key fields. Its missing parts
				// are null.
				CollectionKey key = new CollectionKey(uuid(entry.get("connectionId")), string(entry.get("schema")),
						string(entry.get("database")), string(entry.get("collection")));
				List<FieldMapping> fields = new ArrayList<>();
				if (entry.get("fields") instanceof List<?> fieldList) {
					for (Object f : fieldList) {
						// Entries that aren't maps or have no name are dropped; a missing type
						// stays null.
						if (f instanceof Map<?, ?> fieldMap && fieldMap.get("name") != null) {
							FieldMapping field = new FieldMapping(string(fieldMap.get("name")), string(fieldMap.get("type")));
							// Only a stored Boolean false hides a field. A missing flag, or the
							// string "false", leaves it visible.
							field.setVisible(!Boolean.FALSE.equals(fieldMap.get("visible")));
							fields.add(field);
						}
					}
				}
				tables.add(new FieldFilterTable(key, fields));
			}
		}
		return new PromptData(tables);
	}

	private static List<FieldMapping> copyFields(List<FieldMapping> fields) {
		List<FieldMapping> copies = new ArrayList<>();
		for (FieldMapping field : fields) {
			FieldMapping copy = new FieldMapping(field.getFieldName(), field.getFieldType());
			copy.setVisible(field.isVisible());
			copies.add(copy);
		}
		return copies;
	}

	private static String string(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	private static UUID uuid(Object value) {
		try {
			// A malformed id gives null instead of failing the whole load.
			return value == null ? null : UUID.fromString(String.valueOf(value));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
