/*
 * Maps SaveChoice values to button labels, shows them as a question through
 * MessageBoxes.showOptions, and maps the returned button index back to a SaveChoice.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether to save the unsaved changes of a tab that is closing: Save, Discard, Cancel, and,
 * when several tabs close at once, Discard All.
 */
public final class SaveChoiceDialog {

	private SaveChoiceDialog() {
	}

	/**
	 * @param multiple true when several tabs are closing, which adds Discard All
	 * @return the choice; closing the dialog counts as {@link SaveChoice#CANCEL}
	 */
	public static SaveChoice ask(Shell shell, String title, String message, boolean multiple) {
		// Button order follows the array, so Discard All sits between Discard and Cancel.
		SaveChoice[] choices = multiple
				? new SaveChoice[] { SaveChoice.SAVE, SaveChoice.DISCARD, SaveChoice.DISCARD_ALL, SaveChoice.CANCEL }
				: new SaveChoice[] { SaveChoice.SAVE, SaveChoice.DISCARD, SaveChoice.CANCEL };
		String[] labels = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			labels[i] = choices[i].getButtonText();
		}
		int index = MessageBoxes.showOptions(shell, title, message, MessageDialog.QUESTION, labels, 0);
		// Any result outside the array, negative or too large, gives CANCEL rather than a save
		// action.
		return index >= 0 && index < choices.length ? choices[index] : SaveChoice.CANCEL;
	}
}
