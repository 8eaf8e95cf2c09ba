/*
 * Works out, from a list of BSON documents, the SQL tables they map to, then turns each document
 * into rows for those tables. The public constructor scans every document once, and scan, child
 * and addColumn grow a tree of ColumnSet instances: one per array field path, each holding its
 * ordered columns and one merged type per column. After the scan, getColumns and getType describe
 * a table, and rows walks a document through the same tree. Fields not seen during the scan have
 * no column, so rows drops them.
 */
package t3.utils.sqlexport.columns;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Decimal128;

import t3.sqlnosql.SqlFormat;

/**
 * The table a collection's documents become in SQL: a column per field (fields of embedded
 * documents as {@code parent_child} columns), and a child table per array, whose rows carry the
 * keys of their parent row and the element's position.
 */
public class ColumnSet {

	/**
	 * Child tables get this name plus "_" and the joined array path; for example, orders and the
	 * array lines give orders_lines.
	 */
	private final String tableName;

	/** The field path of the array this table holds, within its parent's element; empty for the top table. */
	private final List<String> path;

	/**
	 * The top table has only _id, and each array level adds one <path>_idx column, so every row
	 * starts with these values in this order.
	 */
	private final List<String> keyColumns;

	private final boolean flatten;

	private final boolean arraysAsTables;

	private final boolean inferTypes;

	/** The field path of each column within an element, and the types of value seen there. */
	private final Map<String, List<String>> columnPaths = new LinkedHashMap<>();

	/**
	 * A column stays null while only nulls were seen; the first non-null type sticks, and a
	 * second, different type turns the column into TEXT.
	 */
	private final Map<String, String> columnTypes = new LinkedHashMap<>();

	/**
	 * There is one entry per distinct array path, reused for every element and document that has
	 * that array.
	 */
	private final List<ColumnSet> children = new ArrayList<>();

	/**
	 * The tables for the documents.
	 *
	 * @param flatten        true to give the fields of embedded documents columns of their own, false for JSON text
	 * @param arraysAsTables true to give arrays tables of their own, false for JSON text
	 * @param inferTypes     true for SQL types that fit the values, false for text columns only
	 */
	public ColumnSet(String tableName, List<Document> documents, boolean flatten, boolean arraysAsTables, boolean inferTypes) {
		// Every document is scanned before any rows are built, and that scan fixes the set of
		// columns.
		this(tableName, List.of(), List.of("_id"), flatten, arraysAsTables, inferTypes);
		for (Document document : documents) {
			scan(document, List.of());
		}
	}

	private ColumnSet(String tableName, List<String> path, List<String> keyColumns, boolean flatten, boolean arraysAsTables, boolean inferTypes) {
		this.tableName = tableName;
		this.path = path;
		this.keyColumns = keyColumns;
		this.flatten = flatten;
		this.arraysAsTables = arraysAsTables;
		this.inferTypes = inferTypes;
	}

	/**
	 * Adds the columns of one element, where prefix is the path walked so far inside it. An
	 * element that is not a document, such as a scalar in an array, gets a single column named
	 * value whose path is the prefix. Called from scanAll, that prefix is empty, so collect stores
	 * the element itself there.
	 */
	private void scan(Object element, List<String> prefix) {
		if (!(element instanceof Document document)) {
			addColumn("value", prefix, element);
			return;
		}
		for (Map.Entry<String, Object> field : document.entrySet()) {
			List<String> fieldPath = append(prefix, field.getKey());
			Object value = field.getValue();
			// Only the top table skips _id, because rows puts the document's _id in the first key
			// column; child tables keep an element's own _id as data.
			if (path.isEmpty() && fieldPath.equals(List.of("_id"))) {
				// the key column holds it
			} else if (value instanceof Document && flatten) {
				// Flattening recurses with the longer path, so {a:{b:1}} gives column a_b with
				// path [a, b].
				scan(value, fieldPath);
			} else if (value instanceof List<?> list && arraysAsTables) {
				// An array inside a flattened document is keyed by its whole path, so a.items
				// becomes table <name>_a_items.
				child(fieldPath).scanAll(list);
			} else {
				// In the child table of items the key columns are _id and items_idx, so an element
				// field _id becomes items__id.
				String name = String.join("_", fieldPath);
				// an array element's own _id (as embedded documents often have) may not take the name of the key column
				addColumn(keyColumns.contains(name) ? String.join("_", path) + "_" + name : name, fieldPath, value);
			}
		}
	}

	/**
	 * Each element is scanned from an empty prefix, so its fields map directly to columns of this
	 * table.
	 */
	private void scanAll(List<?> elements) {
		for (Object element : elements) {
			scan(element, List.of());
		}
	}

	/**
	 * Returns the table for an array path, creating it the first time the path is seen; the key
	 * list is copied so the parent's list is not changed. For example, keys [_id, lines_idx] and a
	 * nested array tags give [_id, lines_idx, tags_idx].
	 */
	private ColumnSet child(List<String> fieldPath) {
		for (ColumnSet child : children) {
			if (child.path.equals(fieldPath)) {
				return child;
			}
		}
		String name = String.join("_", fieldPath);
		List<String> keys = new ArrayList<>(keyColumns);
		keys.add(name + "_idx");
		ColumnSet child = new ColumnSet(tableName + "_" + name, fieldPath, keys, flatten, arraysAsTables, inferTypes);
		children.add(child);
		return child;
	}

