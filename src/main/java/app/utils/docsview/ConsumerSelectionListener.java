/*
 * Adapts a Consumer to an SWT selection listener that passes on only widgetSelected events.
 */
package app.utils.docsview;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands the selection event to a consumer.
 */
class ConsumerSelectionListener extends SelectionAdapter {

	final Consumer<SelectionEvent> action;

	/**
	 * Accepts a raw Consumer so callers need no cast; the suppression covers the unchecked
	 * assignment to the typed field.
	 */
	@SuppressWarnings("unchecked")
	ConsumerSelectionListener(@SuppressWarnings("rawtypes") Consumer action) {
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.accept(e);
	}
}
