/*
 * Fills the type column. Index rows show IndexModel.getType, key field rows map their stored key
 * value through IndexType.fromValue to its description, and every other row stays empty.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;
import t3.eldanex.gui.index.model.IndexModel;
import t3.eldanex.gui.index.validation.IndexType;

/*
 * Type column of the index manager: the kind of index, or the type of a key row's field.
 */
class TypeLabelProvider extends ColumnLabelProvider {
	final IndexManagerTab owner;

	TypeLabelProvider(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IndexModel) {
			return ((IndexModel) element).getType();
		}
		if (element instanceof DocumentEventListener) {
			Object value = ((DocumentEventListener) element).getValue();
			IndexType type = IndexType.fromValue(value, null);
			// A value IndexType does not recognise is shown as its own text, so the cell is never
			// blank, and a missing value prints as "null".
			return type != null ? type.getDescription() : String.valueOf(value);
		}
		return "";
	}
}
