/*
 * Holds the tab and a finished JobContext; run hands the preview update to SwtUtils.runAsync, so
 * it can be called from the job's thread.
 */
package t3.utils.export.collectionimport.sql;

import t3.utils.pipeline.documents.context.JobContext;
import t3.utils.swt.SwtUtils;

/**
 * Shows the result of a masking preview job in the tab's output preview: the masked documents, or
 * the error that stopped the job.
 */
class MaskingPreviewCallback implements Runnable {

    final SqlImportTab tab;
    final JobContext context;

    MaskingPreviewCallback(SqlImportTab tab, JobContext context) {
        this.tab = tab;
        this.context = context;
    }

    @Override
    public void run() {
        SwtUtils.runAsync(tab.outputPreview, () -> {
            // The dispose check runs inside the queued task because the preview can be disposed
            // between queuing and running.
            if (tab.outputPreview.isDisposed()) {
                return;
            }
            // Loading is cleared before either outcome, and an error takes precedence over any
            // documents.
            tab.outputPreview.setLoading(false);
            if (context.getError() != null) {
                tab.outputPreview.showMessage("Could not read the source table: " + context.getError().getMessage());
            } else {
                tab.outputPreview.setDocuments(context.getDocuments());
            }
        });
    }
}
