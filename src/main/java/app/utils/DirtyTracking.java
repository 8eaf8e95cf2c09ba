package app.utils;

/**
 * Content whose edits are tracked: an edit marks it as having unsaved changes, unless it is
 * read-only.
 */
public interface DirtyTracking {

	/** Whether the content cannot be edited, so it never has unsaved changes. */
	boolean isReadOnly();

	/** Marks the content as having unsaved changes. */
	void markDirty();
}
