/*
 * Checked exception whose message is meant for the user. handle shows it in an error box titled
 * "Error" over the given shell and always answers false; subclasses may override handle to show it
 * otherwise or to answer true.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.MessageBoxes;

/**
 * Thrown by {@link WizardPage2#validate()} when the page input is not valid; the exception
 * decides how the failure is shown through {@link #handle(Shell)}.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Shows the failure to the user.
	 *
	 * @return true when the wizard may finish nonetheless; false here, after showing the message
	 *         as an error
	 */
	public boolean handle(Shell shell) {
		MessageBoxes.showError(shell, "Error", getMessage());
		return false;
	}
}
