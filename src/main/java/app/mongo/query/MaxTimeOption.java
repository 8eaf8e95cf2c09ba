/*
 * Immutable, strictly positive number of seconds a query may run, convertible to milliseconds.
 */
package app.mongo.query;

import java.util.concurrent.TimeUnit;

/**
 * The longest time, in seconds, the server may spend on a query (its max-time option).
 */
public final class MaxTimeOption {

	private final int seconds;

	public MaxTimeOption(int seconds) {
		// Zero is rejected along with negative values, so an instance always sets a real limit.
		if (seconds <= 0) {
			throw new IllegalArgumentException("timeout must be positive");
		}
		this.seconds = seconds;
	}

	public int getSeconds() {
		return seconds;
	}

	public long toMillis() {
		// Gives a long, so large second counts do not overflow; for example, 30 gives 30000.
		return TimeUnit.SECONDS.toMillis(seconds);
	}

	@Override
	public String toString() {
		return seconds + "s";
	}
}
