/*
 * Runs the owning panel's run action on selection; a null action makes the click do nothing. The
 * field is read at click time, so an action assigned later still takes effect.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
	final RunToolbarPanel owner;

	RunActionListener(RunToolbarPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (owner.runAction != null)
			owner.runAction.run();
	}
}
