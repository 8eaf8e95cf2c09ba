package app.utils.gui;

import java.util.Optional;

/**
 * Something that holds a text value, which may be absent.
 */
public interface TextSource {

	/** The current value, or empty when there is none. */
	Optional<String> getValue();
}
