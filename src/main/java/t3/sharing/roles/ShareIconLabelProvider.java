package t3.sharing.roles;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * Shows the share icon only on rows the current user can edit and manage.
 */
class ShareIconLabelProvider extends DelegatingStyledCellLabelProvider {

    final ShareAccessTable owner;
    final RoleEditingSupport roleEditor;
    final Rectangle[] clipBounds;

    ShareIconLabelProvider(ShareAccessTable owner, IStyledLabelProvider labelProvider, RoleEditingSupport roleEditor, Rectangle[] clipBounds) {
        super(labelProvider);
        this.owner = owner;
        this.roleEditor = roleEditor;
        this.clipBounds = clipBounds;
    }

    @Override
    protected void paint(Event event, Object element) {
        if(element instanceof SharedEntry user) {
            if(roleEditor.canEdit(element) && owner.canManage(user)) {
                Rectangle bounds = owner.shareIcon.getBounds();
                int yOffset = Math.max(0, (event.height - bounds.height) / 2);

                if(clipBounds[0] == null) {
                    clipBounds[0] = event.gc.getClipping();
                }

                // Centers the icon in the column, using the clip width cached in the shared array.
                int x = clipBounds[0].width / 2 + event.x;
                int iconX = x - bounds.width / 2;
                event.gc.drawImage(owner.shareIcon, iconX, event.y + yOffset);
            }
        }
    }
}
