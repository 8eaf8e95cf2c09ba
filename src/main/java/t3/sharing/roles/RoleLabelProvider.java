/*
 * Paints the role column with the role's display name. Rows the role editor allows also get an
 * edit icon at the right edge and an outline around the cell. clipBounds is a one-slot array
 * holding the clipping rectangle of the first row painted, and its width then places the icon and
 * sizes the outline on every row.
 */
package t3.sharing.roles;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import t3.sharing.ShareRole;
import app.utils.Platform2;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.ThemeState;

class RoleLabelProvider extends DelegatingStyledCellLabelProvider {

    final Rectangle[] clipBounds;
    final RoleEditingSupport roleEditor;
    final ShareAccessTable owner;

    RoleLabelProvider(ShareAccessTable owner, IStyledLabelProvider labelProvider, Rectangle[] clipBounds, RoleEditingSupport roleEditor) {
        super(labelProvider);
        this.owner = owner;
        this.clipBounds = clipBounds;
        this.roleEditor = roleEditor;
    }

    @Override
    protected void paint(Event event, Object element) {
        if(element instanceof SharedEntry) {
            int xOffset = Platform2.isLinux() ? SwtUtils.scaleX(1) : SwtUtils.scaleX(3);
            String str = getStyledText(element).getString();
            Rectangle bounds = owner.editIcon.getBounds();
            // The text's top offset comes from the edit icon's height, so the text and the icon
            // start on the same line.
            int yOffset = Math.max(0, (event.height - bounds.height) / 2);
            event.gc.drawText(str, event.x + xOffset, event.y + yOffset, true);
            if(clipBounds[0] == null) {
                clipBounds[0] = event.gc.getClipping();
            }

            if(roleEditor.canEdit(element)) {
                int width = clipBounds[0].width;
                // Right-aligns the icon five pixels in from the cached clip width; with a width of
                // 120 and a 16-pixel icon, it lands at event.x + 99.
                int iconX = event.x + width - bounds.width - 5;
                event.gc.drawImage(owner.editIcon, iconX, event.y + yOffset);
            }

            // The foreground is set after the text has been drawn, so it colours the outline below
            // rather than the text.
            if((event.detail & SWT.SELECTED) != 0 && (!Platform2.isWindows() || ThemeState.instance.isCustomTheme())) {
                event.gc.setForeground(ColorFactory.fromRgb(193, 192, 192));
            } else {
                event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
            }

            Point strLen = event.gc.stringExtent(str);
            if(roleEditor.canEdit(element)) {
                event.gc.drawRectangle(event.x + xOffset, event.y + yOffset, clipBounds[0].width - 5, strLen.y);
            }
        } else {
            super.measure(event, element);
        }
    }


    @Override
    protected StyledString getStyledText(Object element) {
        ShareRole role = null;
        if(element instanceof SharedEntry user) {
            role = user.getRole();
        }
        // The leading space pads the name away from the cell edge, and rows without a role show
        // empty text.
        return role != null ? new StyledString(" " + role.getDisplayName()) : new StyledString("");
    }
}
