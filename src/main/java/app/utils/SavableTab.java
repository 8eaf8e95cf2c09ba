package app.utils;

/**
 * A tab whose content can be saved: it decides whether it may close (asking about unsaved
 * changes) and can forget its saved baseline.
 */
public interface SavableTab {

	/**
	 * Tells whether the tab may close now; a forced close does not ask about unsaved changes.
	 */
	boolean canClose(boolean forced);

	/** Forgets the saved baseline, so the content counts as not saved. */
	void reset();
}
