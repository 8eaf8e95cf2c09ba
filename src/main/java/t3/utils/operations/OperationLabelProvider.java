/*
 * Supplies the label text and icon for each tree row, reading both from TreeNode elements; the
 * viewer wraps it in a delegating styled-cell provider.
 */
package t3.utils.operations;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TreeNode;

class OperationLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
    @Override
    public StyledString getStyledText(Object element) {
        if(element instanceof TreeNode) {
            return ((TreeNode) element).getStyledText();
        }
        else {
            // Elements that are not tree nodes get an empty label rather than null.
            return new StyledString("");
        }
    }

    @Override
    public Image getImage(Object element) {
        if(element instanceof TreeNode) {
            Object data = ((TreeNode) element).getData();
            // Only nodes whose data is a ProgressTask show that task's icon; every other element
            // falls through to the base provider.
            if(data instanceof ProgressTask) {
                return ((ProgressTask) data).getIcon();
            }
        }

        return super.getImage(element);
    }
}
