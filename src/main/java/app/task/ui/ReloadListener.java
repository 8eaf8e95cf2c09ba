/*
 * When selected, starts a load through the toolbar's loader; the selection event itself is
 * ignored.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

	final TaskToolBar parent;

	ReloadListener(TaskToolBar parent) {
		super();

		this.parent = parent;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		parent.loader.load();
	}
	
}
