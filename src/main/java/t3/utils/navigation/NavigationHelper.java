/*
 * Implements the file actions of script tabs over MenuContributor. apply prompts about unsaved
 * changes and records the answer in a PromptResult; save writes the file; openFile loads one into
 * a tab. The main-menu entry points first resolve the selected tab's control through
 * activeScriptTab, and every dialog is parented on activeShell. save is the only place that writes
 * the file and marks the tab saved, so saveFile, saveFileAs and the prompt all rely on it.
 */
package t3.utils.navigation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.FileBackedDocument;
import app.utils.FileKind;
import app.utils.GlobalOperation;
import app.utils.MenuContributor;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.ViewTabFolder;
import app.utils.PromptResult;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * File actions shared by the script tabs: asking about unsaved changes before a tab is closed and
 * saving the script to its file.
 */
public final class NavigationHelper {

	private NavigationHelper() {
	}

	/**
	 * Asks whether the unsaved changes of the tab should be saved and fills in the answer: saved,
	 * discarded ({@link PromptResult#discard}, {@link PromptResult#discardAll}) or cancelled
	 * ({@link PromptResult#cancelled}; {@link PromptResult#result} is then true and the close must
	 * stop). Nothing is asked when the tab has no unsaved changes or all changes are discarded.
	 */
	public static void apply(MenuContributor tab, PromptResult result) {
		// result is reset first, so an early return reads as not cancelled. Once an earlier tab
		// set discardAll, later tabs close without a prompt.
		result.result = false;
		if (tab == null || !tab.hasUnsavedFile() || result.discardAll) {
			return;
		}
		Shell shell = activeShell(tab);
		String name = tab.getFileName() == null ? "The script" : "'" + tab.getFileName() + "'";
		// Don't Save Any is offered only when several tabs may be closed, as any of these three
		// fields indicates.
		boolean several = result.multiple || result.multipleTabs || result.tabCount > 1;
		String[] buttons = several
				? new String[] { "Save", "Don't Save", "Don't Save Any", "Cancel" }
				: new String[] { "Save", "Don't Save", "Cancel" };
		int answer = MessageBoxes.showOptions(shell,
				result.title == null ? "Save Changes" : result.title,
				name + " has unsaved changes. Do you want to save them?",
				MessageDialog.QUESTION, buttons, 0);
		result.prompted = true;
		// Any index outside the button list is handled as Cancel.
		String chosen = answer >= 0 && answer < buttons.length ? buttons[answer] : "Cancel";
		// Switching on the label, not the index, keeps each case right with either button set:
		// index 2 is Don't Save Any among four buttons but Cancel among three.
		switch (chosen) {
		case "Save":
			// A save that the user cancels, or that fails, stops the close just as Cancel does.
			if (!save(tab, shell)) {
				result.cancelled = true;
				result.result = true;
			}
			break;
		case "Don't Save":
			result.discard = true;
			break;
		case "Don't Save Any":
			result.discard = true;
			result.discardAll = true;
			break;
		default:
			result.cancelled = true;
			result.result = true;
			break;
		}
	}

	/**
	 * Same as {@link #apply(MenuContributor, PromptResult)}.
	 */
	public static void checkUnsavedChanges(MenuContributor tab, PromptResult result) {
		apply(tab, result);
	}

