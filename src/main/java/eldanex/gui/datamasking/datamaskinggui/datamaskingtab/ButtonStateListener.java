/*
 * Keeps the masking toolbar's six buttons in step with the tree selection. An empty selection
 * disables them all. Any other selection asks the tree view whether each matching precondition
 * holds and enables or disables that button to match.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class ButtonStateListener implements ISelectionChangedListener {
    final MaskingToolbar toolbar;

    ButtonStateListener(MaskingToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // The tree view checks are skipped here because their answer is already known. For an
        // empty selection, isActionAllowed finds neither a selected element nor a rule wrapper, so
        // it would return false for every precondition anyway.
        if (event.getSelection().isEmpty()) {
            disableButtons();
        } else {
            toolbar.moveDownButton.setEnabled(toolbar.treeView.isActionAllowed(MaskingPrecondition.MOVE_DOWN));
            toolbar.moveUpButton.setEnabled(toolbar.treeView.isActionAllowed(MaskingPrecondition.MOVE_UP));
            toolbar.addChildButton.setEnabled(toolbar.treeView.isActionAllowed(MaskingPrecondition.ADD_CHILD));
            toolbar.addSiblingButton.setEnabled(toolbar.treeView.isActionAllowed(MaskingPrecondition.ADD_SIBLING));
            toolbar.editButton.setEnabled(toolbar.treeView.isActionAllowed(MaskingPrecondition.EDIT_MASKING));
            toolbar.removeButton.setEnabled(toolbar.treeView.isActionAllowed(MaskingPrecondition.REMOVE_MASKING));
        }
    }


    private void disableButtons() {
        toolbar.moveDownButton.setEnabled(false);
        toolbar.moveUpButton.setEnabled(false);
        toolbar.addChildButton.setEnabled(false);
        toolbar.addSiblingButton.setEnabled(false);
        toolbar.editButton.setEnabled(false);
        toolbar.removeButton.setEnabled(false);
    }
}
