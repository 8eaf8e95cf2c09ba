/*
 * Supplies the child behaviour shared by objects and arrays, built on two abstract operations,
 * addChild and getChildByName, and on the getChildren list that subclasses return. Counting,
 * emptiness and size are all derived from that list, and getChild routes to the subclass lookup.
 * findAllByType walks the list recursively to gather matching nodes.
 */
package dbdoc.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that holds child nodes: the common base of objects ({@link ObjectField}, and through it
 * {@link DocumentRoot}) and arrays ({@link ArrayField}). The children live in the node's value.
 */
public abstract class CompositeField extends DocumentEventListener {

	protected CompositeField(String name, FieldType type) {
		super(name, type);
	}

	protected CompositeField(DocumentEventListener parent, String name, FieldType type) {
		super(parent, name, type);
	}

	/**
	 * Appends a child node.
	 *
	 * @param child the node to add
	 */
	public abstract void addChild(DocumentEventListener child);

	/**
	 * @param name the child name (for arrays: the element index)
	 * @return the first child with that name, or null
	 */
	public abstract DocumentEventListener getChildByName(String name);

	@Override
	public DocumentEventListener getChild(String aName) {
		// Routes through the subclass lookup, so on an array a name such as "2" finds the element
		// at position 2.
		return getChildByName(aName);
	}

	@Override
	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	/**
	 * @return the number of direct children
	 */
	public int getChildCount() {
		return getChildren().size();
	}

	@Override
	public int getSize() {
		// The size of a composite is its number of direct children, not the number of all nodes
		// below it.
		return getChildCount();
	}

	/**
	 * @return the display name of the composite type
	 */
	public String getTypeName() {
		// A null type yields an empty name rather than an exception.
		return type == null ? "" : type.getDescription();
	}

	/**
	 * Collects all nodes of the given type below this node, depth first, children before their
	 * own descendants.
	 *
	 * @param aType the type to look for
	 * @return the matching nodes; this node itself is not included
	 */
	public List findAllByType(FieldType aType) {
		List found = new ArrayList();
		for (Object o : getChildren()) {
			DocumentEventListener child = (DocumentEventListener) o;
			if (child.getType() == aType) {
				found.add(child);
			}
			if (child instanceof CompositeField) {
				// Recursion happens right after each child is checked. For children a {x} and b,
				// with all three matching, the result is a, x, b.
				found.addAll(((CompositeField) child).findAllByType(aType));
			}
		}
		return found;
	}

	@Override
	public boolean isEmpty() {
		return getChildCount() == 0;
	}
}
