package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of the fields table: the fields of a {@link TableViewState}.
 */
class FieldContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof TableViewState) {
            return ((TableViewState) inputElement).getFields().toArray();
        }
        return new Object[0];
    }
}
