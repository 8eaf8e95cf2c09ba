/*
 * Feeds every document from the source into the transform on the calling thread. It records any
 * runtime failure that ends the loop on the transform's job context and always closes the source.
 * It then notifies each registered listener on that same thread.
 */
package t3.utils.pipeline.documents.runner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.data.source.DataSource;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransform;

/**
 * Runs the documents of a source through a transform (which writes its output into its job
 * context) and then tells the listeners. Meant to run on a background thread.
 */
public class PipelineRunner implements Runnable {

	/** Told when a run has finished. */
	public interface Listener {
		void onFinished();
	}

	private final DataSource source;

	private final MaskingTransform transform;

	/**
	 * Copy-on-write, so listeners can be added or removed from other threads during a notification
	 * pass, which sees the list as it was when the pass began.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public PipelineRunner(DataSource source, MaskingTransform transform) {
		this.source = source;
		this.transform = transform;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public void run() {
		try {
			while (source.hasNext()) {
				transform.transform(source.next());
			}
		} catch (RuntimeException e) {
			Logger.warn(e, "Reading {} failed", source.getName());
			// A failure stops the loop, so documents after the failing one are never transformed.
			transform.getContext().setError(e);
		} finally {
			try {
				source.close();
			} catch (RuntimeException e) {
				// A failed close is only logged, so the listeners are still notified.
				Logger.debug(e, "Closing {} failed", source.getName());
			}
			for (Listener listener : listeners) {
				listener.onFinished();
			}
		}
	}
}
