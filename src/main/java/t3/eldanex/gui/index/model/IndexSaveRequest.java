/*
 * Immutable carrier of one index save: the constructor fixes the index, its name before the edit
 * and the replace flag, and the getters hand each back unchanged.
 */
package t3.eldanex.gui.index.model;

/**
 * The save the index dialog asks for when it closes with OK.
 */
public final class IndexSaveRequest implements IndexSaveResult {

	private final IndexModel index;
	private final String name;
	private final boolean replace;

	public IndexSaveRequest(IndexModel index, String name, boolean replace) {
		this.index = index;
		this.name = name;
		this.replace = replace;
	}

	@Override
	public IndexModel getIndex() {
		return index;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isReplace() {
		return replace;
	}
}
