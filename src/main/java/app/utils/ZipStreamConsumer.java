package app.utils;

import java.io.IOException;

/**
 * Reads or writes the content of one zip entry through the zip stream positioned at that entry.
 *
 * @param <T> the stream type, a {@link java.util.zip.ZipInputStream} or a
 *            {@link java.util.zip.ZipOutputStream}
 */
@FunctionalInterface
public interface ZipStreamConsumer<T> {

	/**
	 * Uses the stream; it must not be closed here, the caller owns it.
	 */
	void accept(T stream) throws IOException;

}
