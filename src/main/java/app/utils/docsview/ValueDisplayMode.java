package app.utils.docsview;

/**
 * The Enum ValueDisplayMode.
 */
public enum ValueDisplayMode {
	/**
	 * Only COMPACT has a non-zero size limit (500); OFF and FULL_VALUES both use 0, so the limit
	 * alone cannot tell them apart.
	 */
	OFF("Off", 0), COMPACT("Compact", 500), FULL_VALUES("Full Values", 0);

	/**
	 * Instantiates a new value display mode.
	 *
	 * @param description the description
	 * @param sizeLimit the size limit
	 */
	private ValueDisplayMode(String description, int sizeLimit) {

		this.description = description;
		this.sizeLimit = sizeLimit;
	}

	/** The description. */
	private final String description;

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {

		return description;
	}

	/**
	 * Gets the size limit.
	 *
	 * @return the size limit
	 */
	public int getSizeLimit() {

		return sizeLimit;
	}

	/** The size limit. */
	private final int sizeLimit;

	/**
	 * Checks if is off.
	 *
	 * @return true, if is off
	 */
	public boolean isOff() {

		// valueOf(name()) returns this same constant, so this is equivalent to this == OFF; the
		// same holds for the two checks below.
		return valueOf(name()) == ValueDisplayMode.OFF;
	}

	/**
	 * Checks if is compact.
	 *
	 * @return true, if is compact
	 */
	public boolean isCompact() {

		return valueOf(name()) == ValueDisplayMode.COMPACT;
	}

	/**
	 * Checks if is full values.
	 *
	 * @return true, if is full values
	 */
	public boolean isFullValues() {

		return valueOf(name()) == ValueDisplayMode.FULL_VALUES;
	}
}
