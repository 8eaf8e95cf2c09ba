/*
 * An abstract value holder that a step returns from getSummary. Subclasses supply the kind of
 * storage through getType, while the constructor fixes the display name, the read count and the
 * byte estimate.
 */
package t3.utils.explain;

/**
 * What a plan step reads from storage (a collection or an index), shown in a box below the step
 * in the visual explain.
 */
public abstract class StageSummary {

	private final String displayName;
	private final long ioCount;
	private final long estimatedBytes;

	/**
	 * @param displayName the name of what is read (namespace or index name)
	 * @param ioCount the number of read operations, -1 when not reported
	 * @param estimatedBytes the estimated number of bytes read, -1 when not known
	 */
	protected StageSummary(String displayName, long ioCount, long estimatedBytes) {
		// A null name becomes an empty string, so getDisplayName never returns null.
		this.displayName = displayName == null ? "" : displayName;
		this.ioCount = ioCount;
		this.estimatedBytes = estimatedBytes;
	}

	/**
	 * @return the kind of storage read, e.g. "Collection" or "Index"
	 */
	public abstract String getType();

	public String getDisplayName() {
		return displayName;
	}

	public long getIoCount() {
		return ioCount;
	}

	public long getEstimatedBytes() {
		return estimatedBytes;
	}
}
