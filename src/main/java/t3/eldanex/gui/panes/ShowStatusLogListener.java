/*
 * Shows the selected operation's status log in an information box titled with the operation's
 * title; with no selection nothing happens.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.dialogs.MessageBoxes;

/**
 * The Operations pane's "Show status log" button: shows the selected operation's status log.
 */
class ShowStatusLogListener extends SelectionAdapter {
	final OperationsPane pane;

	ShowStatusLogListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		pane.getSelectedOperation().ifPresent(task -> {
			String log = task.getStatusLogText();
			// An empty log is shown as a fixed text, so the box is never blank.
			MessageBoxes.showInfo(pane.getShell(), "Status log - " + task.getTitle(), log.isEmpty() ? "No entries." : log);
		});
	}
}
