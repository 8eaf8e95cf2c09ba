/*
 * Column label provider that reads TabHost to gray out rows and to pick icon overlays. It returns
 * empty text, so its column shows only an icon.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.ImageLoader;

/**
 * Supplies the icon and foreground color of connection rows.
 */
class ConnectionLabelProvider extends ColumnLabelProvider {

    final TabHost model;

    ConnectionLabelProvider(final TabHost model) {
        this.model = model;
    }

    @Override
    public Color getForeground(final Object element) {
       if (element instanceof ConnectionHandle) {
           final ConnectionHandle handle = (ConnectionHandle) element;
           // Rows that TabHost reports as grayed out use the system dark gray. All other rows, and
           // elements that are not connections, keep the default color.
           return model.isGrayedOut(handle) ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : super.getForeground(element);
       } else {
           return super.getForeground(element);
       }
    }

    @Override
    public Image getImage(final Object element) {
        if (element instanceof ConnectionHandle) {
            // The base icon comes from the connection type's icon name and is loaded at 16 by 16
            // pixels.
            Image i = ImageLoader.getImage(
                        ((ConnectionHandle)element).getConnectionType().getIconName(), 16, 16);
            String imgName = null;
            if (model.overlayProvider != null) {
                imgName = model.overlayProvider.getOverlayName(element);
            }
            // An overlay is drawn only when an overlay provider is set and returns a name for this
            // element; otherwise the plain icon is returned.
            if (imgName != null) {
                i = ImageLoader.addOverlay(i, imgName);
            }
            return i;
        } else {
            return super.getImage(element);
        }
    }

    @Override
    public String getText(final Object element) {
        return "";
    }
}
