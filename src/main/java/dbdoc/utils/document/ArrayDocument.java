/*
 * Wraps a single ArrayField as the only child of a document root whose type is ARRAY_DOCUMENT. The
 * constructor adds the array and then points every nested element at this document. After that,
 * the overridden add, replace and remove methods do nothing, so the child list stays at one.
 */
package dbdoc.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayDocument extends DocumentRoot {

	public ArrayDocument(ArrayField arrayField) {
		super.type = FieldType.ARRAY_DOCUMENT;
		// super.add is needed because this class's own add ignores nodes; through insert it also
		// sets bVX on the array itself.
		super.add(arrayField);
		linkChildren(arrayField);
	}

	@Override
	public void add(DocumentEventListener child) {
		// Do not allow
	}

	@Override
	public boolean replace(DocumentEventListener oldNode,
			DocumentEventListener newNode) {
		// Do not allow
		return false;
	}

	@Override
	public boolean remove(DocumentEventListener n) {
		// Do not allow
		return false;
	}

	@Override
	public boolean removeByName(String name) {
		// Do not allow
		return false;
	}

	/**
	 * Short hand method to extract the single element from the array document
	 */
	public ArrayField getElement() {
		return (ArrayField) ((ArrayList) value).get(0);
	}

	private void linkChildren(ArrayField arrayField) {
		List<DocumentEventListener> children = new ArrayList<>();
		for (DocumentEventListener c : (List<DocumentEventListener>) arrayField.getElements()) {
			children.add(c);
		}
		// Breadth-first walk: each node is taken from the front and its elements or children are
		// appended, so nodes at every depth get bVX set to this document.
		while (!children.isEmpty()) {
			DocumentEventListener node = children.remove(0);
			node.bVX = this;
			if (node instanceof ArrayField) {
				for (DocumentEventListener c : (List<DocumentEventListener>) ((ArrayField) node).getElements()) {
					children.add(c);
				}
			}else if(node instanceof ObjectField) {
				for (DocumentEventListener c : (List<DocumentEventListener>) ((ObjectField) node).getChildren()) {
					children.add(c);
				}
			}
		}
	}
}
