package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the value to the clipboard when selected.
 */
class CopyValueListener extends SelectionAdapter {

	/**
	 * Instantiates a new copy value listener.
	 *
	 * @param actions the actions
	 */
	CopyValueListener(CopyActions actions) {

		this.copyTarget = actions;
	}

	/** The copy target. */
	final CopyActions copyTarget;

	/** {@inheritDoc} */
	@Override public void widgetSelected(SelectionEvent e) {

		// Always copies with CopyType.VALUE; the text form, VALUE_AS_TEXT, is a separate item in
		// ValueMenuFactory.
		copyTarget.copyToClipboard(CopyType.VALUE);
	}
}
