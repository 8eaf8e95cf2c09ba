package app.utils.docsview;

/**
 * The Interface SerializableViewState.
 */
public interface SerializableViewState {

	/**
	 * To XML string.
	 *
	 * @return the string
	 */
	String toXmlString();

	/**
	 * Checks if is empty.
	 *
	 * @return true, if is empty
	 */
	boolean isEmpty();
}
