package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collapses the embedded fields of the view when selected.
 */
class RefreshListener extends SelectionAdapter {

	/**
	 * Instantiates a new refresh listener.
	 *
	 * @param docsView the docs view
	 */
	RefreshListener(AbstractDocumentsView docsView) {

		this.view = docsView;
	}

	/** The view. */
	final AbstractDocumentsView view;

	/** {@inheritDoc} */
	@Override public void widgetSelected(SelectionEvent e) {

		view.collapseEmbeddedFields();
	}
}
