/*
 * Handles the Show-status-log button by showing the selected task's log text in an information
 * box.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * The Operations tab's "Show status log" button: shows the selected task's status log.
 */
class ShowStatusLogListener extends SelectionAdapter {
	final OperationsTab tab;
	final AppWindow appWindow;

	ShowStatusLogListener(OperationsTab tab, AppWindow appWindow) {
		this.tab = tab;
		this.appWindow = appWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		appWindow.getSelectedTask().ifPresent(task -> {
			String log = task.getStatusLogText();
			// An empty log is replaced by "No entries.", so the box is never blank; the title
			// names the task, e.g. "Status log - Export".
			MessageBoxes.showInfo(tab.getShell(), "Status log - " + task.getTitle(), log.isEmpty() ? "No entries." : log);
		});
	}
}
