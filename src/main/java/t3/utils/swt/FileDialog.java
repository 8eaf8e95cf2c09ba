/*
 * Collects a title and an ordered list of file type filters, then opens the SWT file dialog with
 * them and turns the chosen path into a File. Each filter's name and extensions are copied into
 * parallel arrays, so SWT shows each name against its matching pattern. openPath takes the dialog
 * style, so a subclass can reuse it for save dialogs.
 */
package t3.utils.swt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;

/**
 * Asks the user for a file to open, with a title and file type choices; built step by step:
 * {@code new FileDialog(shell, "Open").setFilters(FileFilters.JS_FILES, FileFilters.ALL_FILES).open()}.
 * The builder methods exist under several names; all return this dialog.
 */
public class FileDialog {

	protected final Shell shell;
	protected final String title;
	/**
	 * Kept in order, so each filter's index here is its position in the SWT dialog.
	 */
	protected final List<FileFilters> filterList = new ArrayList<>();

	public FileDialog(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
	}

	/**
	 * Replaces the file type choices; the first one is selected.
	 */
	public FileDialog setFilters(FileFilters... filters) {
		// Clearing first makes repeated calls replace rather than add: setFilters(A) followed by
		// setFilters(B) leaves only B.
		filterList.clear();
		filterList.addAll(Arrays.asList(filters));
		return this;
	}

	/**
	 * Same as {@link #setFilters(FileFilters...)} with one choice.
	 */
	public FileDialog setFilter(FileFilters filter) {
		return setFilters(filter);
	}

	/**
	 * Same as {@link #setFilters(FileFilters...)}.
	 */
	public FileDialog filters(FileFilters... filters) {
		return setFilters(filters);
	}

	/**
	 * Adds file type choices after those given already.
	 */
	public FileDialog addFilter(FileFilters... filters) {
		// Appends without checking for duplicates, so the same filter added twice appears twice.
		filterList.addAll(Arrays.asList(filters));
		return this;
	}

	/**
	 * Shows the dialog; returns the chosen file, or null when the user cancelled.
	 */
	public File open() {
		// SWT returns null on cancel, which comes back as a null File.
		String path = openPath(SWT.OPEN);
		return path == null ? null : new File(path);
	}

	/**
	 * Same as {@link #open()}.
	 */
	public File openFile() {
		return open();
	}

	/**
	 * Same as {@link #open()}.
	 */
	public File chooseFile() {
		return open();
	}

	/**
	 * Shows an SWT file dialog of the given style (SWT.OPEN or SWT.SAVE) and returns the chosen
	 * path, or null.
	 */
	protected String openPath(int style) {
		org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(shell, style);
		if (title != null) {
			dialog.setText(title);
		}
		// With no filters the SWT dialog keeps its own defaults.
		if (!filterList.isEmpty()) {
			String[] names = new String[filterList.size()];
			String[] extensions = new String[filterList.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = filterList.get(i).getName();
				// Both arrays share index i, which is how SWT pairs a name with its pattern.
				extensions[i] = filterList.get(i).getExtensions();
			}
			dialog.setFilterNames(names);
			dialog.setFilterExtensions(extensions);
		}
		// For a save style, the dialog asks before replacing an existing file.
		if ((style & SWT.SAVE) != 0) {
			dialog.setOverwrite(true);
		}
		return dialog.open();
	}
}
