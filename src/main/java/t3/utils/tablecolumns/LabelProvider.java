/*
 * Interface that a column's cells are drawn from. Only getText must be written, because the image
 * and colour methods default to null, so a text-only provider needs just one method.
 */
package t3.utils.tablecolumns;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Gives the text, image and colours of a column's cell for a row element.
 */
public interface LabelProvider {

    String getText(Object element);

    default Image getImage(Object element) {
        return null;
    }

    default Color getForeground(Object element) {
        return null;
    }

    default Color getBackground(Object element) {
        return null;
    }
}
