package dbdoc.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.EvalContext;

/**
 * The <code>DocumentRoot</code> class corresponds directly to a probable BSON
 * <code>Document</code> in the database. It can also hold other BSON objects,
 * but is intended for the mapping of a document.
 *
 */
public class DocumentRoot extends ObjectField {

	// field names are looked up by name in registerConverters
	private String bLC;
	private int bVS;
	/**
	 * Set by every add and read by isDirty. volatile makes the write visible to other threads.
	 * Nothing in this class clears it.
	 */
	protected volatile boolean bVT = false;
	public boolean bVU = false;

	public DocumentRoot() {
		this("", "");
	}

	/**
	 * Creates a new DocumentRoot with a common name and the name of its keyed
	 * field. The position is set to 0.
	 *
	 * @param name
	 *            the common name of the document
	 * @param keyedFieldName
	 *            the name of the keyed child field
	 */
	public DocumentRoot(String name, String keyedFieldName) {
		super(name);
		bLC = keyedFieldName;
		// Children take their root from this field in insert, so it must point here before any
		// add.
		bVX = this;
		type = FieldType.DOCUMENT;
		bVS = 0;
	}

	public DocumentEventListener getKeyedChild() {
		// Returns null when no child carries the key name. With duplicate names, the first wins.
		return getChildByName(bLC);
	}

	public Object getKeyedValue() {
		DocumentEventListener keyed = getKeyedChild();
		if (keyed == null) {
			return null;
		}
		return keyed.getValue();
	}

	public Object getValueWith(EvalContext context) {
		DocumentEventListener keyed = getKeyedChild();
		if (keyed == null) {
			return null;
		}
		// Evaluates the keyed child against the context instead of returning its raw value.
		return keyed.evaluate(context);
	}

	public String getKey() {
		return bLC;
	}

	/**
	 * Collects all children of this document with the specified type. If
	 * deepSearch is true, then it will also look through any inner object nodes
	 * or array nodes.
	 *
	 * @param type
	 *            the type to look for
	 * @param deepSearch
	 *            whether to deeply search inner objects/arrays
	 * @return all children
	 */
	public List collectByType(FieldType type, boolean deepSearch) {
		// Direct matches come first. With deepSearch, each composite child's findAllByType results
		// are appended after them, so the list is not in document order.
		List found = ((List<DocumentEventListener>) getChildren()).stream().filter(n -> n.getType() == type)
				.collect(Collectors.toList());
		if (deepSearch) {
			List composites = ((List<DocumentEventListener>) getChildren()).stream()
					.filter(n -> n instanceof CompositeField)
					.collect(Collectors.toList());
			for (Object o : composites) {
				found.addAll(((CompositeField) o).findAllByType(type));
			}
		}
		return found;
	}

	@Override
	protected void rebuildSortedCache() {
		ArrayList list = (ArrayList) value;
		// toArray into a zero-length array allocates a fresh array, so sorting never reorders the
		// child list itself.
		bWp = new DocumentEventListener[0];
		bWp = (DocumentEventListener[]) list.toArray(bWp);
		int index = 0;
		int len = list.size();
		// the keyed child stays first when it leads the list
		if (!list.isEmpty()) {
			if (DocumentEventListener.class.cast(list.get(0)).name.equals(bLC)) {
				index = 1;
			}
		}
		// Sorts only [index, len). With the keyed child at 0, the cache becomes the keyed child
		// followed by the others in comparator order.
		Arrays.sort(bWp, index, len, bWq);
	}

	@Override
	public void add(DocumentEventListener node) {
		// Copies made by copyDocument also pass through here, so a fresh copy reports dirty.
		bVT = true;
		super.add(node);
	}

	public void setKey(String key) {
		bLC = key;
	}

	public int getPosition() {
		return bVS;
	}

	public void setPosition(int pos) {
		bVS = pos;
	}

	public boolean isDirty() {
		return bVT;
	}

	@Override
	public String getTypeName() {
		return "";
	}

	/**
	 * Keeps the key and name. The position resets to 0 and bVU is not carried over. Each child is
	 * copied with its own copy().
	 */
	public DocumentRoot copyDocument() {
		DocumentRoot d = new DocumentRoot();
		d.bLC = bLC;
		d.bVX = d;
		d.name = name;
		for (DocumentEventListener n : (List<DocumentEventListener>) getChildren()) {
			d.add(n.copy());
		}
		return d;
	}

	/** Same as {@link #getKeyedChild()}: the _id (key) field. */
	public DocumentEventListener getIdEntry() {
		return getKeyedChild();
	}

	/** Same as {@link #add(DocumentEventListener)}. */
	public void addField(DocumentEventListener node) {
		add(node);
	}

	/** Same as {@link #add(DocumentEventListener)}. */
	public void addElement(DocumentEventListener node) {
		add(node);
	}

	/** Same as {@link #getChildren()}. */
	public List getElements() {
		return getChildren();
	}

	/** Same as {@link #getChildByName(String)}. */
	public DocumentEventListener get(String fieldName) {
		return getChildByName(fieldName);
	}

	/**
	 * @param deep false for the direct children, true for every node below this document
	 *            (parents before children)
	 * @return the fields
	 */
	public List collectEntries(boolean deep) {
		if (!deep) {
			return new ArrayList(getChildren());
		}
		List all = getPreOrderNodes();
		all.remove(0);
		return all;
	}

	/** Same as {@link #collectEntries(boolean)}. */
	public List<DocumentEventListener> getFields(boolean deep) {
		return collectEntries(deep);
	}

	/** The top-level fields, as the roots of a field tree. */
	public List getFieldRoots() {
		return getChildren();
	}

	/** Same as {@link #collectEntries(boolean)}: the top-level fields, or with deep every field. */
	public List listFields(boolean deep) {
		return collectEntries(deep);
	}

	/** Every field of the document, nested ones included, parents before children. */
	public List listAllFields() {
		return collectEntries(true);
	}

	public static void registerConverters(XStream xstream) {
		xstream.aliasType("t3.utils.document.g", DocumentRoot.class);

		// Alternative serialized names for the fields

		try {
			// Several aliases map onto each field. If a field is renamed, getDeclaredField throws,
			// the remaining aliases are skipped and only an error is logged.
			xstream.aliasField("aWq", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bLC").getName());
			xstream.aliasField("bge", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVS").getName());
			xstream.aliasField("bgf", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVT").getName());
			xstream.aliasField("bgg", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVU").getName());

			xstream.aliasField("aXs", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bLC").getName());
			xstream.aliasField("bhg", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVS").getName());
			xstream.aliasField("bhh", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVT").getName());
			xstream.aliasField("bhi", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVU").getName());

			xstream.aliasField("aXO", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bLC").getName());
			xstream.aliasField("bhI", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVS").getName());
			xstream.aliasField("bhJ", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVT").getName());
			xstream.aliasField("bhK", DocumentRoot.class, DocumentRoot.class.getDeclaredField("bVU").getName());

		} catch (NoSuchFieldException ex) {
			Logger.error(ex, "Field not found");
		}
	}

	@Override
	public DocumentEventListener copy() {
		// Copying as a DocumentRoot keeps the key name.
		return copyDocument();
	}

}
