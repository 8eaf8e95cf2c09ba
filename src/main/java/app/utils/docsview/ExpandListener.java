package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands all items of the view when selected.
 */
class ExpandListener extends SelectionAdapter {

	/**
	 * Instantiates a new expand listener.
	 *
	 * @param actions the actions
	 */
	ExpandListener(PagedView actions) {

		this.toolbarActions = actions;
	}

	/** The toolbar actions. */
	final PagedView toolbarActions;

	/**
	 * Widget selected.
	 *
	 * @param e the e
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override public void widgetSelected(SelectionEvent e) {

		// Expands every item of the paged view; the embedded-field expansion is handled by
		// CollapseAllListener.
		toolbarActions.expandAll();
	}
}
