/*
 * Backs a combo column that picks a conflict resolution for each row from all
 * ResourceConflictChoice values. It reads each row's choice from the owning dialog. Edits on
 * ShareItemHolder rows are stored in the dialog's storedValues under the holder's key, and other
 * rows are ignored.
 */
package app.sharing.invites;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnViewer;

import app.connections.tree.ShareItemHolder;
import t3.sharing.gui.tree.TreeNode;
import t3.utils.swt.ComboBoxEditingSupport;

public class ShareColumnProvider extends ComboBoxEditingSupport<ResourceConflictChoice> {

    final ConflictResolutionDialog owner;
    private TreeNode currentFolder;

    public ShareColumnProvider(ConflictResolutionDialog owner, ColumnViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected ResourceConflictChoice[] getPossibleValues(Object element) {
        return ResourceConflictChoice.getValues();
    }

    @Override
    protected String getDisplayText(ResourceConflictChoice value) {
        // A null choice displays as KEEP_EXISTING.
        value = Objects.requireNonNullElse(value, ResourceConflictChoice.KEEP_EXISTING);
        return currentFolder != null && currentFolder.isLoaded() ? value.getTextToDisplayFolder() : value.getTextToDisplay();
    }

    @Override
    protected ResourceConflictChoice resolveValue(Object element) {
        if(element instanceof TreeNode node) {
            // getDisplayText relies on this side effect, so labels follow the TreeNode resolved
            // most recently, and a loaded one gets the folder wording.
            currentFolder = node;
        }
        return owner.getChoice(element);
    }

    @Override
    protected void storeValue(Object element, ResourceConflictChoice value) {
        if(element instanceof ShareItemHolder holder) {
            owner.storedValues.put(holder.getKey(), value);
        }
    }
}
