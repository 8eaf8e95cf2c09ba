/*
 * Stores named arguments in insertion order for lookup by name.
 */
package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named arguments handed to a component when it is created from saved state, such as the parent
 * composite and the owning window. Built from name and value pairs:
 * {@code new ArgumentMap("parent", composite, "style", SWT.NONE)}. Values may be null.
 */
public class ArgumentMap {

	private final Map<String, Object> arguments = new LinkedHashMap<>();

	/**
	 * @param namesAndValues alternating argument names (strings) and values
	 * @throws IllegalArgumentException if a name is missing its value or is not a string
	 */
	public ArgumentMap(Object... namesAndValues) {
		// An odd count means a name without a value; for example, ("parent", c, "style") has 3
		// items.
		if (namesAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("Arguments must come in name and value pairs, got " + namesAndValues.length + " items");
		}
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// A null name also fails here, since null is not a String.
			if (!(namesAndValues[i] instanceof String)) {
				throw new IllegalArgumentException("Argument name at position " + i + " is not a string: " + namesAndValues[i]);
			}
			// A repeated name keeps its last value.
			arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	/**
	 * Returns the value of the named argument, or null if there is none.
	 */
	public Object get(String name) {
		// A missing name and a name given a null value both return null.
		return arguments.get(name);
	}

	/**
	 * Same as {@link #get(String)}.
	 */
	public Object getArgument(String name) {
		return get(name);
	}

}
