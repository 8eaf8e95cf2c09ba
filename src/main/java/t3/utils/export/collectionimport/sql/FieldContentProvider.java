/*
 * Returns the fields of a FieldsTableInput as an array copy; any other input, including null,
 * gives an empty table.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of the fields table: the fields of a {@link FieldsTableInput}.
 */
class FieldContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof FieldsTableInput) {
            return ((FieldsTableInput) inputElement).getFields().toArray();
        }
        return new Object[0];
    }
}
