/*
 * Builds the confirmation text for running masking units and picks the dialog image: a warning
 * when nothing would run, a confirmation otherwise.
 */
package app.task;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;

import app.utils.DateFormatter;

/**
 * Builds the text of the confirmation shown before the units of a data masking task run.
 */
public final class MaskingRunSummary {

	private MaskingRunSummary() {
	}

	/**
	 * Summarises a run of the given units.
	 *
	 * @param units      the units that will run
	 * @param scheduling true when the task is being scheduled rather than run now
	 * @return the message first and the {@link MessageDialog} image kind second
	 */
	public static Pair<String, Integer> summarizeRuns(List<?> units, boolean scheduling) {
		// A null list counts as zero units, so it also gets the warning image.
		int count = units == null ? 0 : units.size();
		StringBuilder message = new StringBuilder();
		message.append("In total, ").append(DateFormatter.pluralize(count, "masking unit")).append(" will be run");
		if (scheduling) {
			message.append(" when this task is executed");
		}
		// Two line separators leave a blank line before the question.
		message.append('.').append(System.lineSeparator()).append(System.lineSeparator());
		message.append("Would you like to continue?");
		return new Pair<>(message.toString(), count == 0 ? MessageDialog.WARNING : MessageDialog.CONFIRM);
	}
}
