/*
 * Follows the output of a restore tool one line at a time and keeps the outcome: document counts,
 * the errors reported, the failure that ended it and the latest step. accept tries the patterns of
 * RestoreLogPatterns in a fixed order and acts on the first full-line match, so the getters show
 * the state after the lines fed so far.
 */
package t3.log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the output of the restore tool line by line (see {@link RestoreLogPatterns}): the documents
 * restored and failed, the errors it reported and the failure that ended it.
 */
public class RestoreLog {

	/**
	 * Reads the two numbers out of the message of a summary line. find is used because the message
	 * goes on past "failed".
	 */
	private static final Pattern COUNTS = Pattern.compile("([0-9]+) document\\(s\\) restored successfully\\. ([0-9]+) document\\(s\\) failed");

	private long restored;

	private long failed;

	/**
	 * Set once a summary line has been read. After that the per-collection "finished" lines stop
	 * adding to the totals.
	 */
	private boolean totalsRead;

	private String failure;

	private String step;

	private final List<String> errors = new ArrayList<>();

	/** Reads one line of the output. */
	public void accept(String line) {
		Matcher m;
		// A later failure line replaces an earlier one, so getFailure reports the last one seen.
		if ((m = RestoreLogPatterns.clusteredIndexErrorPattern.matcher(line)).matches()) {
			failure = "The target server does not support the clustered index of " + m.group("namespace");
		} else if ((m = RestoreLogPatterns.failedPattern.matcher(line)).matches()) {
			failure = m.group("message");
		} else if ((m = RestoreLogPatterns.assertionPattern.matcher(line)).matches()) {
			failure = m.group("message");
		} else if ((m = RestoreLogPatterns.errorPattern.matcher(line)).matches()) {
			errors.add(m.group("message"));
		} else if ((m = RestoreLogPatterns.documentsRestoredPattern.matcher(line)).matches()) {
			// A summary replaces totals summed from earlier "finished" lines rather than adding to
			// them. Restored sums of 5 followed by a summary of 7 restored and 1 failed leave 7
			// and 1.
			Matcher counts = COUNTS.matcher(m.group("message"));
			if (counts.find()) {
				restored = Long.parseLong(counts.group(1));
				failed = Long.parseLong(counts.group(2));
				totalsRead = true;
			}
		} else if ((m = RestoreLogPatterns.finishedRestoringPattern.matcher(line)).matches()) {
			step = m.group("message");
			if (!totalsRead) {
				restored += Long.parseLong(m.group("documents"));
				// The failure count is optional in the pattern, so a line without it counts as 0
				// failures.
				failed += m.group("failures") == null ? 0 : Long.parseLong(m.group("failures"));
			}
		} else if ((m = RestoreLogPatterns.restoringPattern.matcher(line)).matches()
				|| (m = RestoreLogPatterns.restoringIndexesPattern.matcher(line)).matches()
				|| (m = RestoreLogPatterns.readingMetadataPattern.matcher(line)).matches()
				|| (m = RestoreLogPatterns.preparingCollectionsPattern.matcher(line)).matches()) {
			// Any of these step lines only updates the step; the first pattern that matches
			// supplies the message.
			step = m.group("message");
		}
	}

	public long getRestored() {
		return restored;
	}

	public long getFailed() {
		return failed;
	}

	/** The errors reported on the way (e.g. documents that could not be inserted). */
	public List<String> getErrors() {
		// The list itself is returned, and later accept calls keep adding to it.
		return errors;
	}

	/** What ended the restore ("Failed: ..." or an assertion), or null. */
	public String getFailure() {
		return failure;
	}

	/** The last step the tool reported, or null. */
	public String getStep() {
		return step;
	}
}
