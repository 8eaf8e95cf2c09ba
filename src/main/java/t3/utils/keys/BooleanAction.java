package t3.utils.keys;

/**
 * Represents an action that reports a boolean success as its result.
 */
@FunctionalInterface
public interface BooleanAction {

	/**
	 * Returning false tells the dispatcher the key was not handled, so the event is not consumed.
	 */
	boolean run();

}
