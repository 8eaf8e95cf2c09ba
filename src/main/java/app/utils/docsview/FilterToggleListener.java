package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disables the filter of the view when selected.
 */
class FilterToggleListener extends SelectionAdapter {

	/**
	 * Instantiates a new filter toggle listener.
	 *
	 * @param docsView the docs view
	 */
	FilterToggleListener(AbstractDocumentsView docsView) {

		this.view = docsView;
	}

	/** The view. */
	final AbstractDocumentsView view;

	/** {@inheritDoc} */
	@Override public void widgetSelected(SelectionEvent e) {

		// Always disables the filter; this listener has no path that turns it back on.
		view.viewContainer.getFilterModel().setFilterEnabled(false);
	}
}
