package t3.utils.keys;

/**
 * Matches keyboard keys. May match a keyCode, a fixed key combination, or even another action.
 **/
@FunctionalInterface
public interface KeyMatcher {

	/**
	 * @param keyCode   an SWT key code.
	 * @param stateMask the modifier state.
	 * @return true, if the key matches
	 */
	boolean matches(int keyCode, int stateMask);

}
