package t3.utils.gui;

/**
 * Something that supplies a file system path typed or picked by the user.
 */
public interface PathSource {

	/** The path as entered, trimmed; "" when empty. */
	String getPath();
}
