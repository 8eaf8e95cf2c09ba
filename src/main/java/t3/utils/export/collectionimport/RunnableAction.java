/*
 * Holds a tab and a finished JobContext; run posts the table update through
 * SwtUtils.asyncExecIfAlive, so it can be invoked from a thread other than the UI thread.
 */
package t3.utils.export.collectionimport;

import t3.utils.pipeline.documents.context.JobContext;
import t3.utils.swt.SwtUtils;

/**
 * Runs when the output preview pipeline of a collection import tab has finished: shows the
 * masked sample documents (or the error) in the tab's preview table, on the UI thread.
 */
class RunnableAction implements Runnable {
    final CollectionImportTab owner;
    final JobContext context;

    RunnableAction(final CollectionImportTab owner, final JobContext context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        SwtUtils.asyncExecIfAlive(owner.previewTable, () -> {
            // The loading state is cleared before either outcome, so the table never stays in
            // loading once the job has reported.
            owner.previewTable.setLoading(false);
            // An error takes precedence: when one is set, no documents are shown.
            if (context.getError() != null) {
                owner.previewTable.showMessage("Could not read the source collection: " + context.getError().getMessage());
            } else {
                owner.previewTable.setDocuments(context.getDocuments());
            }
        });
    }
}
