package t3.utils.model;

import java.util.List;

/**
 * The datasets of a migration and the node tree built from them.
 */
public class UnitList {

	private final PlaceholderPanel root;

	private final List<? extends UnitSource> sources;

	public UnitList(PlaceholderPanel root, List<? extends UnitSource> sources) {
		this.root = root;
		this.sources = sources;
	}

	public PlaceholderPanel getRoot() {
		return root;
	}

	public List<? extends UnitSource> getSources() {
		return sources;
	}
}
