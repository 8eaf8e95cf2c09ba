package t3.utils.tasks;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Rate limiter that hands each acquired handle and its action to a dispatcher. */
class CallbackRateLimiter extends RateLimiter {

  final BiConsumer dispatcher;

  CallbackRateLimiter(int limit, BiConsumer dispatcher) {
    super(limit);
    this.dispatcher = dispatcher;
  }

  /**
   * Replaces the direct call, so the dispatcher decides which thread runs each action.
   */
  @Override
  protected void dispatch(LegacyHandle handle, Consumer action) {
    dispatcher.accept(handle, action);
  }
}
