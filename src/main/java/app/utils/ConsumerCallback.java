/*
 * Adapts a pair of raw consumers to Guava's FutureCallback, so a future's outcome can be routed to
 * two lambdas: onSuccess passes on the result and onFailure passes on the Throwable.
 */
package app.utils;

import java.util.function.Consumer;

import com.google.common.util.concurrent.FutureCallback;

/**
 * A future callback that hands the result to one consumer and the failure cause to another.
 */
public class ConsumerCallback implements FutureCallback<Object> {

	private final Consumer successConsumer;
	private final Consumer failureConsumer;

	public ConsumerCallback(Consumer successConsumer, Consumer failureConsumer) {
		this.successConsumer = successConsumer;
		this.failureConsumer = failureConsumer;
	}

	@Override
	public void onSuccess(Object result) {
		successConsumer.accept(result);
	}

	@Override
	public void onFailure(Throwable t) {
		failureConsumer.accept(t);
	}
}
