/*
 * Derives check and gray states from each SourceField: checked while included, grayed when not
 * checkable. A ColumnField is always checkable, so it is never grayed.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * Checks the fields that are imported; fields the user cannot toggle are grayed.
 */
class FieldCheckStateProvider implements ICheckStateProvider {

    final SqlImportTab tab;

    FieldCheckStateProvider(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean isChecked(Object element) {
        return ((SourceField) element).isIncluded();
    }

    @Override
    public boolean isGrayed(Object element) {
        return !((SourceField) element).isCheckable();
    }
}
