package app.task;

import java.time.Instant;

/**
 * When a saved task runs by itself.
 */
public interface Schedule {

	/**
	 * The first run time strictly after the given instant, or null when the schedule has no
	 * further run.
	 */
	Instant nextRunAfter(Instant after);
}
