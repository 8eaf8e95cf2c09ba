/*
 * Lets a lambda or method reference act as a PipelineRunner listener. The action runs on the
 * thread that ran the pipeline.
 */
package t3.utils.pipeline.documents.runner;

/**
 * A {@link PipelineRunner.Listener} that runs an action once the run has finished (successfully
 * or not).
 */
public class ListenerAdapter implements PipelineRunner.Listener {

	private final Runnable onFinished;

	public ListenerAdapter(Runnable onFinished) {
		this.onFinished = onFinished;
	}

	@Override
	public void onFinished() {
		onFinished.run();
	}
}
