/*
 * Describes one read target for the plan summary, with the type label fixed to "Collection". The
 * display name and both counters are handed to StageSummary unchanged.
 */
package t3.utils.explain.plan.stage.summary;

import t3.utils.explain.StageSummary;

/**
 * Summary of a step that reads documents of a collection.
 */
public class StageSummaryRow extends StageSummary {

	/**
	 * @param displayName the namespace read
	 * @param ioCount the number of read operations, -1 when not reported
	 * @param estimatedBytes the estimated number of bytes read, -1 when not known
	 */
	public StageSummaryRow(String displayName, long ioCount, long estimatedBytes) {
		super(displayName, ioCount, estimatedBytes);
	}

	@Override
	public String getType() {
		return "Collection";
	}
}
