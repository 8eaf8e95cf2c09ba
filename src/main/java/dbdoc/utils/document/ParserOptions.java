/*
 * Carries the two settings the Unflattener reads and offers a factory for a fixed pair of values.
 */
package dbdoc.utils.document;

/**
 * The settings that decide how flat field names are turned into nested documents by the
 * {@link Unflattener}.
 */
public interface ParserOptions {

	/**
	 * @return how numeric name parts ("tags.0", "tags.1") are turned into arrays
	 */
	ArrayDetectionMode getArrayDetectionMode();

	/**
	 * @return true when dotted names ("a.b") are split into sub-documents
	 */
	boolean isSeparateKeysOnDots();

	/**
	 * Creates fixed options.
	 *
	 * @param mode the array detection mode
	 * @param separateKeysOnDots whether dotted names are split into sub-documents
	 * @return the options
	 */
	static ParserOptions of(ArrayDetectionMode mode, boolean separateKeysOnDots) {
		// The anonymous implementation captures both arguments, so its answers never change; a
		// null mode is returned as given.
		return new ParserOptions() {
			@Override
			public ArrayDetectionMode getArrayDetectionMode() {
				return mode;
			}

			@Override
			public boolean isSeparateKeysOnDots() {
				return separateKeysOnDots;
			}
		};
	}
}
