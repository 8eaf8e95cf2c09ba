/*
 * Form with host and port fields: createDialogArea fills them from the current member, okPressed
 * checks them and builds the result, and cancelPressed clears it, so getMember is read after
 * open() returns.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.connman.model.AuthMethod;

/**
 * Asks for the host and port of a replica set member; {@link #getMember()} is the new member
 * after OK.
 */
class AddMemberDialog extends BaseDialog {

	/**
	 * Starts as an empty AuthMethod so the fields have values when setMember is never called;
	 * setMember must come before the dialog opens, because the fields read it only once.
	 */
	private AuthMethod member = new AuthMethod();
	private Text host;
	private Text port;

	AddMemberDialog(Shell parent) {
		super(parent);
		setShellTitle("Add Member");
	}

	void setWindowTitle(String title) {
		setDialogTitle(title);
	}

	/** The member the fields start from. */
	void setMember(AuthMethod member) {
		this.member = member == null ? new AuthMethod() : new AuthMethod(member);
	}

	/** The member entered, or null when the dialog was cancelled. */
	AuthMethod getMember() {
		return member;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(2, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(body, SWT.NONE).setText("Host:");
		host = new Text(body, SWT.BORDER);
		GridData hostData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		hostData.widthHint = 260;
		host.setLayoutData(hostData);
		host.setText(member.getHost());
		new Label(body, SWT.NONE).setText("Port:");
		port = new Text(body, SWT.BORDER);
		port.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		port.setText(String.valueOf(member.getPort()));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button is labelled "Add" and is the default button, so Enter runs okPressed.
		createButton(parent, IDialogConstants.OK_ID, "Add", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		String h = host.getText().trim();
		int p;
		try {
			// A port that is not a whole number becomes -1 so the range check below rejects it:
			// "abc" and "0" fail, "27017" passes.
			p = Integer.parseInt(port.getText().trim());
		} catch (NumberFormatException e) {
			p = -1;
		}
		if (h.isEmpty() || p < 1 || p > 65535) {
			MessageBoxes.showError(getShell(), "Add Member", "Enter a host and a port between 1 and 65535.");
			// Returning without super.okPressed keeps the dialog open for a correction.
			return;
		}
		// A new AuthMethod with only host and port; nothing else from the starting member is
		// carried over.
		member = new AuthMethod(h, p);
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Null marks a cancel for getMember's caller.
		member = null;
		super.cancelPressed();
	}
}
