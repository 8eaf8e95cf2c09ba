package t3.utils.keys;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Builds a {@link ShortcutBinding} via fluent API. Finish the fluent API with a call finishing with one of:
 * <ul>
 *   <li>{@link #then(BooleanAction)} if your action reports a boolean success status.</li>
 *   <li>{@link #thenRun(Runnable)} if your action returns no result and always reports "success".</li>
 * </ul>
 *
 * Optionally call {@link #when(Predicate)} in between to add a condition.
 */
public class ShortcutBuilder {

	private final KeyMatcher matcher;

	private Predicate condition;

	final ShortcutTable table;

	ShortcutBuilder(ShortcutTable table, KeyMatcher matcher) {
		this.table = table;
		this.condition = o -> true;
		this.matcher = matcher;
	}

	/**
	 * Use this form if you want to link the shortcut in your widget to a binary condition (e.g. dependent on a widget's focus state).
	 *
	 * @param supplier the condition, evaluated regardless of the context object
	 * @return this builder
	 */
	public ShortcutBuilder whenSupplied(Supplier<Boolean> supplier) {
		// The context object is ignored; the supplier is asked on every lookup and must not return
		// null.
		return when(key -> supplier.get().booleanValue());
	}

	/**
	 * Use this form if you want to link the shortcut in your widget to a binary condition represented by a context instance.
	 *
	 * @param condition the condition, tested against the context object
	 * @return this builder
	 */
	public ShortcutBuilder when(Predicate condition) {
		// Replaces any earlier condition rather than combining with it.
		this.condition = condition;
		return this;
	}

	/**
	 * Defines the action to run, when the {@link KeyMatcher} matches and the condition accepts the context object.
	 *
	 * @param runnable the action to run. Use this version only if your action returns no boolean indicating success.
	 * @return the newly added binding
	 */
	/** Same as {@link #thenRun(Runnable)}. */
	public ShortcutBinding run(Runnable runnable) {
		return thenRun(runnable);
	}

	public ShortcutBinding thenRun(Runnable runnable) {
		// The wrapper always reports success, so the key event is always consumed when this
		// binding fires.
		ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, () -> {runnable.run(); return true;});
		// The binding is registered immediately; later calls on this builder add further bindings.
		table.bindings.add(binding);
		return binding;
	}

	/**
	 * @param actionToReportResult the action to run, reporting whether it succeeded
	 * @return the newly added binding
	 */
	public ShortcutBinding then(BooleanAction actionToReportResult) {
		ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, actionToReportResult);
		table.bindings.add(binding);
		return binding;
	}

	/** A condition that ignores the context object. */
	public ShortcutBuilder when(java.util.function.BooleanSupplier condition) {
		return when(key -> condition.getAsBoolean());
	}

	/** Same as {@link #thenRun(Runnable)}. */
	public ShortcutBinding to(Runnable runnable) {
		return thenRun(runnable);
	}

	/** Same as {@link #thenRun(Runnable)}. */
	public ShortcutBinding onInvoke(Runnable runnable) {
		return thenRun(runnable);
	}

	/** Same as {@link #when(java.util.function.BooleanSupplier)}. */
	public ShortcutBuilder enabledWhen(java.util.function.BooleanSupplier condition) {
		return when(condition);
	}

	/**
	 * Same as {@link #enabledWhen(java.util.function.BooleanSupplier)} for a condition written as a
	 * predicate; it is tested with null.
	 */
	public ShortcutBuilder enabledWhen(java.util.function.Predicate<?> condition) {
		@SuppressWarnings("unchecked")
		java.util.function.Predicate<Object> test = (java.util.function.Predicate<Object>) condition;
		return when(() -> test.test(null));
	}

	/** Same as {@link #thenRun(Runnable)}. */
	public ShortcutBinding action(Runnable runnable) {
		return thenRun(runnable);
	}

	/** Same as {@link #thenRun(Runnable)}. */
	public ShortcutBinding perform(Runnable runnable) {
		return thenRun(runnable);
	}

	/** Same as {@link #thenRun(Runnable)}. */
	public ShortcutBinding setAction(Runnable runnable) {
		return thenRun(runnable);
	}

	/** Same as {@link #enabledWhen(java.util.function.Predicate)}. */
	public ShortcutBuilder enabledIf(Predicate<?> condition) {
		return enabledWhen(condition);
	}

	/** Same as {@link #thenRun(Runnable)}. */
	public ShortcutBinding onAction(Runnable runnable) {
		return thenRun(runnable);
	}
}
