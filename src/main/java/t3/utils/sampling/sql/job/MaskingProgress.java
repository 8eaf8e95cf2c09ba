/*
 * Runner listener that passes the finish notice on to a given action unless cancel was called
 * first. The flag is volatile, so a cancel made on one thread is seen by the thread running the
 * job.
 */
package t3.utils.sampling.sql.job;

import t3.utils.pipeline.documents.runner.PipelineRunner;

/**
 * Follows a masking preview job: runs the given action when the job has finished, unless the
 * preview was cancelled (a newer preview replaced it) before.
 */
public class MaskingProgress implements PipelineRunner.Listener {

    private final Runnable onFinished;

    private volatile boolean cancelled;

    public MaskingProgress(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /** Drops the result of the job; a job that has not read its rows yet stops. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onFinished() {
        // A cancelled progress drops the action even when the job ran to its end.
        if (!cancelled) {
            onFinished.run();
        }
    }
}
