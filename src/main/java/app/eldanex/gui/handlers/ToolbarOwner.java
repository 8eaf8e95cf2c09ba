/*
 * Ties a script editor's text to a file on disk and to the tab that shows it. Edits reach the
 * owner through onTextChanged once per modification; save, rename and openFile change the file and
 * flags and then refresh the tabs, while canSave and canClose read the same flags. restoreFrom and
 * saveState move text, name, file, flags and caret through a ScriptEditorDescriptor under matching
 * keys.
 */
package app.eldanex.gui.handlers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.notices.FeatureNotices;
import t3.utils.shell.ShellCommand;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * A script editor backed by a file: it has a display name, the file it is saved to and the
 * modified, saved and new flags; it saves its state for the next session.
 */
public class ToolbarOwner extends ScriptEditor implements StatefulComponent {

	private File file;
	private String name;
	/**
	 * Set once the owner has been told of a change, so later keystrokes do not refresh the tabs
	 * again; setModified keeps it equal to the tracker's flag.
	 */
	private boolean notifiedModified;
	private boolean savedFlag;
	private boolean newFlag;
	/**
	 * True while text is replaced from code, so onTextChanged does not count that replacement as a
	 * user edit.
	 */
	private boolean loading;

	private ToolbarOwner(Composite parent, RenameController controller) {
		super(parent, controller);
	}

	/**
	 * Restores an editor from its saved state; the arguments name the parent and the controller.
	 */
	public ToolbarOwner(ScriptEditorDescriptor descriptor, ArgumentMap arguments) {
		// The map must hold a Composite under parent and a RenameController under controller; a
		// value of another type fails the cast.
		this((Composite) arguments.get("parent"), (RenameController) arguments.get("controller"));
		restoreFrom(descriptor);
	}

	/**
	 * Creates an empty editor.
	 */
	public static ToolbarOwner create(Composite parent, RenameController controller) {
		return new ToolbarOwner(parent, controller);
	}

	@Override
	void onTextChanged() {
		if (!loading && !notifiedModified) {
			notifiedModified = true;
			controller.getOwner().updateTabs();
			controller.getOwner().fireStateChanged();
		}
	}

	private void setModified(boolean modified) {
		changeTracker.setModified(modified);
		notifiedModified = modified;
	}

	/**
	 * Replaces the script text; the editor counts as unmodified afterwards.
	 */
	public void setScriptText(String text) {
		loading = true;
		try {
			getEditorTextPanel().setText(text);
		} finally {
			// Cleared in finally, so user edits are still noticed even if setText throws.
			loading = false;
		}
		setModified(false);
	}

	/**
	 * Returns the script text.
	 */
	public String getContent() {
		return getScriptText();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isModified() {
		return changeTracker.isModified();
	}

	public void setSavedFlag(boolean saved) {
		this.savedFlag = saved;
		if (saved) {
			// Marking saved also clears modified; marking unsaved leaves the modified flag as it
			// was.
			setModified(false);
		}
	}

	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}

	/**
	 * Tells whether the script has changes not written to its file.
	 */
	public boolean hasUnsavedChanges() {
		// A new script counts as unsaved even with no edits, until save, openFile or clearState
		// clears newFlag.
		return changeTracker.isModified() || newFlag;
	}

	/**
	 * Renames the editor; a script saved to a file has its file renamed too.
	 */
	public void rename(String newName) {
		// Blank names and the current name are ignored, with no change and no message.
		if (newName == null || newName.trim().isEmpty() || newName.equals(name)) {
			return;
		}
		// Only a script already saved to an existing regular file has its file renamed; otherwise
		// only the displayed name changes.
		if (file != null && file.isFile() && savedFlag) {
			// The new name becomes the file name as given, in the same directory: renaming a.js to
			// b gives a file named b.
			File target = new File(file.getParentFile(), newName);
			// An existing target is never overwritten; on any failure both name and file stay as
			// they were.
			if (target.exists() || !file.renameTo(target)) {
				MessageBoxes.showError(getShell(), "Rename Script", "The file could not be renamed to " + target + ".");
				return;
			}
			file = target;
		}
		name = newName;
		controller.getOwner().updateTabs();
		controller.getOwner().fireStateChanged();
	}

	/**
	 * Empties the editor.
	 */
	public void reset() {
		setScriptText("");
	}

	/**
	 * Forgets the modified and new flags and the run state.
	 */
	public void clearState() {
		setModified(false);
		newFlag = false;
		setBusy(false);
	}

	/**
	 * Focuses the editor text.
	 */
	public void activate() {
		if (!isDisposed()) {
			focus();
		}
	}

	public void disableQueryAssist() {
		setQueryAssist(false);
	}

	public void enableQueryAssist() {
		setQueryAssist(true);
		setNotice(null);
	}

	/**
	 * Stops offering Query Assist in this editor for good (e.g. with a custom shell).
	 */
	public void detachQueryAssist() {
		setQueryAssist(false);
	}

	/**
	 * Shows a notice about a limited feature in the footer.
	 */
	public void showNotice(FeatureNotices notice, String text) {
		setNotice(text == null ? notice.getDescription() : text);
	}

