/*
 * Compiles a field's code once into a predicate: the code is split on commas, and each term
 * becomes a predicate OR-ed onto one that matches nothing. Subclasses supply how a time's value is
 * read, how a value is parsed and how steps match. Step terms are parsed while the object is
 * built, so a bad step fails at once; plain values and ranges are parsed only when matches runs.
 */
package app.task;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

/**
 * One field of a cron expression (the minute field is {@link MinuteField}): a comma-separated list of
 * terms, each {@code *}, a value, a range {@code a-b}, or a step {@code *}{@code /n} or
 * {@code a/n} counted from a base value. Subclasses read their value of a time and parse values.
 */
public abstract class CronField {

	private final String code;

	private final Predicate<ZonedDateTime> matcher;

	protected CronField(String code) {
		this.code = code;
		Predicate<ZonedDateTime> any = t -> false;
		for (String term : code.trim().split(",")) {
			// matcher runs here, inside the superclass constructor and before any subclass fields
			// are set, so implementations must not depend on them.
			any = any.or(term(term.trim()));
		}
		this.matcher = any;
	}

	private Predicate<ZonedDateTime> term(String term) {
		int slash = term.indexOf('/');
		if (slash >= 0) {
			String base = term.substring(0, slash);
			return matcher("*".equals(base) ? null : base, term.substring(slash + 1));
		}
		if ("*".equals(term)) {
			return t -> true;
		}
		int dash = term.indexOf('-');
		// dash > 0, so a term starting with '-' is not read as a range. Ranges include both ends
		// and do not wrap, so "50-10" matches no value.
		if (dash > 0) {
			String from = term.substring(0, dash);
			String to = term.substring(dash + 1);
			return t -> minuteOf(t) >= parseValue(t, from) && minuteOf(t) <= parseValue(t, to);
		}
		// Any other term is one value, parsed again on every test and compared for equality.
		return t -> minuteOf(t) == parseValue(t, term);
	}

	/** Whether the time's value of this field is one the field's code names. */
	public boolean matches(ZonedDateTime time) {
		return matcher.test(time);
	}

	/** Matches values that lie a multiple of the divisor after the base (the field's first value when null). */
	public abstract Predicate<ZonedDateTime> matcher(String base, String divisor);

	/** The time's value of this field. */
	protected abstract int minuteOf(ZonedDateTime t);

	/** Parses a value of this field, read for the given time. */
	protected abstract int parseValue(ZonedDateTime t, String value);

	@Override
	public String toString() {
		return code;
	}
}
