/*
 * Keeps a BSON array as a live list in the inherited value field, and keeps every element's name
 * equal to its position. Every path that places an element links it first and then renames it:
 * add, insert, remove, replace, and addChild through add. Linking sets bVY to this array and
 * copies bVX and sharedContext, so callers need not number or link elements themselves. Lookups
 * accept either a position or index text, and accept, copy and toString all walk the same list.
 */
package dbdoc.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A composite node holding an ordered list of elements: a BSON array. Elements are addressed by
 * their position; the element names are their indexes as text.
 */
public class ArrayField extends CompositeField {

	public ArrayField(String name) {
		super(name, FieldType.ARRAY);
		// Must be set before any other method runs, because elements() casts value to the list.
		super.value = new ArrayList();
	}

	public ArrayField(DocumentEventListener parent, String name) {
		super(parent, name, FieldType.ARRAY);
		super.value = new ArrayList();
	}

	/**
	 * Appends an element. The element is linked to this array and renamed to its index.
	 *
	 * @param node the element
	 */
	public void add(DocumentEventListener node) {
		insert(elements().size(), node);
	}

	/**
	 * Inserts an element at a position and renumbers the elements after it.
	 *
	 * @param index the position
	 * @param node the element
	 */
	public void insert(int index, DocumentEventListener node) {
		// Linking happens before the list changes, so the node already belongs to this array when
		// renumber renames it.
		node.bVY = this;
		node.bVX = bVX;
		node.sharedContext = sharedContext;
		elements().add(index, node);
		// Only names from index on change: inserting x at 1 into [a, b] gives a=0, x=1, b=2. An
		// index outside 0..size makes List.add throw.
		renumber(index);
	}

	/**
	 * Removes an element (by identity) and renumbers the rest.
	 *
	 * @param node the element
	 * @return true if it was an element of this array
	 */
	public boolean remove(DocumentEventListener node) {
		List list = elements();
		for (int i = 0; i < list.size(); i++) {
			// Compares by identity, so an equal but separate node is not found.
			if (list.get(i) == node) {
				list.remove(i);
				// The elements after the removed one move down, so removing element 1 of three
				// renames the old element 2 to 1. The removed node keeps its old name and links.
				renumber(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces an element (by identity) keeping its position.
	 *
	 * @return true if the old node was found
	 */
	public boolean replace(DocumentEventListener oldNode, DocumentEventListener newNode) {
		List list = elements();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == oldNode) {
				newNode.bVY = this;
				newNode.bVX = bVX;
				newNode.sharedContext = sharedContext;
				// The position does not change, so only the new node is renamed; the old node
				// keeps its links.
				newNode.setName(Integer.toString(i));
				list.set(i, newNode);
				return true;
			}
		}
		return false;
	}

	@Override
	public void addChild(DocumentEventListener child) {
		add(child);
	}

	/** Whether the array is written without its name: it is an element of another array. */
	public boolean isNameOmitted() {
		return isArrayElement();
	}

	/**
	 * @return the elements in order (the live list)
	 */
	public List getElements() {
		return elements();
	}

	@Override
	public List getChildren() {
		return elements();
	}

	/**
	 * @param index the position
	 * @return the element at the position or null when out of range
	 */
	public DocumentEventListener getElement(int index) {
		List list = elements();
		// Negative or too-large positions give null rather than an exception.
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return (DocumentEventListener) list.get(index);
	}

	/**
	 * Looks an element up by its index given as text; falls back to the element name.
	 *
	 * @param name the index ("0", "1"...) or element name
	 * @return the element or null
	 */
	public DocumentEventListener getElement(String name) {
		if (name == null) {
			return null;
		}
		try {
			// The text is trimmed first, so " 2 " finds element 2. Any text that parses as an int,
			// including "-1", goes only to the position lookup and never reaches the name search.
			return getElement(Integer.parseInt(name.trim()));
		} catch (NumberFormatException e) {
			// Reached only for text that is not an integer; names are compared exactly and the
			// first match wins.
			for (Object o : elements()) {
				DocumentEventListener n = (DocumentEventListener) o;
				if (name.equals(n.getName())) {
					return n;
				}
			}
			return null;
		}
	}

	@Override
	public DocumentEventListener getChildByName(String name) {
		return getElement(name);
	}

	@Override
	public void accept(DiffKind dk) {
		super.accept(dk);
		// Passes the same kind to every element after this node, in list order.
		for (Object o : elements()) {
			((DocumentEventListener) o).accept(dk);
		}
	}

	@Override
	public DocumentEventListener copy() {
		// The copy is built without a parent. add links each copied element to it and renames it,
		// so element names come from positions and not from the originals.
		ArrayField res = new ArrayField(name);
		// Keeps the type, which may differ from the ARRAY that the constructor sets.
		res.setType(getType());
		for (Object o : elements()) {
			res.add(((DocumentEventListener) o).copy());
		}
		return res;
	}

	@Override
	public String toString() {
		int n = elements().size();
		// Gives "[ 1 element ]" for one element and "[ 3 elements ]" for three.
		return "[ " + n + (n == 1 ? " element ]" : " elements ]");
	}

	@SuppressWarnings("unchecked")
	private List<Object> elements() {
		return (List<Object>) value;
	}

	/** Gives the elements from a position on their index as name. */
	private void renumber(int from) {
		List list = elements();
		// Math.max guards against a negative start position.
		for (int i = Math.max(0, from); i < list.size(); i++) {
			((DocumentEventListener) list.get(i)).setName(Integer.toString(i));
		}
	}
}
