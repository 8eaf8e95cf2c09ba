/*
 * Titles the inherited role page with the folder's name in quotes, for example Access to "Team".
 */
package t3.sharing.roles;

import folder.sharing.RolePage;
import t3.sharing.ShareTarget;

/**
 * The people who have access to an existing shared folder and their roles; an admin can invite,
 * change roles and remove people.
 */
class ManageUserRolePage extends RolePage {

	ManageUserRolePage(ManageUserRoleWizard wizard, ShareTarget target) {
		super(target);
		setTitle("Access to \"" + target.getName() + "\"");
	}
}
