/*
 * Extends the JFace InputDialog and overrides only createDialogArea, which clears the initial
 * selection when selectAll is false.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for one line of text, checked by a validator as the user types.
 */
public class ViewerFactory extends InputDialog {

	private final boolean selectAll;

	/**
	 * @param selectAll whether the initial text starts selected, so typing replaces it
	 */
	public ViewerFactory(Shell shell, String title, String message, String initial, IInputValidator validator, boolean selectAll) {
		super(shell, title, message, initial, validator);
		this.selectAll = selectAll;
	}

	@Override
	protected org.eclipse.swt.widgets.Control createDialogArea(org.eclipse.swt.widgets.Composite parent) {
		org.eclipse.swt.widgets.Control area = super.createDialogArea(parent);
		if (!selectAll) {
			// Setting the selection to the text length puts the caret after the last character
			// with nothing selected; an initial "abc" gives position 3.
			getText().setSelection(getText().getText().length());
		}
		return area;
	}
}
