/*
 * Opens a UserRolesDialog for the pasted user's model when Change role is pressed. The shell,
 * access manager, context and scope come from the role target of the AssignRoleListener that
 * created this button.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeRoleListener extends SelectionAdapter {
    final PastedUser pastedUser;
    final AssignRoleListener assignListener;

    ChangeRoleListener(
        AssignRoleListener assignListener,
        PastedUser pastedUser) {
        this.assignListener = assignListener;
        this.pastedUser = pastedUser;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        UserRolesDialog rolesDialog = new UserRolesDialog(
            this.assignListener.roleTarget.getShell(), false,
            this.assignListener.roleTarget.accessManager);
        // Model and context are set before open so the dialog has them when it appears.
        rolesDialog.setModel(this.pastedUser.getModel());
        rolesDialog.setContext(this.assignListener.roleTarget.context,
                this.assignListener.roleTarget.scope);
        rolesDialog.open();
    }
}
