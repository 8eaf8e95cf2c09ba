package t3.utils.gui;

/**
 * Content of a tab that decides how it closes: {@link #isClosable()} false means the tab item
 * leaves closing to {@link #close(boolean)}.
 */
public interface ClosableContent {

	/**
	 * Closes the content.
	 *
	 * @param queryUser whether the user may be asked first (e.g. about unsaved changes)
	 * @return true when it closed
	 */
	boolean close(boolean queryUser);

	/** Whether the tab item may close the content itself. */
	boolean isClosable();
}
