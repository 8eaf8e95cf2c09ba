/*
 * Shows a modal JFace dialog whose single wrapping label places the refresh problem text between
 * fixed explanations, with only an OK button. The text is built when the dialog area is created,
 * from details fixed in the constructor.
 */
package t3.common.license.dialog.account;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Explains a warning of the account licence banner: shows the details of the licence refresh
 * problem and what the user can do about it.
 */
public class LicenseDialog extends Dialog {

	private final String details;

	public LicenseDialog(Shell parent, String details) {
		super(parent);
		// A null details string becomes empty, so the concatenation below does not insert the word
		// null.
		this.details = details == null ? "" : details;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Licence status");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.create().margins(15, 15).spacing(0, 10).build());
		Label text = new Label(area, SWT.WRAP);
		// A width hint of 420, passed through SwtUtils.scaleX with a default height, lets SWT.WRAP
		// break the text at that width. Long details therefore make the dialog taller rather than
		// wider.
		text.setLayoutData(GridDataBuilder.create().grab(true, false).hint(SwtUtils.scaleX(420), SWT.DEFAULT).build());
		text.setText("Your licence is checked with the licence server from time to time. The last checks did not succeed:\n\n"
				+ details + "\n\nPlease check your network connection and proxy settings. The licence stays in use until "
				+ "its usage token expires.");
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is offered, and as the default button it is triggered by Enter.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
