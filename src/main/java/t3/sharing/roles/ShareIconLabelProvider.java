package t3.sharing.roles;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * Shows the Remove action (its icon and name) only on rows the current user can edit and manage.
 */
class ShareIconLabelProvider extends DelegatingStyledCellLabelProvider {

    private static final String ACTION = "Remove";
    private static final int GAP = 4;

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

                // Centers the icon and the action's name (no icon file ships, so the icon alone
                // may be blank) in the column, using the clip width cached in the shared array.
                Point text = event.gc.textExtent(ACTION);
                int x = clipBounds[0].width / 2 + event.x;
                int iconX = x - (bounds.width + GAP + text.x) / 2;
                event.gc.drawImage(owner.shareIcon, iconX, event.y + yOffset);
                event.gc.drawText(ACTION, iconX + bounds.width + GAP, event.y + Math.max(0, (event.height - text.y) / 2), true);
            }
        }
    }
}
