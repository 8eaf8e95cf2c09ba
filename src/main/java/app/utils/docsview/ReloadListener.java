package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the documents of the view when selected.
 */
class ReloadListener extends SelectionAdapter {

	/**
	 * Instantiates a new reload listener.
	 *
	 * @param docsView the docs view
	 */
	ReloadListener(AbstractDocumentsView docsView) {

		this.view = docsView;
	}

	/** The view. */
	final AbstractDocumentsView view;

	/** {@inheritDoc} */
	@Override public void widgetSelected(SelectionEvent e) {

		// Reloads the documents; DropdownMenuListener calls reloadView instead, before showing its
		// menu.
		view.reloadDocuments();
	}
}