	private void addColumn(String name, List<String> fieldPath, Object value) {
		// putIfAbsent keeps the first path seen for a name, which matters when two paths join to
		// one name, such as a field a_b and a path a.b.
		columnPaths.putIfAbsent(name, fieldPath);
		String type = value == null ? null : typeOf(value);
		String known = columnTypes.get(name);
		// This reads as known == null || (type differs && type != null), so a null value never
		// changes a known type; Integer then Long gives INTEGER, then TEXT.
		if (known == null || !known.equals(type) && type != null) {
			columnTypes.put(name, known == null ? type : "TEXT");
		}
	}

	private String typeOf(Object value) {
		// With inference off every column is TEXT, matching sqlValue, which then sends non-string
		// values as text.
		if (!inferTypes) {
			return "TEXT";
		}
		if (value instanceof Integer) {
			return "INTEGER";
		}
		if (value instanceof Long) {
			return "BIGINT";
		}
		if (value instanceof Double) {
			return "DOUBLE PRECISION";
		}
		if (value instanceof Decimal128) {
			return "DECIMAL(34,10)";
		}
		if (value instanceof Boolean) {
			return "BOOLEAN";
		}
		if (value instanceof Date) {
			return "TIMESTAMP";
		}
		return "TEXT";
	}

	private static List<String> append(List<String> path, String key) {
		List<String> list = new ArrayList<>(path);
		list.add(key);
		return list;
	}

	public String getTableName() {
		return tableName;
	}

	/** The key columns first, then one column per field. */
	public List<String> getColumns() {
		// This is the order of the values in each row from rows, since collect also starts with
		// the key and follows columnPaths.
		List<String> columns = new ArrayList<>(keyColumns);
		columns.addAll(columnPaths.keySet());
		return columns;
	}

	/** The SQL type of a column in the given kind of database. */
	public String getType(String column, SqlFormat format) {
		int key = keyColumns.indexOf(column);
		if (key >= 0) {
			// Key index 0 holds the _id text; the other key columns hold array positions.
			return key == 0 ? "VARCHAR(255)" : "INTEGER";
		}
		// A column that only ever held null has no type and becomes TEXT.
		String type = columnTypes.get(column) == null ? "TEXT" : columnTypes.get(column);
		// MySQL gets DATETIME(3) in place of TIMESTAMP, which keeps milliseconds.
		return format.isMySQL() && type.equals("TIMESTAMP") ? "DATETIME(3)" : type;
	}

	/** The tables of the arrays. */
	public List<ColumnSet> getChildren() {
		// This is the live list, in the order arrays were first met.
		return children;
	}

	/**
	 * The rows of this table and its child tables that a document of the collection becomes, as
	 * values for the columns in their order.
	 */
	public Map<ColumnSet, List<Object[]>> rows(Document document) {
		// Insertion order puts this table first, then each child table as it receives its first
		// row.
		Map<ColumnSet, List<Object[]>> rows = new LinkedHashMap<>();
		Object id = document.get("_id");
		// The _id is sent as text to match VARCHAR(255); a document without _id gets a null key.
		collect(document, new ArrayList<>(Arrays.asList(id == null ? null : id.toString())), rows);
		return rows;
	}

	private void collect(Object element, List<Object> key, Map<ColumnSet, List<Object[]>> rows) {
		// Each call adds exactly one row to this table: the key values, then one value per column
		// in columnPaths order, with null for fields the element lacks.
		List<Object> row = new ArrayList<>(key);
		for (List<String> fieldPath : columnPaths.values()) {
			// An empty path is the value column of a scalar element, whose value is the element
			// itself.
			row.add(sqlValue(fieldPath.isEmpty() ? element : get(element, fieldPath)));
		}
		rows.computeIfAbsent(this, t -> new ArrayList<>()).add(row.toArray());
		for (ColumnSet child : children) {
			// An array that is missing or is not a list gives no child rows. Element i gets the
			// key plus i, so the first line of document 42 is keyed ["42", 0].
			if (get(element, child.path) instanceof List<?> list) {
				for (int i = 0; i < list.size(); i++) {
					List<Object> childKey = new ArrayList<>(key);
					childKey.add(i);
					child.collect(list.get(i), childKey, rows);
				}
			}
		}
	}

	/**
	 * Walks nested documents by key; a missing key, or a non-document on the way, gives null.
	 */
	private static Object get(Object element, List<String> fieldPath) {
		Object value = element;
		for (String key : fieldPath) {
			if (!(value instanceof Document document)) {
				return null;
			}
			value = document.get(key);
		}
		return value;
	}

	private Object sqlValue(Object value) {
		if (value == null) {
			return null;
		}
		// Without type inference everything but strings goes out as text, so 3 becomes "3",
		// matching the all-TEXT columns.
		if (!inferTypes && !(value instanceof String)) {
			return text(value);
		}
		// Dates become JDBC timestamps and Decimal128 becomes BigDecimal. Other BSON values, such
		// as ObjectId, and documents or arrays kept whole fall through to text.
		if (value instanceof Date date) {
			return new Timestamp(date.getTime());
		}
		if (value instanceof Decimal128 decimal) {
			return decimal.bigDecimalValue();
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof String) {
			return value;
		}
		return text(value);
	}

	private static String text(Object value) {
		if (value instanceof Document document) {
			return document.toJson();
		}
		if (value instanceof List<?> list) {
			// An array is wrapped in a document to use Document.toJson, then the {"a": prefix and
			// the closing brace are cut, so [1, 2] gives {"a": [1, 2]} and then [1, 2].
			return new Document("a", list).toJson().replaceFirst("^\\{\\s*\"a\"\\s*:\\s*", "").replaceFirst("\\s*}$", "");
		}
		return value.toString();
	}
}
