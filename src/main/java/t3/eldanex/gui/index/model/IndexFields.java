/*
 * Turns a key document into a DocumentRoot with one DocumentEventListener row per field, in key
 * order, for the tree to show and the editing supports to change. The rows do not refer back to
 * the document, so edits reach the index definition only through IndexEditor.setFields.
 */
package t3.eldanex.gui.index.model;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;

/**
 * The key of an index as a document tree: one entry per indexed field, in key order, whose value
 * is the index type (1, -1, "text", "2dsphere"...).
 */
public class IndexFields extends DocumentRoot {

	public IndexFields(Document keys) {
		super();
		for (Map.Entry<String, Object> e : keys.entrySet()) {
			Object v = e.getValue();
			// The field type follows the Java class of the value: strings such as "text" become
			// STRING, Doubles become NUMBER, and anything else, ints and longs included, becomes
			// NUMBER_INT, so -1 gives NUMBER_INT.
			add(new DocumentEventListener(e.getKey(), v instanceof String ? FieldType.STRING
					: v instanceof Double ? FieldType.NUMBER : FieldType.NUMBER_INT, v));
		}
	}

	/** The indexed fields, in key order. */
	public List<DocumentEventListener> getFieldList() {
		return getElements();
	}

	/** Same as {@link #getFieldList()}. */
	public List<DocumentEventListener> getEntries() {
		return getElements();
	}
}
