/*
 * Intercepts clicks on the close buttons of the inner tab folder and hands the decision to the
 * shell composite, which closes the editor by name and disposes of the tab itself.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * Closes an editor tab through its owner when the user clicks the tab's close button, asking about
 * unsaved changes first. Tabs that hold no editor (the shell tab) are not closed.
 */
class TabCloseListener extends CTabFolder2Adapter {

	private final IntelliShellComposite shell;

	TabCloseListener(IntelliShellComposite shell) {
		this.shell = shell;
	}

	@Override
	public void close(CTabFolderEvent event) {
		// The owner disposes the tab itself when the editor agrees to close.
		event.doit = false;
		if (!(event.item instanceof CTabItem)) {
			return;
		}
		Control control = ((CTabItem) event.item).getControl();
		// Any other control, such as the shell console, keeps its tab open because doit is already
		// false.
		if (control instanceof ToolbarOwner) {
			shell.tryCloseEditor(((ToolbarOwner) control).getName(), true);
		}
	}
}
