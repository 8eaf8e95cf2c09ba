/*
 * Ordered, mutable list of chain calls. insert places a call at a position and shifts later calls,
 * and getArguments exposes the list itself.
 */
package t3.utils.query.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls of a shell query chain in the order they are written, such as find, sort and limit in
 * {@code db.c.find({}).sort({a: 1}).limit(5)}.
 */
public class QueryBuilder {
	private final List<QueryArgument> arguments = new ArrayList<>();

	public void insert(int index, QueryArgument argument) {
		// The index must lie between 0 and the current size, or ArrayList throws
		// IndexOutOfBoundsException.
		arguments.add(index, argument);
	}

	public List<QueryArgument> getArguments() {
		return arguments;
	}
}
