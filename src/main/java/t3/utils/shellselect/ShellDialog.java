/*
 * Shows one modal question with four buttons and maps the index of the pressed button to a
 * ShellDescriptor built through ShellFactory. The returned future is already complete, so callers
 * that chain on it run at once.
 */
package t3.utils.shellselect;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionInfo;
import app.utils.gui.dialogs.MessageBoxes;
import t3.runtime.ShellDescriptor;
import t3.utils.shell.ShellFactory;
import t3.utils.shell.ShellVersionOption;

/**
 * Asks which shell executable a script tab should use: the shipped shell, the shell on the PATH or
 * a file chosen by the user.
 */
public class ShellDialog {

	/**
	 * Asks for the shell; the result is completed with the chosen shell, or with null when the user
	 * cancelled. Must be called on the UI thread, which it blocks until the user answered.
	 */
	public CompletableFuture<ShellDescriptor> open(Shell shell, ConnectionInfo info) {
		String[] buttons = { "Shipped shell", "Shell on PATH", "Choose file...", "Cancel" };
		String connectionName = info == null ? "this connection" : "'" + info.getName() + "'";
		// Button 0, the shipped shell, is the default; any other index outside 0 to 2, such as
		// Cancel at 3, leaves the descriptor null.
		int answer = MessageBoxes.showOptions(shell, "Select Shell",
				"Which shell should run the scripts of " + connectionName + "?",
				MessageDialog.QUESTION, buttons, 0);
		ShellDescriptor descriptor = null;
		if (answer == 0) {
			// The shipped and PATH choices are built even when no file was found, so ShellFactory
			// may hand over a shell whose path is null.
			descriptor = ShellDescriptor.from(ShellFactory.bundled(ShellVersionOption.DEFAULT));
		} else if (answer == 1) {
			descriptor = ShellDescriptor.from(ShellFactory.onPath());
		} else if (answer == 2) {
			FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
			fileDialog.setText("Select Shell Executable");
			String path = fileDialog.open();
			// The file dialog returns null when it is cancelled, and the result is then null, as
			// it is for Cancel.
			if (path != null) {
				descriptor = ShellDescriptor.from(ShellFactory.userSpecified(path));
			}
		}
		return CompletableFuture.completedFuture(descriptor);
	}
}
