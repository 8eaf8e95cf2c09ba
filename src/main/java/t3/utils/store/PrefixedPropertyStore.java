/*
 * Scopes keys under a prefix while storing them in the parent's map. Saving and loading are sent
 * to the parent, so the whole file is handled at once.
 */
package t3.utils.store;

/**
 * A view of a {@link ManagedPropertyStore} whose keys live under a prefix. It shares the parent's
 * backing map, and saving or loading it saves or loads the parent, which owns the file.
 */
class PrefixedPropertyStore extends ManagedPropertyStore {

	private final ManagedPropertyStore parent;

	PrefixedPropertyStore(ManagedPropertyStore parent, String prefix, PropertyStore backing) {
		super(prefix, backing);
		this.parent = parent;
	}

	@Override
	public void save() {
		// Saving one view saves every view that shares the parent.
		parent.save();
	}

	@Override
	public void load() {
		parent.load();
	}

}
