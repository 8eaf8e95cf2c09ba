/*
 * Gives each element its toString text, or an empty string for null. Every element gets the same
 * image, taken from page.getItemImage() on each call.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the items of both lists of an {@link AppWindow} page: the item's text with the page's
 * item image.
 */
class ItemLabelProvider extends ColumnLabelProvider {
    final AppWindow page;

    ItemLabelProvider(AppWindow page) {
        this.page = page;
    }

    @Override
    public String getText(Object element) {
        return element == null ? "" : element.toString();
    }

    @Override
    public Image getImage(Object element) {
        return page.getItemImage();
    }
}
