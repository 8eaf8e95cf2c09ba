package t3.history.tree;

/**
 * One node of a {@link ModelTree}: the value it stands for (in the collection history, one
 * document change).
 */
public class ModelNode {

	private final Object value;

	public ModelNode(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
