/*
 * Describes one read target for the plan summary, with the type label fixed to "Index". The
 * display name, read count and byte estimate are passed to StageSummary exactly as given.
 */
package t3.utils.explain.plan.stage.summary;

import t3.utils.explain.StageSummary;

/**
 * Summary of a step that reads the keys of an index.
 */
public class CollectionScanSummary extends StageSummary {

	/**
	 * @param displayName the index name
	 * @param ioCount the number of read operations, -1 when not reported
	 * @param estimatedBytes the estimated number of bytes read, -1 when not known
	 */
	public CollectionScanSummary(String displayName, long ioCount, long estimatedBytes) {
		super(displayName, ioCount, estimatedBytes);
	}

	@Override
	public String getType() {
		return "Index";
	}
}
