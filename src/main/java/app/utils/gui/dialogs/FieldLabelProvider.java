/*
 * Labels each discovered field with its name, escaped through Escapes.LABEL. Null elements and
 * elements that are not DocumentEventListener get an empty label.
 */
package app.utils.gui.dialogs;

import app.utils.docsview.ItemLabelProvider;
import dbdoc.utils.document.DocumentEventListener;
import t3.utils.text.Escapes;

class FieldLabelProvider extends ItemLabelProvider {
	final FieldChooserDialog dialog;
	
	FieldLabelProvider(FieldChooserDialog dialogInstance) {
		dialog = dialogInstance;
	}

	@Override
	public String getText(Object element) {
		if (element == null) return "";
		if (element instanceof DocumentEventListener) {
			return Escapes.LABEL.escape(((DocumentEventListener) element).getName());
		}
		return "";
	}
}
