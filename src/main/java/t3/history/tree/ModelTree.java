package t3.history.tree;

import java.util.Iterator;
import java.util.List;

/**
 * The nodes a diff model is built from, in order (in the collection history, the document
 * changes of one recorded action).
 */
public class ModelTree implements Iterable<ModelNode> {

	private static final ModelTree EMPTY = new ModelTree(List.of());

	private final List<ModelNode> nodes;

	public ModelTree(List<ModelNode> nodes) {
		this.nodes = List.copyOf(nodes);
	}

	/** A tree without nodes. */
	public static ModelTree empty() {
		return EMPTY;
	}

	public int size() {
		return nodes.size();
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	@Override
	public Iterator<ModelNode> iterator() {
		return nodes.iterator();
	}
}
