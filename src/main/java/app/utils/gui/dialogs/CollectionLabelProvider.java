/*
 * Label provider for the collection table: each row's text is its element's toString, and every
 * row gets the same collection icon from IconFactory whatever the element.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Labels the rows of the collection table of a {@link CollectionChooserDialog}: the collection
 * name with the collection icon.
 */
class CollectionLabelProvider extends ColumnLabelProvider {
	final CollectionChooserDialog dialog;

	CollectionLabelProvider(CollectionChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element) {
		// A null element shows as empty text instead of failing.
		return element == null ? "" : element.toString();
	}

	@Override
	public Image getImage(Object element) {
		return IconFactory.getImage(IconName.Collection);
	}
}
