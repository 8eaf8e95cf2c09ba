/*
 * Supplies a table column's text for index field rows: for a DocumentEventListener element it
 * looks up the IndexType that matches the element's value and the dialog's server version, and
 * shows that type's description.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;
import t3.eldanex.gui.index.validation.IndexType;

class DescriptionLabelProvider extends ColumnLabelProvider {
    final IndexFieldsPanel panel;
    final IndexDialogModel dialogModel;

    DescriptionLabelProvider(IndexFieldsPanel panel0, IndexDialogModel dialogModel0) {
        super();
        this.panel = panel0;
        this.dialogModel = dialogModel0;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentEventListener) {
            String text;
            IndexType t = IndexType.fromValue(((DocumentEventListener) element).getValue(), dialogModel.getServerVersion());
            // An unmatched value, where fromValue returns null, and any element that is not a
            // DocumentEventListener both give an empty cell.
            if (t != null) {
                text = t.getDescription();
            } else {
                text = "";
            }
            return text;
        }
        return "";
    }

}
