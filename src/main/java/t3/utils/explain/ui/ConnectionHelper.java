/*
 * Runs a query's explain on a named worker thread and passes the plan or the failure to the
 * caller's executor. The worker checks the handle only after the explain returns; a cancel seen at
 * that point means the callback is never scheduled.
 */
package t3.utils.explain.ui;

import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import com.mongodb.ExplainVerbosity;

import app.utils.NamedThread;
import app.utils.docsview.CopyHandler;
import t3.utils.explain.ExecutionPlan;
import t3.utils.query.model.ParsedQuery;

/**
 * Runs the explain of a query in the background; a cancelled run reports nothing.
 */
public class ConnectionHelper {

	/**
	 * Starts the explain.
	 *
	 * @param deliver runs the callback (such as on the UI thread)
	 * @param callback gets the plan, or the failure
	 * @return the handle to cancel the run with
	 */
	public CopyHandler explain(ParsedQuery query, ExplainVerbosity verbosity, Executor deliver,
			BiConsumer<ExecutionPlan, Throwable> callback) {
		// Each call gets its own handle, so runs are cancelled independently.
		CopyHandler handle = new CopyHandler();
		new NamedThread(() -> {
			ExecutionPlan plan = null;
			Throwable error = null;
			try {
				plan = query.explain(verbosity);
			} catch (RuntimeException e) {
				error = e;
			}
			// Effectively final copies, because the lambda below cannot capture the reassigned
			// plan and error.
			ExecutionPlan result = plan;
			Throwable failure = error;
			if (!handle.isCancelled()) {
				deliver.execute(() -> callback.accept(result, failure));
			}
		}, "Explain").start();
		return handle;
	}

	public void cancel(CopyHandler handle) {
		handle.cancel();
	}
}
