/*
 * Chooses the text by the element's type: IndexModel and DocumentEventListener each supply it
 * through getName.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;
import t3.eldanex.gui.index.model.IndexModel;

/*
 * Name column of the index manager: the index, or the field of a key row.
 */
class NameLabelProvider extends ColumnLabelProvider {
	final IndexManagerTab owner;

	NameLabelProvider(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IndexModel) {
			return ((IndexModel) element).getName();
		}
		// Elements of neither type get an empty string, never null.
		return element instanceof DocumentEventListener ? ((DocumentEventListener) element).getName() : "";
	}
}
