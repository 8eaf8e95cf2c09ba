package t3.utils.keys;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

/**
 * Binding of a {@link KeyMatcher} with an action, to be added to a {@link ShortcutTable}.
 * <p>
 * Create via {@link ShortcutTable#builder(KeyMatcher)} and its overloads.
 */
public class ShortcutBinding {

	final KeyMatcher matcher;

	private final Predicate condition;

	final BooleanAction action;

	final ShortcutTable table;

	/**
	 * A null condition or action throws at construction; a null matcher is not checked and would
	 * fail later during lookup.
	 */
	ShortcutBinding(ShortcutTable table, KeyMatcher matcher, Predicate condition, BooleanAction action) {
		this.table = table;
		Validate.notNull(condition);
		Validate.notNull(action);
		this.matcher = matcher;
		this.condition = condition;
		this.action = action;
	}

	/**
	 * The context may be null when dispatched from the SWT listeners.
	 */
	final boolean accepts(Object context) {
		return condition.test(context);
	}


}
