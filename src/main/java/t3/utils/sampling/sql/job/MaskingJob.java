/*
 * Runs one masking preview. It builds a SqlTableSource from the settings and passes its documents
 * through the transform in a PipelineRunner. Every attached MaskingProgress is registered as a
 * runner listener. Listeners must be attached before run starts, because they are handed to the
 * runner only then.
 */
package t3.utils.sampling.sql.job;

import java.util.ArrayList;
import java.util.List;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransform;
import t3.utils.pipeline.documents.runner.PipelineRunner;
import t3.utils.sampling.sql.request.MaskingSettings;

/**
 * A masking preview: reads the first rows of a SQL table as documents and masks them with the
 * given transform, which collects them in its job context. Meant to run on a background thread.
 */
public class MaskingJob implements Runnable {

    private final MaskingSettings settings;

    private final MaskingTransform transform;

    private final List<MaskingProgress> progress = new ArrayList<>();

    public MaskingJob(MaskingSettings settings, MaskingTransform transform) {
        this.settings = settings;
        this.transform = transform;
    }

    /** Adds a listener told when the job has finished. */
    public void attachProgress(MaskingProgress listener) {
        progress.add(listener);
    }

    @Override
    public void run() {
        // A preview replaced before it started does not query the database.
        if (!progress.isEmpty() && progress.stream().allMatch(MaskingProgress::isCancelled)) {
            return;
        }
        PipelineRunner runner = new PipelineRunner(new SqlTableSource(settings), transform);
        // Registered before the run, so each listener hears the finish.
        progress.forEach(runner::addListener);
        runner.run();
    }
}
