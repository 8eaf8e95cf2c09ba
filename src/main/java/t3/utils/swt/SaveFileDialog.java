/*
 * Asks for a save location through the inherited openPath with SWT.SAVE, and open wraps the chosen
 * path in a File, keeping null for a cancel. The filter setters override the base ones only to
 * return this type, so setup calls can be chained.
 */
package t3.utils.swt;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;

/**
 * Asks the user where to save a file; the user confirms before an existing file is replaced.
 */
public class SaveFileDialog extends FileDialog {

	public SaveFileDialog(Shell shell, String title) {
		super(shell, title);
	}

	@Override
	public SaveFileDialog setFilters(FileFilters... filters) {
		super.setFilters(filters);
		return this;
	}

	@Override
	public SaveFileDialog filters(FileFilters... filters) {
		return setFilters(filters);
	}

	/**
	 * Shows the dialog; returns the chosen path, or null when the user cancelled.
	 */
	public String choosePath() {
		return openPath(SWT.SAVE);
	}

	@Override
	public File open() {
		String path = choosePath();
		return path == null ? null : new File(path);
	}
}
