/*
 * Handles the choice of a role for a pasted user. It checks by name whether the role already
 * exists in the role target's context and scope, then either adds the chosen role to the user's
 * model or has the role target create it. It then relabels the tool item with the assigned role
 * and adds a Change role push button. That button's ChangeRoleListener keeps a reference back to
 * this listener to reach the role target. Any exception in these steps is shown in an error dialog
 * on the role target's shell.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.data.model.RoleEntry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.SwtUtils;

class AssignRoleListener extends SelectionAdapter {

    final RoleEntry chosenRole;
    final PastedUser pastedUser;
    final ToolItem toolItem;
    final ToolBar toolBar;
    final Composite composite;
    final RoleTarget roleTarget;

    AssignRoleListener(
        RoleTarget roleTarget, RoleEntry chosenRole, PastedUser pastedUser,
        ToolItem toolItem, ToolBar toolBar, Composite composite) {
        this.roleTarget = roleTarget;
        this.chosenRole = chosenRole;
        this.pastedUser = pastedUser;
        this.toolItem = toolItem;
        this.toolBar = toolBar;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            // Existence is decided by name alone: the listed roles are mapped to their names and
            // the chosen name is searched among them, so a listed role with the same name counts
            // as present even if its other fields differ.
            boolean roleExists = this.roleTarget.accessManager.listRoles(this.roleTarget.context,
                    this.roleTarget.scope, true, true).stream()
                    .map(role -> role.getName()).toList().contains(this.chosenRole.getName());
            if (roleExists) {
                this.pastedUser.getModel()
                        .getRoles().add(this.chosenRole);
                // Widget changes are wrapped in runInUiThread so they run on the SWT UI thread; a
                // chosen role named reader, for example, makes the text Assigned role: reader.
                SwtUtils.runInUiThread(() -> {
                    this.toolItem.setImage(
                            IconFactory.getImage(IconName.Role));
                    this.toolItem.setText("Assigned role: " + this.chosenRole.getName());
                    ToolItem subItem2 = new ToolItem(this.toolBar, SWT.PUSH);
                    subItem2.setText("Change role");
                    subItem2.setImage(
                            IconFactory.getImage(IconName.Edit));
                    subItem2.addSelectionListener(new ChangeRoleListener(
                            this, this.pastedUser));
                });
            } else {
                // Otherwise the role is created through roleTarget, and the returned role's name
                // goes on the toolbar.
                RoleEntry role = this.roleTarget.createRole(
                        this.chosenRole, this.pastedUser);
                SwtUtils.runInUiThread(() -> {
                    this.toolItem.setImage(
                            IconFactory.getImage(IconName.Role));
                    this.toolItem.setText("Assigned role: " + role.getName());
                    ToolItem subItem2 = new ToolItem(this.toolBar, SWT.PUSH);
                    subItem2.setText("Change role");
                    subItem2.setImage(
                            IconFactory.getImage(IconName.Edit));
                    subItem2.addSelectionListener(new ChangeRoleListener(
                            this, this.pastedUser));
                });
            }

            this.composite.layout(true, true);
        } catch (Exception ex) {
            // An exception from listing, creating or adding the role, or from the layout call,
            // ends up here, so the steps after it are skipped and the failure is shown under the
            // title Assign role.
            MessageBoxes.showErrorException(
                this.roleTarget.getShell(), "Assign role", ex);
        }
    }
}
