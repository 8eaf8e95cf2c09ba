/*
 * Holds one difference record: its kind, the match field value on each side and the value each
 * side shows, all fixed at construction. getLeft and getRight return the same values as the source
 * and target getters, for callers that think in two panes. toString labels the entry with
 * whichever id is present.
 */
package t3.compare.sync.diff;

import dbdoc.utils.document.DiffKind;

/**
 * One difference between a source and a target collection: a document (or a field of it) that
 * differs, or exists on one side only. The ids are the match field values of the document on
 * each side (null on the side that lacks it); the values are what the entry shows of each side.
 */
public class DiffEntry {

	private final DiffKind kind;
	private final Object sourceId;
	private final Object targetId;
	private final Object sourceValue;
	private final Object targetValue;

	public DiffEntry(DiffKind kind, Object sourceId, Object targetId, Object sourceValue, Object targetValue) {
		this.kind = kind;
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.sourceValue = sourceValue;
		this.targetValue = targetValue;
	}

	public DiffKind getKind() {
		return kind;
	}

	public Object getSourceId() {
		return sourceId;
	}

	public Object getTargetId() {
		return targetId;
	}

	public Object getSourceValue() {
		return sourceValue;
	}

	public Object getTargetValue() {
		return targetValue;
	}

	/** Same as {@link #getSourceValue()}. */
	public Object getLeft() {
		return sourceValue;
	}

	/** Same as {@link #getTargetValue()}. */
	public Object getRight() {
		return targetValue;
	}

	@Override
	public String toString() {
		// The source id wins when both are set; an entry with a null source id and target id 7
		// prints the kind followed by 7.
		return kind + " " + (sourceId != null ? sourceId : targetId);
	}
}
