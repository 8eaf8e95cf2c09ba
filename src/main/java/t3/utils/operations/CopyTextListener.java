/*
 * Copies the plain string of one tree node's styled label to the clipboard whenever the widget
 * this listener is attached to is selected.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ClipboardHelper;
import t3.utils.tasks.TreeNode;

class CopyTextListener extends SelectionAdapter {
    final TaskQueue queue;
    final TreeNode node;

    CopyTextListener(TaskQueue queue, TreeNode node) {
        this.queue = queue;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // getString drops the styling and keeps only the characters.
        ClipboardHelper.copy(node.getStyledText().getString());
    }
}
