/*
 * Column label provider that uses the name of a DocumentEventListener element, escaped through
 * Escapes.LABEL, as its text; it sets no image.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;
import t3.utils.text.Escapes;

/**
 * Labels the chosen fields of a {@link FieldChooserDialog} with their escaped names; any other
 * element gets an empty label.
 */
class ChosenLabelProvider extends ColumnLabelProvider {
	final FieldChooserDialog dialog;

	ChosenLabelProvider(FieldChooserDialog dialogInstance) {
		dialog = dialogInstance;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof DocumentEventListener) {
			return Escapes.LABEL.escape(((DocumentEventListener) element).getName());
		}
		// Every other element, null included, gets an empty label instead of its toString.
		return "";
	}
}
