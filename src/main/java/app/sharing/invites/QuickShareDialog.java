/*
 * Builds a review dialog for one Quick Share request and turns the pressed button or a window
 * close into one of three return codes. The dialog area shows the request name and a sentence
 * naming the sender, share type and name. It adds a server line only when the shared content is a
 * ConnectionInfo. Every button press sets the code and then closes the dialog.
 */
package app.sharing.invites;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionInfo;
import app.utils.gui.dialogs.BaseDialog;
import t3.sharing.QuickShare;
import t3.utils.swt.GridDataBuilder;

/**
 * Shows a received Quick Share request (who sends which resource) and lets the user accept it,
 * decline it or decide later. {@link #open()} returns {@link #ACCEPT} (0), {@link #DECLINE} (-1)
 * or {@link #LATER} (1, also when the dialog is closed).
 */
public class QuickShareDialog extends BaseDialog {

	public static final int ACCEPT = 0;

	public static final int DECLINE = -1;

	public static final int LATER = 1;

	/**
	 * Offset from CLIENT_ID so the Decline button cannot collide with the standard OK and Cancel
	 * ids.
	 */
	private static final int DECLINE_BUTTON = IDialogConstants.CLIENT_ID + 1;

	private final QuickShare quickShare;

	public QuickShareDialog(Shell parentShell, QuickShare quickShare) {
		super(parentShell);
		this.quickShare = quickShare;
		setPreferredSize(480, -1);
		setDialogTitle("Review Quick Share request");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		addHeading(container, quickShare.getName());
		addDescription(container, String.format("%s would like to share the %s \"%s\" with you.",
				quickShare.getSender().getDisplayName(), quickShare.getShareType().getDescription(), quickShare.getName()));
		if (quickShare.getContent() instanceof ConnectionInfo info) {
			Label server = new Label(container, SWT.WRAP);
			server.setText("Server: " + info.getServerDescription());
			server.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		}
		addDescription(container, "Accepting saves a copy of the resource to your own resources.");
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Accept", true);
		createButton(parent, DECLINE_BUTTON, "Decline", false);
		// Later uses the Cancel id, which buttonPressed maps to LATER like any id other than OK
		// and Decline.
		createButton(parent, IDialogConstants.CANCEL_ID, "Later", false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// OK maps to ACCEPT, DECLINE_BUTTON to DECLINE, and every other id to LATER.
		setReturnCode(buttonId == IDialogConstants.OK_ID ? ACCEPT : buttonId == DECLINE_BUTTON ? DECLINE : LATER);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window counts as deciding later, so the request is neither accepted nor
		// declined.
		setReturnCode(LATER);
		close();
	}
}
