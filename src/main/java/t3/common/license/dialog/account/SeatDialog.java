/*
 * Shows a modal notice that the account lacks a seat. The shell title comes from the constructor,
 * and an optional account line is added through setAccountInfo. The label text is assembled in
 * createDialogArea, so setAccountInfo must be called before the dialog opens for its value to
 * appear.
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
 * Tells the user that their account has no seat of the organisation's licence and whom to ask,
 * with the account the request is about.
 */
public class SeatDialog extends Dialog {

	private final String title;
	private String accountInfo = "";

	public SeatDialog(Shell parent, String title) {
		super(parent);
		this.title = title;
	}

	/** The account (name and e-mail address) to quote to the licence administrator. */
	public void setAccountInfo(String accountInfo) {
		// Null becomes empty, which createDialogArea treats as no account info.
		this.accountInfo = accountInfo == null ? "" : accountInfo;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.create().margins(15, 15).spacing(0, 10).build());
		Label text = new Label(area, SWT.WRAP);
		text.setLayoutData(GridDataBuilder.create().grab(true, false).hint(SwtUtils.scaleX(420), SWT.DEFAULT).build());
		// With empty info the sentence ends in a full stop. Otherwise a colon and two line breaks
		// come before the account text.
		text.setText("Your organisation's licence has no seat assigned to your account. Please ask your licence "
				+ "administrator to assign a seat to you" + (accountInfo.isEmpty() ? "." : ":\n\n" + accountInfo));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A single default OK button; the dialog only informs and returns no choice.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
