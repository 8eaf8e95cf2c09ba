/*
 * Supplies the label content for one document field's table cell. It gives the field's name as
 * plain and styled text, the field's type when one is known, and no child table state.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.DocumentField;
import dbdoc.utils.document.FieldType;
import t3.utils.gui.CellLabelProvider2;

class FieldCellProvider extends CellLabelProvider2 {
    final DocumentField field;
    final TableViewState viewState;

    FieldCellProvider(TableViewState viewState, DocumentField field) {
        this.viewState = viewState;
        this.field = field;
    }

    @Override
    public String getText() {
        return field.getName();
    }

    @Override
    public StyledString getStyledText() {
        // nullToEmpty makes sure StyledString never receives null when the field has no name.
        return new StyledString(Strings.nullToEmpty(getText()));
    }


    @Override
    public FieldType getFieldType() {
        // An empty Optional type comes out as null rather than as a default type.
        return field.getType().orElse(null);
    }

    @Override
    public TableViewState getChildState() {
        // Always null, because a field cell carries no nested table state of its own.
        return null;
    }

}
