/*
 * Updates a sync view container once a background copy of array elements ends. Nothing happens if
 * the container is already disposed.
 */
package app.utils.docsview;

import java.util.List;

import app.sync.ui.SyncViewContainer;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.tasks.ui.ResultRunnable;

class ArrayCopyTask extends ResultRunnable {

    final SyncViewContainer target;
    final boolean copyAll;
    final List elements;
    final BackgroundConnection owner;

    ArrayCopyTask(BackgroundConnection owner, SyncViewContainer target, boolean copyAll, List elements) {
        this.owner = owner;
        this.target = target;
        this.copyAll = copyAll;
        this.elements = elements;
    }

    @Override
    public void run() {
        if (target.isDisposed())
            return;
        target.onOperationFinished();
        // A failure and a partial copy (copyAll false) both take the error path, which reports
        // getError() and reloads the whole view. Only a full, successful copy refreshes the given
        // fields one by one.
        if (hasFailed() || !copyAll) {
            target.onOperationError("Failed to copy array elements", getError());
            target.refresh();
        } else {
            // The raw list is cast entry by entry, so each element must be a
            // DocumentEventListener.
            for (DocumentEventListener field: (List<DocumentEventListener>)elements)
                target.refreshField(field);
            target.removeDocumentFromView((DocumentRoot)null);
        }

    }

}
