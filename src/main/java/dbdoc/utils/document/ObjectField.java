package dbdoc.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.pmw.tinylog.Logger;

/**
 * An ObjectField represents a composite field holding a list of child
 * Fields. It denotes a BSON Sub-Object.
 *
 */
public class ObjectField extends CompositeField {

	// field names are looked up by name in registerConverters
	protected DocumentEventListener[] bWp = null;
	/**
	 * bWp caches the children in bWq order and is null whenever it must be rebuilt. Every mutator
	 * here resets it.
	 */
	protected NodeComparator bWq = new NodeComparator();

	public ObjectField(String name) {
		super(name, FieldType.OBJECT);
		// Children live in this ArrayList. Every accessor casts value to ArrayList or List, so
		// subclasses must keep it one.
		super.value = new ArrayList();
	}

	public ObjectField(DocumentEventListener parent, String name) {
		super(parent, name, FieldType.OBJECT);
		super.value = new ArrayList();
	}

	public ObjectField(DocumentEventListener parent, String name, FieldType type) {
		super(parent, name, type);
		super.value = new ArrayList();
	}

	/**
	 * Adds a child node to the end of the list of children.
	 *
	 * @param node
	 *            the node to add
	 */
	public void add(DocumentEventListener node) {
		// All additions go through insert, which sets parent, root and shared context.
		insert(((ArrayList) value).size(), node);
	}

	public void insert(int index, DocumentEventListener node) {
		// The node is not removed from any previous parent. Only this direct child gets the root;
		// its descendants keep theirs.
		node.bVY = this;
		node.bVX = bVX;
		node.sharedContext = sharedContext;
		((ArrayList) value).add(index, node);
		bWp = null;
	}

