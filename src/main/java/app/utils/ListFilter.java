/*
 * Two static helpers: a type filter over any collection, and the start-up decision on whether to
 * prompt for a licence, which also logs that case.
 */
package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small decisions over lists and start-up state: picking the elements of one type, and whether
 * the "no active licence" prompt must be shown at start.
 */
public final class ListFilter {

	private ListFilter() {
	}

	/**
	 * The elements that are instances of the type, in order.
	 */
	public static <T> List<T> filterByType(Collection<?> elements, Class<T> type) {
		// A null collection gives an empty list; null elements are dropped, because isInstance is
		// false for null.
		List<T> result = new ArrayList<>();
		if (elements != null) {
			for (Object element : elements) {
				if (type.isInstance(element)) {
					result.add(type.cast(element));
				}
			}
		}
		return result;
	}

	/**
	 * Whether the start must stop at the "no active licence" prompt. It must whenever no licence
	 * is active, whatever version ran before and whether this is the first run; those only
	 * describe the start for the log.
	 *
	 * @param previousVersion the version that ran last, or null
	 * @param firstRun true when the program has not run before
	 * @param noActiveLicense true when the licence in force may not be used
	 */
	public static boolean shouldPrompt(String previousVersion, boolean firstRun, boolean noActiveLicense) {
		// Only the licence flag decides the result; the version and the first-run flag appear in
		// the log line and nowhere else.
		if (noActiveLicense) {
			org.pmw.tinylog.Logger.info("No active license at start (previous version {}, first run {})",
					previousVersion, firstRun);
		}
		return noActiveLicense;
	}
}
