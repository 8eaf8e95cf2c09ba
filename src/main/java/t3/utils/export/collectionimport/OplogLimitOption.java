/*
 * Supported only when the base support holds and the page's oplogReplayOption exists and is
 * selected.
 */
package t3.utils.export.collectionimport;

/**
 * The --oplogLimit option: supported only while --oplogReplay is selected.
 */
class OplogLimitOption extends TextOption {

	OplogLimitOption(AbstractBsonImportPage page, String flag, String label, String description, boolean selected) {
		super(page, flag, label, description, selected);
	}

	@Override
	public boolean isSupported() {
		// A null oplogReplayOption counts as unselected, so the limit stays unsupported until that
		// option exists.
		return super.isSupported() && page.oplogReplayOption != null && page.oplogReplayOption.isSelected();
	}
}
