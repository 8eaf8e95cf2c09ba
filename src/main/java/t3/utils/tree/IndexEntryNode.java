package t3.utils.tree;

/**
 * One index in a collection's index group. Creating it adds it to the group.
 */
public class IndexEntryNode extends NamedEntity {

	private final IndexItem item;

	public IndexEntryNode(IndexItem item, IndexGroup group) {
		super(group, item.getName());
		this.item = item;
		group.add(this);
	}

	public IndexItem getItem() {
		return item;
	}

	public IndexGroup getGroup() {
		return (IndexGroup) parent;
	}

	public CollectionRef getCollection() {
		return getGroup().getCollection();
	}

	public String getCollectionName() {
		return getCollection().getName();
	}

	public String getIndexName() {
		return name;
	}

	/** The database the index's collection lives in. */
	public DatabaseRef getDefaultDatabase() {
		return getDatabaseRef();
	}

	/** Whether the index may not be dropped or copied: the {@code _id_} index. */
	public boolean isProtected() {
		return "_id_".equals(getIndexName());
	}

	@Override
	public boolean isHidden() {
		return item.isHidden();
	}
}
