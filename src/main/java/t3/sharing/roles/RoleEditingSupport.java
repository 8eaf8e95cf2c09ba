/*
 * Combo-box editor for a member's role that lists every ShareRole. It reads and writes the role on
 * SharedEntry rows and resolves to null for any other row.
 */
package t3.sharing.roles;

import t3.common.account.AccountManager;
import t3.sharing.ShareRole;
import t3.utils.swt.ComboBoxEditingSupport;

class RoleEditingSupport extends ComboBoxEditingSupport<ShareRole> {

    final ShareAccessTable owner;

    public RoleEditingSupport(ShareAccessTable owner) {
        super(owner.getViewer());
        this.owner = owner;
    }

    @Override
    protected ShareRole[] getPossibleValues(Object element) {
        return ShareRole.values();
    }

    @Override
    protected String getDisplayText(ShareRole value) {
        return value.getDisplayName();
    }

    @Override
    protected ShareRole resolveValue(Object element) {
        ShareRole role = null;
        if(element instanceof SharedEntry user) {
            role = user.getRole();
        }
        return role;
    }

    @Override
    protected void storeValue(Object element, ShareRole value) {
        if(element instanceof SharedEntry user) {
            user.setRole(value);
            // Refreshing the viewer and redrawing the tree makes the painted cells pick up the new
            // role.
            owner.getViewer().refresh();
            owner.getViewer().getTree().redraw();
        }
    }

    @Override
    protected boolean canEdit(Object element) {
        if(element instanceof SharedEntry user) {
            // Without a userRole, every row except the signed-in account's own email (compared
            // case-sensitively) is editable; otherwise only an ADMIN may edit, and only rows that
            // canManage allows.
            if(owner.userRole == null) {
                return !user.getEmail().equals(AccountManager.getInstance().getAccountDetails().getEmail());
            } else {
                return owner.userRole == ShareRole.ADMIN && owner.canManage(user);
            }
        }
        return false;
    }
}
