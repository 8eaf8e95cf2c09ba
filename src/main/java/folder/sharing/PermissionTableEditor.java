/*
 * Adapts SharedResource objects to AbstractTableEditor: the display text is the resource's name,
 * the key is its parent id, and setting a value renames it. mergeEntries passes it to
 * UniqueNames.assignUniqueLabels.
 */
package folder.sharing;

import java.util.UUID;

import t3.sharing.SharedResource;
import app.utils.AbstractTableEditor;

class PermissionTableEditor extends AbstractTableEditor {
    protected String getIdText(SharedResource resource) {
        UUID value = resource.getParentId();
        // A resource without a parent gets the inherited emptyKey instead of a null key.
        return value == null ? emptyKey : value.toString();
    }

    protected String getNameText(SharedResource resource) {
        return resource.getName();
    }

    protected void setNameValue(SharedResource resource, String value) {
        resource.setName(value);
    }

    @Override
    protected void setValue(Object element, String name) {
        setNameValue((SharedResource) element, name);
    }

    @Override
    protected String getDisplayText(Object element) {
        return getNameText((SharedResource) element);
    }

    @Override
    protected String getKeyText(Object element) {
        return getIdText((SharedResource) element);
    }
}
