/*
 * Feeds the tree viewer: a LinkedList input becomes the root elements, and each TreeNode answers
 * for its own children, parent and whether it has children.
 */
package t3.utils.operations;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.tasks.TreeNode;

class OperationTreeContentProvider implements ITreeContentProvider {
    @Override
    public Object[] getElements(Object inputElement) {
        // Any other input, including null (instanceof is false for null), gives an empty tree.
        if(inputElement instanceof LinkedList) {
            return ((LinkedList) inputElement).toArray();
        }
        return new Object[]{};
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if(parentElement instanceof TreeNode) {
            return ((TreeNode) parentElement).getChildren();
        }
        else {
            return new Object[]{};
        }
    }

    /**
     * Elements that are not tree nodes report no parent, so the viewer treats them as roots.
     */
    @Override
    public Object getParent(Object element) {
        if(element instanceof TreeNode) {
            return ((TreeNode) element).getParent();
        }
        else
            return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if(element instanceof TreeNode) {
            return ((TreeNode) element).hasChildren();
        }
        else
            return false;
    }
}
