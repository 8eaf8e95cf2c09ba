/*
 * Counts the embedded-document values of a field and grows a child FieldNode for each key found,
 * recording its value one level deeper.
 */
package t3.schema.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import dbdoc.utils.document.FieldType;

/**
 * The embedded-document type of a field in a schema analysis, with the fields found in those
 * documents.
 */
public class ObjectFieldEntry extends FieldEntry {

	private final Map<String, FieldNode> fields = new LinkedHashMap<>();

	public ObjectFieldEntry(FieldNode field) {
		super(FieldType.OBJECT, field);
	}

	/** The fields, in the order first seen. */
	public Collection<FieldNode> getFields() {
		return new ArrayList<>(fields.values());
	}

	@Override
	void record(Object value, int depth) {
		count++;
		// The value is counted even when it is not a Map or lies at MAX_DEPTH, but its keys are
		// then not explored.
		if (depth >= FieldNode.MAX_DEPTH || !(value instanceof Map<?, ?> map)) {
			return;
		}
		for (Map.Entry<?, ?> e : map.entrySet()) {
			// Keys are compared as strings, and a null key becomes the text "null".
			String name = String.valueOf(e.getKey());
			fields.computeIfAbsent(name, n -> new FieldNode(n, this)).record(e.getValue(), depth + 1);
		}
	}
}
