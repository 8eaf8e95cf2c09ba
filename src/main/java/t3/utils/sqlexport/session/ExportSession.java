/*
 * Records every field path seen in a sample of documents, with the kinds of value found at each,
 * for later lookup by path. collect walks each sample document recursively. Nested documents
 * extend the path with a dot, and arrays of documents add their fields under the array's own path,
 * so no index ever appears in a path.
 */
package t3.utils.sqlexport.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * What was learned about a collection from a sample of its documents: the field paths (dotted;
 * fields of documents inside arrays count under the array's path) and the value types seen at
 * each.
 */
public class ExportSession {

	private final String database;

	private final String collection;

	private final Map<String, List<String>> fieldTypes = new LinkedHashMap<>();

	public ExportSession(String database, String collection, List<Document> sample) {
		this.database = database;
		this.collection = collection;
		for (Document doc : sample) {
			collect("", doc);
		}
	}

	/**
	 * Values that are not documents add nothing here; only documents and document elements of
	 * arrays are passed in.
	 */
	private void collect(String prefix, Object value) {
		if (value instanceof Document) {
			for (Map.Entry<String, Object> e : ((Document) value).entrySet()) {
				String path = prefix + e.getKey();
				Object v = e.getValue();
				// A nested document is recorded as Object and its fields as path.field, for
				// example a and a.b.
				if (v instanceof Document) {
					addType(path, "Object");
					collect(path + ".", v);
				} else if (v instanceof List) {
					addType(path, "Array");
					for (Object element : (List<?>) v) {
						if (element instanceof Document) {
							collect(path + ".", element);
						} else {
							// Scalar elements record their types under the array path too, so tags
							// can hold both Array and String.
							addType(path, typeName(element));
						}
					}
				} else {
					addType(path, typeName(v));
				}
			}
		}
	}

	private void addType(String path, String type) {
		// Each type is kept once, in the order first seen.
		List<String> types = fieldTypes.computeIfAbsent(path, p -> new ArrayList<>());
		if (!types.contains(type)) {
			types.add(type);
		}
	}

	private static String typeName(Object value) {
		return value == null ? "Null" : value.getClass().getSimpleName();
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	/** The field paths, in the order first seen. */
	public List<String> getFieldPaths() {
		// Returns a copy, so callers cannot change the recorded paths.
		return new ArrayList<>(fieldTypes.keySet());
	}

	/** The value types seen at the path (simple Java class names, "Object", "Array", "Null"). */
	public List<String> getTypes(String path) {
		List<String> types = fieldTypes.get(path);
		// An unknown path gives an empty list, never null.
		return types == null ? Collections.emptyList() : Collections.unmodifiableList(types);
	}
}
