/*
 * Opens the member and role wizard for one shared folder over the main window's shell.
 */
package t3.sharing.ui.roles;

import t3.utils.gui.wizard.WizardDialog;

import app.connections.tree.ConnectionNode;
import app.eldanex.gui.AppWindow;
import t3.folders.SharedFolder;
import t3.sharing.roles.ManageUserRoleWizard;

/**
 * The members of a shared folder and their roles; admins may change them and invite others.
 */
public class ShareAccessDialog extends WizardDialog {

	public ShareAccessDialog(SharedFolder folder) {
		// The folder must also be a ConnectionNode, and the wizard works on that node's target.
		super(AppWindow.getShell(), new ManageUserRoleWizard(((ConnectionNode) folder).getTarget()));
	}
}
