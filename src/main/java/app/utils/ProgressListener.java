/*
 * Declares a three-value callback whose argument meanings are fixed by whoever accepts the
 * listener; one call to accept hands over all three values at once.
 */
package app.utils;

/**
 * Callback with three values, e.g. (title, message, error) for an error report or (handler,
 * count, error) when a background step ends. The meaning of each value is set by the caller
 * that accepts the listener.
 *
 * @param <A> first value
 * @param <B> second value
 * @param <C> third value
 */
@FunctionalInterface
public interface ProgressListener<A, B, C> {

	void accept(A first, B second, C third);
}
