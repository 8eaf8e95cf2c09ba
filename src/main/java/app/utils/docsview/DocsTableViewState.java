package app.utils.docsview;

/**
 * What the user changed in a table view of documents: whether all field columns are shown.
 * {@link #reset()} returns to the defaults.
 */
public class DocsTableViewState {

	private boolean showAllColumns;

	public boolean isShowAllColumns() {
		return showAllColumns;
	}

	public void setShowAllColumns(boolean showAllColumns) {
		this.showAllColumns = showAllColumns;
	}

	/** Returns to the defaults. */
	public void reset() {
		showAllColumns = false;
	}
}
