/*
 * Shows the pending team-sharing folder invitations in a multi-select list and answers them in
 * place. createDialogArea reads the invitations once from InvitationManager into a list whose
 * positions match the widget's rows. Accept and Decline remove the selected entries from both,
 * send each answer and leave the dialog open; Close, or any other button, closes it.
 */
package t3.sharing.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.sharing.invites.InvitationManager;
import t3.sharing.FolderInvitation;

/**
 * The pending shared folder invitations; Accept and Decline answer the selected ones.
 */
public class InvitesDialog extends Dialog {

	/**
	 * Client ids keep the two answer buttons apart from the standard dialog buttons.
	 */
	private static final int ACCEPT_ID = IDialogConstants.CLIENT_ID;

	private static final int DECLINE_ID = IDialogConstants.CLIENT_ID + 1;

	/**
	 * Kept in step with the widget's rows, index for index, so both must always change together.
	 */
	private final List<FolderInvitation> invitations = new ArrayList<>();

	private org.eclipse.swt.widgets.List list;

	public InvitesDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Shared folder invitations");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 450;
		data.heightHint = 200;
		list.setLayoutData(data);
		invitations.addAll(InvitationManager.INSTANCE.getTeamSharingFolderInvitations());
		for (FolderInvitation invitation : invitations) {
			// Each row joins the folder name, the inviter's display name and the role's invite
			// action.
			list.add(String.format("%s, from %s, as %s", invitation.getFolderName(),
					invitation.getInviter().getDisplayName(), invitation.getRole().getInviteAction()));
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, ACCEPT_ID, "Accept", false);
		createButton(parent, DECLINE_ID, "Decline", false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ACCEPT_ID || buttonId == DECLINE_ID) {
			int[] selected = list.getSelectionIndices();
			// Walked from the last selected index to the first, so removing a row never shifts the
			// rows still to come. With rows 1 and 3 selected, row 3 goes first and row 1 still
			// names the same invitation.
			for (int i = selected.length - 1; i >= 0; i--) {
				FolderInvitation invitation = invitations.remove(selected[i]);
				list.remove(selected[i]);
				if (buttonId == ACCEPT_ID) {
					InvitationManager.INSTANCE.acceptSharedFolderInvitation(invitation);
				} else {
					InvitationManager.INSTANCE.declineSharedFolderInvitation(invitation);
				}
			}
		} else {
			// Close, and any id other than the two answers, ends the dialog.
			close();
		}
	}
}
