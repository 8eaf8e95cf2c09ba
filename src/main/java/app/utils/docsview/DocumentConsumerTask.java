package app.utils.docsview;

import app.utils.ProgressListener;
import t3.utils.operations.tasks.ErrorAwareRunnable;

/**
 * The Class DocumentConsumerTask.
 */
class DocumentConsumerTask extends ErrorAwareRunnable {

	/** The owner. */
	final ConnectionHelper owner;

	/** The consumer. */
	final ProgressListener consumer;

	/** The handler. */
	final CopyHandler handler;

	/** The values. */
	final long[] values;

	/**
	 * Instantiates a new document consumer task.
	 *
	 * @param factory the factory
	 * @param consumer the consumer
	 * @param handler the handler
	 * @param values the values
	 */
	DocumentConsumerTask(ConnectionHelper factory, ProgressListener consumer, CopyHandler handler, long[] values) {
		super();
		this.owner = factory;
		this.consumer = consumer;
		this.handler = handler;
		// The array itself is kept, so a value written to values[0] after construction is the one
		// passed when run executes.
		this.values = values;
	}

	/** {@inheritDoc} */
	@Override public void run() {

		// The consumer is called whether or not an error was recorded, and receives the error
		// state.
		consumer.accept(handler, values[0], getError());
	}
}
