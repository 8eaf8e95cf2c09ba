/*
 * Handles the toolbar's open action. A tab that has its own import handles the click itself.
 * Otherwise the user picks a file, TaskRegistry.fromXml parses it with the same rules as saved
 * tasks, and the task opens through OpenItemTabs.
 */
package app.task.ui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.OpenItemTabs;
import app.task.Task;
import app.task.TaskRegistry;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * "Open from disk": the tab's own file loading when it has one; otherwise reads a task file
 * (written by "Save to disk") and opens the task in its tab.
 */
class OpenTaskListener extends SelectionAdapter {

	final TaskToolBar owner;

	OpenTaskListener(TaskToolBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (owner.task.hasImport()) {
			owner.task.importFromDisk();
			return;
		}
		// Opens an open-mode dialog; the "*.*" filter also lets the user pick files with other
		// extensions.
		FileDialog dialog = new FileDialog(owner.getShell(), SWT.OPEN);
		dialog.setText("Open task from disk");
		dialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
		String file = dialog.open();
		// Null means the dialog was cancelled.
		if (file == null) {
			return;
		}
		Task task;
		try (InputStream in = Files.newInputStream(Path.of(file))) {
			task = TaskRegistry.fromXml(in);
		} catch (IOException e1) {
			Logger.error(e1, "Could not read the task file {}", file);
			MessageBoxes.showError(owner.getShell(), "Open from disk", file + " holds no task that can be opened.", e1);
			return;
		}
		OpenItemTabs.getInstance().open(task);
	}
}