	/**
	 * Writes the tab's script to its file, asking for a file when it has none that exists.
	 *
	 * @return false if the user cancelled or the file could not be written
	 */
	private static boolean save(MenuContributor tab, Shell shell) {
		String path = tab.getFilePath();
		// A relative path counts as no file, so a tab whose path is only a bare name still gets
		// the dialog.
		if (path == null || !new File(path).isAbsolute()) {
			FileDialog dialog = new FileDialog(shell, SWT.SAVE);
			// setOverwrite makes the dialog ask before an existing file is replaced.
			dialog.setOverwrite(true);
			// an SQL tab's script is proposed as an SQL file
			boolean sql = tab instanceof FileBackedDocument document && document.getFileKind() == FileKind.SQL_SCRIPT;
			dialog.setFilterExtensions(new String[] { sql ? "*.sql" : "*.js", "*.*" });
			if (tab.getFileName() != null) {
				dialog.setFileName(tab.getFileName());
			}
			path = dialog.open();
			if (path == null) {
				return false;
			}
		}
		try {
			String text = tab.getScriptText();
			// A null script is written as an empty file, encoded as UTF-8.
			FileUtils.writeStringToFile(new File(path), text == null ? "" : text, StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			Logger.error(e, "Could not save the script to {}", path);
			MessageBoxes.showErrorWithCause(shell, "Save Failed", "The script could not be saved to " + path + ".", e);
			return false;
		}
		// The tab is marked saved only after the write succeeded, so a failed save leaves it
		// unsaved.
		tab.setFilePath(path);
		tab.setSaved(true);
		tab.setNewFile(false);
		return true;
	}

	/**
	 * Main menu "Load file": asks for a script file and opens it in the active tab of the
	 * document area, when that tab edits scripts.
	 */
	public static void open(ConnectionPicker picker) {
		openFile(activeScriptTab(picker));
	}

	/**
	 * Asks for a script file and opens it in the tab, when the tab edits scripts.
	 */
	public static void openFile(MenuContributor tab) {
		// Tabs without an editor are ignored, so the action does nothing on them.
		if (tab == null || !tab.hasEditor()) {
			return;
		}
		Shell shell = activeShell(tab);
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.js", "*.sql", "*.*" });
		String path = dialog.open();
		if (path == null) {
			return;
		}
		try {
			String text = FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
			// The file is logged only when the tab accepted it.
			if (tab.openScriptFile(path, text)) {
				tab.logOpenedFile(path);
			}
		}
		catch (IOException e) {
			tab.logScriptError("Could not read " + path, e);
			MessageBoxes.showErrorWithCause(shell, "Open Failed", "The file " + path + " could not be read.", e);
		}
	}

	/** Writes the tab's script to its file, asking for one when it has none. */
	public static void saveFile(MenuContributor tab) {
		if (tab != null) {
			save(tab, activeShell(tab));
		}
	}

	/** Asks for a file and writes the tab's script to it. */
	public static void saveFileAs(MenuContributor tab) {
		if (tab == null) {
			return;
		}
		String previous = tab.getFilePath();
		// Clearing the path makes save ask for a file. On cancel or failure the old path is put
		// back, so the tab still points at it.
		tab.setFilePath(null);
		if (!save(tab, activeShell(tab))) {
			tab.setFilePath(previous);
		}
	}

	/** Runs a File menu operation on the tab. */
	public static void perform(MenuContributor tab, GlobalOperation operation) {
		// Operations other than these three do nothing.
		switch (operation) {
		case OPEN_FILE -> openFile(tab);
		case SAVE_FILE -> saveFile(tab);
		case SAVE_FILE_AS -> saveFileAs(tab);
		}
	}

	/**
	 * Main menu "Save file": writes the active script tab to its file (asking for one when it has
	 * none).
	 */
	public static void save(ConnectionPicker picker) {
		saveFile(activeScriptTab(picker));
	}

	/**
	 * Main menu "Save file as": asks for a file and writes the active script tab to it.
	 */
	public static void saveAs(ConnectionPicker picker) {
		saveFileAs(activeScriptTab(picker));
	}

	private static MenuContributor activeScriptTab(ConnectionPicker picker) {
		if (picker == null || picker.isDisposed()) {
			return null;
		}
		// the selected tab's own control: a script tab (IntelliShell, SQL) need not be an ActiveView
		ViewTabFolder folder = picker.getViewTabFolder();
		// A missing folder, selection or control yields null, which the callers treat as nothing
		// to do.
		Object view = folder == null || folder.getSelection() == null ? null : folder.getSelection().getControl();
		return view instanceof MenuContributor ? (MenuContributor) view : null;
	}

	/** The active window, or the tab's own when none is (a dialog that has just closed calls back). */
	private static Shell activeShell(MenuContributor tab) {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell shell = display.getActiveShell();
		// Falls back to the tab's shell only when no window is active and the tab is a live
		// Control; otherwise the result may be null.
		return shell == null && tab instanceof Control control && !control.isDisposed() ? control.getShell() : shell;
	}
}
