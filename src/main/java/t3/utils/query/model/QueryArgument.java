/*
 * Immutable pair of a chain method name and its evaluated arguments, read by the find-query
 * builder when it walks a chain.
 */
package t3.utils.query.model;

/**
 * One call of a shell query chain, such as {@code sort({a: 1})}: the method's name and its
 * evaluated arguments.
 */
public class QueryArgument {
	private final String name;
	private final Object[] arguments;

	public QueryArgument(String name, Object[] arguments) {
		this.name = name;
		this.arguments = arguments;
	}

	public String getName() {
		return name;
	}

	public Object[] getArguments() {
		return arguments;
	}
}
