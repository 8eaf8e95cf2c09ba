/*
 * Opens the homepage URL from ExternalLinks with SWT's Program.launch, which passes it to the
 * operating system's registered handler.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ExternalLinks;

class LaunchProgramListener extends SelectionAdapter {
	final DeleteTaskListener window;

	LaunchProgramListener(DeleteTaskListener window) {
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(ExternalLinks.homepage.getUrl());
	}
}
