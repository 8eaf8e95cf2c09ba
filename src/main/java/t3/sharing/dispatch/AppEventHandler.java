/*
 * Lets a handler filter events by their type string before handle is called on the dispatcher
 * thread.
 */
package t3.sharing.dispatch;

/**
 * Receives the events of {@link AppEventDispatcher}, on the dispatcher's thread.
 */
@FunctionalInterface
public interface AppEventHandler {

	void handle(AppEvent event);

	/** Whether this handler wants events of the given type; all by default. */
	default boolean accepts(String type) {
		return true;
	}
}
