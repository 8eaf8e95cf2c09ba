/*
 * Asks how to continue from a task with unsaved changes and records the choice in continueAction
 * for the caller to read after the dialog closes. Three buttons are built: "Save and Continue" is
 * the default button and its listener is a SaveAndContinueListener given this dialog, "Discard and
 * Continue" closes with OK and DiscardAndContinue, and Cancel closes through the standard cancel
 * handling.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks how to go on from a task with unsaved changes: save them, or go on with the task as it
 * was saved. OK comes with the chosen {@link #continueAction}; Cancel goes on with nothing.
 */
class UnsavedChangesDialog extends Dialog {

	private final String taskName;

	/**
	 * Stays null unless a continue button sets it, so after Cancel it is still null.
	 */
	ContinueAction continueAction;

	UnsavedChangesDialog(Shell parent, String taskName) {
		super(parent);
		this.taskName = taskName;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Unsaved Changes");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// SWT.WRAP lets a long task name wrap inside the dialog area instead of widening the
		// dialog.
		new Label(area, SWT.WRAP).setText("Task '" + taskName + "' contains unsaved changes.");
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.PROCEED_ID, "Save and Continue", true)
				.addSelectionListener(new SaveAndContinueListener(this));
		// JFace Dialog closes by itself only for the OK and Cancel ids, so this button's own
		// listener sets the OK code, the choice and closes the dialog.
		createButton(parent, IDialogConstants.SKIP_ID, "Discard and Continue", false)
				.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
					// The return code is set before close so that open() returns OK, which tells
					// the caller to read continueAction.
					setReturnCode(OK);
					continueAction = ContinueAction.DiscardAndContinue;
					close();
				}));
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void setReturnCode(int code) {
		super.setReturnCode(code);
	}
}
