/*
 * Thin MessageDialog subclass with the information icon, no title image and only OK, which is also
 * the default button.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Information dialog with a title, a text and a single OK button.
 */
public class InfoDialog extends MessageDialog {

	public InfoDialog(Shell parent, String title, String text) {
		super(parent, title, null, text, MessageDialog.INFORMATION, 0, IDialogConstants.OK_LABEL);
	}
}
