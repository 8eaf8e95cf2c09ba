/*
 * Tree viewer wired with the operation content and label providers, whose expand state follows
 * each TreeNode's own flag instead of the value the viewer asks for.
 */
package t3.utils.operations;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tasks.TreeNode;

public class OperationTreeViewer extends TreeViewer {

    public OperationTreeViewer(Tree tree) {
        super(tree);
        addTreeListener(new ExpandStateListener(this));
        setLabelProvider(new DelegatingStyledCellLabelProvider(new OperationLabelProvider()));
        setContentProvider(new OperationTreeContentProvider());
        // Hash lookup lets the viewer map elements to items quickly; JFace requires it to be set
        // before any input is given.
        setUseHashlookup(true);
    }

    @Override
    protected void setExpanded(Item node, boolean expand) {
        TreeNode n = TaskQueue.getNode((TreeItem) node);
        if(n != null) {
            // The node's stored flag overrides the requested value, so re-created items keep the
            // node's recorded state; items with no node are expanded or collapsed as asked.
            super.setExpanded(node, n.isExpanded());
        }
        else {
            super.setExpanded(node, expand);
        }
    }
}