	public boolean replace(DocumentEventListener oldNode, DocumentEventListener newNode) {

		ArrayList list = (ArrayList) value;
		int len = list.size();
		for (int i = 0; i < len; i++) {
			// Identity comparison. Only the first occurrence is replaced, and the old node keeps
			// its parent and root.
			if (list.get(i) == oldNode) {
				newNode.bVY = this;
				newNode.bVX = bVX;
				newNode.sharedContext = sharedContext;
				bWp = null;
				list.set(i, newNode);
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes a child node from the list of children.
	 *
	 * @param node
	 *            the node to remove
	 */
	public boolean remove(DocumentEventListener node) {
		// ArrayList.remove(Object) matches by equals and removes the first occurrence only. The
		// cache is cleared even when nothing is removed.
		bWp = null;
		return ((ArrayList) value).remove(node);
	}

	/**
	 *
	 * @param name
	 *            the name of the field
	 * @return true if and only if exactly 1 node was removed
	 */
	public boolean removeByName(String name) {

		ArrayList borderTerms = (ArrayList) value;

		int len = borderTerms.size();
		for (int i = 0; i < len; i++) {
			// Stops at the first match; other children with the same name stay.
			if (DocumentEventListener.class.cast(borderTerms.get(i)).getName().equals(name)) {
				bWp = null;
				borderTerms.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the raw representation of the underlying data if it exists in this
	 * Field, otherwise returns <code>null</code>.
	 *
	 * @param name
	 *            the name that specifies the Field
	 * @return a raw data value or <code>null</code>
	 */
	public Object getValueByName(String name) {
		DocumentEventListener child = getChildByName(name);
		if (child == null) {
			return null;
		}
		return child.getValue();
	}

	public Optional getValueOptional(String name) {
		DocumentEventListener child = getChildByName(name);
		if (child == null) {
			return Optional.empty();
		}
		// Empty both when the child is missing and when its value is null.
		return Optional.ofNullable(child.getValue());
	}

	public Optional<String> getStringOptional(String name) {
		DocumentEventListener child = getChildByName(name);
		if (child == null) {
			return Optional.empty();
		}
		// A null value throws NullPointerException from Optional.of; a non-String value throws
		// ClassCastException.
		return Optional.of((String) String.class.cast(child.getValue()));
	}

	/**
	 * Adds a child node to this node by appending it to the children.
	 *
	 * @param newNode
	 *            the node to add
	 *
	 * @see #add(DocumentEventListener)
	 */
	@Override
	public void addChild(DocumentEventListener newNode) {
		add(newNode);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List getChildren() {
		return (List) value;
	}

	/**
	 * Gets all children of this node, sorted with the node comparator. The
	 * sorted array is cached until the children change.
	 *
	 * @return all children fields
	 */
	public DocumentEventListener[] getSortedChildren() {
		// Returns the cached array itself. Callers must not modify it, since changes persist until
		// the next mutation.
		if (bWp == null) {
			rebuildSortedCache();
		}
		return bWp;
	}

	protected void rebuildSortedCache() {
		bWp = new DocumentEventListener[0];
		bWp = (DocumentEventListener[]) ((ArrayList) value).toArray(bWp);
		Arrays.sort(bWp, bWq);
	}

	@Override
	public boolean hasChildren() {
		return !((ArrayList) value).isEmpty();
	}

	@Override
	public int getChildCount() {
		return ((ArrayList) value).size();
	}

	@Override
	public DocumentEventListener getChildByName(String name) {
		ArrayList children = (ArrayList) value;
		for (DocumentEventListener child : (List<DocumentEventListener>) children) {
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * With children [a, b, c]: b gives c; c, the last, gives b; an absent node gives c. This node
	 * is returned when no other child exists.
	 */
	public DocumentEventListener getNextChild(DocumentEventListener node) {
		ArrayList children = (ArrayList) value;
		DocumentEventListener recent = this;
		boolean next = false;
		for (DocumentEventListener child : (List<DocumentEventListener>) children) {
			if (next) {
				return child;
			}
			if (child == node) {
				next = true;
			}else {
				recent = child;
			}
		}
		return recent;
	}

	/**
	 * Same rules as getNextChild, applied to the sorted order.
	 */
	public DocumentEventListener getNextSortedChild(DocumentEventListener node) {
		if (bWp == null) {
			rebuildSortedCache();
		}
		DocumentEventListener recent = this;
		boolean next = false;
		for (DocumentEventListener child : bWp) {
			if (next) {
				return child;
			}
			if (child == node) {
				next = true;
			}else {
				recent = child;
			}
		}
		return recent;
	}

	public boolean hasChild(String key) {
		DocumentEventListener child = getChildByName(key);
		return child != null;
	}

	/**
	 * Applies the diff kind to this node and then to each child node.
	 */
	@Override
	public void accept(DiffKind dk) {
		// This node first, then each child, recursing through nested composites.
		super.accept(dk);
		for (Object o : (List) value) {
			DocumentEventListener df = (DocumentEventListener) o;
			df.accept(dk);
		}
	}

	@Override
	public String toString() {
		List<DocumentEventListener> back = (List<DocumentEventListener>) value;
		int ormWeight = 0;
		for (DocumentEventListener node : back) {
			// Pending children are not counted: three children with one pending print "{ 2 fields
			// }".
			if (!node.isPending()) {
				ormWeight++;
			}
		}
		return "{ " + Integer.toString(ormWeight) + " fields }";
	}

	@Override
	public DocumentEventListener copy() {
		// Keeps name and type. Parent, root, shared context and the sorted cache are not copied;
		// each child is copied with its own copy().
		ObjectField o = new ObjectField(name);
		o.setType(getType());
		for (DocumentEventListener n : (List<DocumentEventListener>) getChildren()) {
			o.add(n.copy());
		}
		return o;
	}

	public static void registerConverters(XStream xstream) {
		xstream.aliasType("t3.utils.document.t", ObjectField.class);

		// Alternative serialized names for the fields

		try {
			// Several aliases map onto each field. A missing field skips the remaining aliases and
			// only logs an error.
			xstream.aliasField("bgC", ObjectField.class, ObjectField.class.getDeclaredField("bWp").getName());
			xstream.aliasField("bgD", ObjectField.class, ObjectField.class.getDeclaredField("bWq").getName());

			xstream.aliasField("bhE", ObjectField.class, ObjectField.class.getDeclaredField("bWp").getName());
			xstream.aliasField("bhF", ObjectField.class, ObjectField.class.getDeclaredField("bWq").getName());

			xstream.aliasField("big", ObjectField.class, ObjectField.class.getDeclaredField("bWp").getName());
			xstream.aliasField("bih", ObjectField.class, ObjectField.class.getDeclaredField("bWq").getName());

		} catch (NoSuchFieldException ex) {
			Logger.error(ex, "Field not found");
		}
	}
}
