package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the documents of the view for Excel when selected.
 */
class ColumnToggleListener extends SelectionAdapter {

	/**
	 * Instantiates a new column toggle listener.
	 *
	 * @param docsView the docs view
	 */
	ColumnToggleListener(AbstractDocumentsView docsView) {

		this.view = docsView;
	}

	/** The view. */
	final AbstractDocumentsView view;

	/** {@inheritDoc} */
	@Override public void widgetSelected(SelectionEvent e) {

		// Copies the view's documents for Excel, passing false through to copyDocumentsForExcel.
		view.copyDocumentsForExcel(false);
	}
}
