package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the given action on selection (nothing when the action is null); the page reference is
 * stored but never read.
 */
class RunnableSelectionListener extends SelectionAdapter {
	final Runnable action;
	final WizardPageBase page;

	RunnableSelectionListener(WizardPageBase welcomePage, Runnable action) {
		this.page = welcomePage;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (action != null) {
			action.run();
		}
	}
}
