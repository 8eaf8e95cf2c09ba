/*
 * Runs when the browse button of a FilePickerField is pressed, using the field's dialog shell when
 * it has one and the composite's shell otherwise.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the file dialog of a {@link FilePickerField} and puts the chosen path into its text; a
 * cancelled dialog changes nothing.
 */
class BrowseListener extends SelectionAdapter {
	final FilePickerField owner;
	final Composite composite;

	BrowseListener(FilePickerField owner, Composite composite) {
		this.owner = owner;
		this.composite = composite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Shell shell = owner.getDialogShell();
		String path = owner.openFileDialog(shell != null ? shell : composite.getShell());
		// A null path, from a cancelled dialog, leaves the text untouched, so no Modify event is
		// fired.
		if (path != null) {
			owner.pathText.setText(path);
		}
	}
}
