/*
 * Runs a saved data compare as a task: execute goes through the comparisons of the stored
 * CompareSettings in order, runs a CollectionComparer for each source and target pair, logs its
 * counts and collects one summary per pair. The summaries are published only after every pair has
 * been compared, so a failure part way through leaves the previous run's summaries in place.
 */
package t3.task;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import app.compare.ComparisonSummary;
import app.task.Task;
import app.task.ui.AppAction;
import t3.compare.CollectionComparer;
import t3.compare.CompareSettings;

/**
 * A saved data compare: compares each configured source collection with its target collection.
 * The summaries of the last run are kept in memory.
 */
public class EnhancedDataCompareTask extends Task {

	/**
	 * Defaults to a fresh CompareSettings so a task made with the one-argument constructor still
	 * has a config to read; the other constructor and the setter replace it with the object they
	 * are given.
	 */
	private CompareSettings compareSettings = new CompareSettings();

	/**
	 * Transient, so serializing the task leaves the results out; the whole list is replaced at the
	 * end of each complete run.
	 */
	private transient List<ComparisonSummary> lastSummaries;

	public EnhancedDataCompareTask(String name) {
		super(name);
	}

	public EnhancedDataCompareTask(String name, CompareSettings compareSettings) {
		super(name);
		this.compareSettings = compareSettings;
	}

	@Override
	public AppAction getType() {
		return AppAction.DCS;
	}

	public CompareSettings getCompareSettings() {
		return compareSettings;
	}

	public void setCompareSettings(CompareSettings compareSettings) {
		this.compareSettings = compareSettings;
	}

	/** The summaries of the last run, one per collection pair, or null before the first run. */
	public List<ComparisonSummary> getLastSummaries() {
		return lastSummaries;
	}

	@Override
	protected void execute() throws Exception {
		List<ComparisonConfig> comparisons = compareSettings.getConfig().getComparisons();
		// Without this check an empty config would finish with an empty summary list and look like
		// a successful run.
		if (comparisons.isEmpty()) {
			throw new IllegalStateException("No collections to compare");
		}
		List<ComparisonSummary> summaries = new ArrayList<>();
		for (ComparisonConfig config : comparisons) {
			ComparisonSummary summary = new CollectionComparer(config).compare(null);
			Logger.info("Data compare {} -> {}: {} documents, {} equal, {} different", config.getSourceConfig(),
					config.getTargetConfig(), summary.getProcessed(), summary.getMatched(), summary.getMismatched());
			summaries.add(summary);
		}
		// Assigned only after the loop, so an exception from any comparer keeps the summaries of
		// the earlier run.
		lastSummaries = summaries;
	}
}