	/**
	 * Puts the command's script in the editor, running it at once when {@code executing}.
	 */
	public void loadScript(ShellCommand command, boolean executing) {
		setScriptText(command.getText());
		if (executing) {
			setAutoExecute(true);
		}
	}

	public void refreshDisplay() {
		layout(true, true);
	}

	public void refreshStatus() {
		refreshStatusLine();
	}

	public void startEditing() {
		setBusy(true);
	}

	public void finishEditing() {
		setBusy(false);
	}

	public void resumeEditing() {
		getEditorTextPanel().getSourceViewer().setEditable(!isBusy());
	}

	public void stopEditing() {
		setBusy(false);
	}

	public void clearEditing() {
		setStoppable(false);
	}

	@Override
	public void save() {
		File target = file;
		// The dialog appears when there is no file, or when the script was never saved and its
		// path is relative; otherwise the file is written in place.
		if (target == null || !savedFlag && !target.isAbsolute()) {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setOverwrite(true);
			dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
			dialog.setFileName(name);
			String path = dialog.open();
			if (path == null) {
				// Cancelling leaves file and flags unchanged, so the script still counts as
				// unsaved.
				return;
			}
			target = new File(path);
		}
		try {
			FileUtils.writeStringToFile(target, getScriptText(), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			Logger.error(e, "Could not save the script to {}", target);
			MessageBoxes.showErrorWithCause(getShell(), "Save Script", "The script could not be saved to " + target + ".", e);
			return;
		}
		file = target;
		savedFlag = true;
		newFlag = false;
		setModified(false);
		controller.getOwner().updateTabs();
		controller.getOwner().fireStateChanged();
	}

	@Override
	public boolean canSave() {
		// Also true for an unchanged script whose file is unset or no longer exists, so it can be
		// written again.
		return hasUnsavedChanges() || file == null || !file.exists();
	}

	@Override
	public boolean canClose() {
		// An empty script closes without asking, even when new or modified.
		if (!hasUnsavedChanges() || getScriptText().isEmpty()) {
			return true;
		}
		int answer = MessageBoxes.showOptions(getShell(), "Save Changes",
				"'" + name + "' has unsaved changes. Do you want to save them?",
				MessageDialog.QUESTION, new String[] { "Save", "Don't Save", "Cancel" }, 0);
		if (answer == 0) {
			save();
			// Closing is allowed only if the save cleared the changes; a cancelled save dialog
			// keeps the editor open.
			return !hasUnsavedChanges();
		}
		// Don't Save closes; Cancel or any other answer keeps the editor open.
		return answer == 1;
	}

	@Override
	public boolean openFile(File newFile, String text) {
		setScriptText(text);
		file = newFile;
		savedFlag = true;
		newFlag = false;
		// Only the tabs are refreshed here; unlike save and rename, state listeners are not
		// notified.
		controller.getOwner().updateTabs();
		return true;
	}

	@Override
	public void applyBookmark(BookmarkItem item) {
		if (item instanceof OverviewPanel) {
			getEditorTextPanel().setPendingText(((OverviewPanel) item).getText());
			// The bookmark text is only pending, yet the editor is marked modified at once.
			setModified(true);
		}
	}

	/**
	 * Restores text, name, file and flags from a saved state.
	 */
	public void restoreFrom(ScriptEditorDescriptor descriptor) {
		Object content = descriptor.get("content");
		// setScriptText clears modified, so the saved modified flag has to be applied after it, as
		// below.
		setScriptText(content == null ? "" : content.toString());
		Object savedName = descriptor.get("name");
		if (savedName != null) {
			name = savedName.toString();
		}
		Object path = descriptor.get("file");
		if (path != null) {
			file = new File(path.toString());
		}
		setModified(Boolean.TRUE.equals(descriptor.get("modified")));
		// newFlag is not part of the state, so a restored editor keeps its default of false.
		savedFlag = Boolean.TRUE.equals(descriptor.get("persisted"));
		Object caret = descriptor.get("caretOffset");
		if (caret instanceof Number) {
			// The saved caret is clamped to the restored text: offset 500 in 120 characters
			// becomes 120, and a negative offset becomes 0.
			int offset = Math.min(((Number) caret).intValue(), getTextControl().getCharCount());
			getTextControl().setCaretOffset(Math.max(0, offset));
		}
	}

	/**
	 * Returns the editor's state for the tab's saved state.
	 */
	public ScriptEditorDescriptor saveState(TableModel model) {
		ScriptEditorDescriptor descriptor = new ScriptEditorDescriptor();
		descriptor.put("content", getScriptText());
		descriptor.put("name", name);
		descriptor.put("file", file == null ? null : file.getAbsolutePath());
		descriptor.put("modified", isModified());
		descriptor.put("persisted", savedFlag);
		descriptor.put("caretOffset", getTextControl().getCaretOffset());
		return descriptor;
	}

	@Override
	public ComponentState getViewSettings() {
		return saveState(null);
	}
}
