/*
 * Error dialog with a single OK button, showing the system error icon beside a message about the
 * unreachable update server that ends in a support contact link. The dialog area is a two-column
 * grid with the icon in the first column and the message in the second.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class UpdateFailedDialog extends Dialog {

	public UpdateFailedDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Failed to reach update server");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Fill and grab in both directions so the message area takes up any extra space when the
		// dialog grows.
		composite.setLayoutData(GridDataBuilder.fillBoth().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
		// Two columns, one per child, put the icon and the link on the same row.
		composite.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(2).setMargins(20, 20, 20, 10).setSpacing(10, 10).build());

		Label errorIcon = new Label(composite, SWT.NONE);
		errorIcon.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
		errorIcon.setLayoutData(GridDataBuilder.fillHorizontal().setAlignment(SWT.CENTER, SWT.CENTER).build());

		addMessageLink(composite);
		return composite;
	}

	private void addMessageLink(Composite parent){
		Link messageLink = new Link(parent, SWT.NONE);
		// The <a> markup makes only the contact part clickable in the SWT Link; the href is fixed
		// in the markup while the visible text comes from ExternalLinks, so both must be changed
		// together.
		messageLink.setText(FeatureFlags2.getProductName() + " failed to reach the update server. Please check your connection and try again later.\n\nIf the issue persists, please contact us at <a href=\"mailto:support@vendor.example\">" + ExternalLinks.supportEmail + "</a>.");
		messageLink.setLayoutData(GridDataBuilder.fillHorizontal().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
		SwtUtils.configureLink(messageLink);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, so the OK button and the window close button are the only ways out.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
