/*
 * Holds a stack of namespace strings while an explain document is turned into a plan tree. An
 * embedded plan pushes its namespace before its stages are built and pops it afterwards, and
 * stages read the innermost one through getNamespace.
 */
package t3.utils.explain;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * State shared while an explain document is parsed into {@link PlanStage}s: the stack of
 * namespaces of the embedded plans being read.
 */
public class ExecutionContext {

	private final Deque<String> namespaces = new ArrayDeque<>();

	/**
	 * Creates a context with no namespace.
	 */
	public ExecutionContext() {
	}

	/**
	 * Creates a context whose outermost namespace is given.
	 *
	 * @param namespace the namespace ("db.collection") of the explained query, may be null
	 */
	public ExecutionContext(String namespace) {
		// The guard is needed because ArrayDeque rejects null elements.
		if (namespace != null) {
			namespaces.push(namespace);
		}
	}

	/**
	 * Enters an embedded plan of the given namespace.
	 */
	public void pushNamespace(String namespace) {
		namespaces.push(namespace);
	}

	/**
	 * Leaves the innermost embedded plan.
	 */
	public void popNamespace() {
		namespaces.pop();
	}

	/**
	 * @return the innermost namespace, or null outside any
	 */
	public String getNamespace() {
		return namespaces.peek();
	}
}
