package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands the embedded fields of the view when selected.
 */
class CollapseAllListener extends SelectionAdapter {

	/**
	 * Instantiates a new collapses the all listener.
	 *
	 * @param docsView the docs view
	 */
	CollapseAllListener(AbstractDocumentsView docsView) {

		this.view = docsView;
	}

	/** The view. */
	final AbstractDocumentsView view;

	/** {@inheritDoc} */
	@Override public void widgetSelected(SelectionEvent e) {

		view.expandEmbeddedFields();
	}
}
