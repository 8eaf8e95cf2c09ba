/*
 * When the Import radio button is selected, switches the new-task dialog to import mode, using
 * whichever import kind its list currently shows.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportListener extends SelectionAdapter {
	
	final NewTaskDialog dialog;

	ImportListener(NewTaskDialog dialog) {
		super();
		
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectImport(
				(AppAction) dialog.importTypes.getSelection()
		);
	}


}
