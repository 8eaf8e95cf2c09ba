/*
 * Labels rows in a ConflictResolutionDialog tree with the text of the choice currently picked for
 * each row, and enables rows only while the dialog's choice control is enabled.
 */
package app.sharing.invites;

import org.eclipse.jface.viewers.StyledString;

import t3.sharing.invites.tree.TreeNode;
import t3.utils.swt.StyledLabelProvider;

class ShareLabelProvider extends StyledLabelProvider {

    final ConflictResolutionDialog presenter;

    ShareLabelProvider(ConflictResolutionDialog presenter) {
        this.presenter = presenter;
    }

    @Override
    protected boolean isItemEnabled(Object element) {
        // Every row takes the same enabled state, read from the dialog's choice control.
        return presenter.choiceControl.isEnabled();
    }

    @Override
    protected StyledString getStyledText(Object element) {
        // Nodes whose isLoaded() is true get the folder wording, other TreeNodes the
        // single-resource wording, and any other element an empty label.
        return element instanceof TreeNode node ? new StyledString(
            node.isLoaded() ? presenter.getChoice(element).getTextToDisplayFolder() : presenter.getChoice(element).getTextToDisplay()
        ) : new StyledString("");
    }
}
