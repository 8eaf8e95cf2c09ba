/*
 * Draws straight into the cell using the icon's bounds and the label given at construction, with
 * no state kept per row.
 */
package t3.sharing.roles;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * Paints a fixed icon and label for SharedEntry rows; other rows paint nothing.
 */
class IconTextLabelProvider extends DelegatingStyledCellLabelProvider {

    final Image icon;
    final String label;
    final ShareAccessTable owner;

    IconTextLabelProvider(ShareAccessTable owner, IStyledLabelProvider labelProvider, Image icon, String label) {
        super(labelProvider);
        this.owner = owner;
        this.icon = icon;
        this.label = label;
    }

    @Override
    protected void paint(Event event, Object element) {
        if(element instanceof SharedEntry) {
            Rectangle bounds = icon.getBounds();
            // Centres the icon vertically, clamping the offset to 0 when the icon is taller than
            // the row so it starts at the top. The label uses the same top offset, one pixel to
            // the right of the icon.
            int y = Math.max(0, (event.height - bounds.height) / 2);
            GC gc = event.gc;
            gc.drawImage(icon, event.x, event.y + y);
            gc.drawText(label, event.x + bounds.width + 1, event.y + y);
        }
    }
}
