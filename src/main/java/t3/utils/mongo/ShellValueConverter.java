package t3.utils.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;

/**
 * Turns a document tree of the program (as the shell reader builds it) back into a BSON document
 * for the driver: object nodes become documents, array nodes lists, and other nodes their values.
 */
public final class ShellValueConverter {

	private ShellValueConverter() {
	}

	/** The BSON document of a tree; an empty document for null. */
	public static Document convert(DocumentRoot root) {
		return root == null ? new Document() : toDocument(root);
	}

	/** The BSON document of an object node. */
	public static Document toDocument(ObjectField node) {
		Document document = new Document();
		// Keys are added in child order, and Document keeps insertion order; a repeated name
		// overwrites the earlier value.
		for (DocumentEventListener child : (List<DocumentEventListener>) node.getChildren()) {
			document.put(child.getName(), toValue(child));
		}
		return document;
	}

	/** The map of an object node. */
	public static Map<String, Object> toMap(ObjectField node) {
		return toDocument(node);
	}

	/** The list of an array node. */
	@SuppressWarnings("unchecked")
	public static List<Object> toList(ArrayField node) {
		// The cast holds because toValue always returns an ArrayList for an ArrayField.
		return (List<Object>) toValue(node);
	}

	private static Object toValue(DocumentEventListener node) {
		if (node instanceof ObjectField) {
			return toDocument((ObjectField) node);
		}
		if (node instanceof ArrayField) {
			List<Object> list = new ArrayList<>();
			for (DocumentEventListener element : (List<DocumentEventListener>) ((ArrayField) node).getElements()) {
				list.add(toValue(element));
			}
			return list;
		}
		// Leaf nodes give their value unchanged, so its Java type is whatever the tree holds.
		return node.getValue();
	}
}
