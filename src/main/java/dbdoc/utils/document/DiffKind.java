package dbdoc.utils.document;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * How a node or entry compares between a source and a target side.
 */
public enum DiffKind {
	/** Both sides hold the same value. */
	IDENTICAL,
	/** Both sides hold the key, with different values. */
	DIFFERING,
	/** Only the source side holds the key. */
	SOURCE_ONLY,
	/** Only the target side holds the key. */
	TARGET_ONLY;

	/** The kinds that mark a node present on one side only. */
	public static final Set<DiffKind> ONE_SIDE_ONLY = Collections.unmodifiableSet(EnumSet.of(SOURCE_ONLY, TARGET_ONLY));

	/**
	 * @return true for the kinds that exist on one side only
	 */
	public boolean isOneSided() {
		return ONE_SIDE_ONLY.contains(this);
	}
}
