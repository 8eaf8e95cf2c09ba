/*
 * Answers with fixed values taken at construction; nothing in this class changes them later.
 */
package app.utils.docsview;

/**
 * The default {@link FeatureSource} of a {@link DocViewOptions}: export and copy permission as
 * decided when the options were made.
 */
class FeatureSourceImpl implements FeatureSource {

	/**
	 * Kept only so that code in this package can get back to the options.
	 */
	private final DocViewOptions options;

	private final boolean canExport;

	private final boolean canCopy;

	FeatureSourceImpl(DocViewOptions options, boolean canExport, boolean canCopy) {
		this.options = options;
		this.canExport = canExport;
		this.canCopy = canCopy;
	}

	@Override
	public boolean isExportAllowed() {
		return canExport;
	}

	@Override
	public boolean isCopyRestricted() {
		// Stores whether copying is allowed but returns the inverse, because the interface asks
		// whether copying is restricted.
		return !canCopy;
	}

	/** Returns the options this source answers for. */
	DocViewOptions getOptions() {
		return options;
	}
}
