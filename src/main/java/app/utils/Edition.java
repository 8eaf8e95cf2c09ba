/*
 * Orders the editions by declaration and pairs each with a display name and a numeric id; includes
 * compares editions by that order.
 */
package app.utils;

/**
 * The product editions a licence can grant, from the lowest to the highest. A higher edition
 * includes every feature of the lower ones; the licence model reads the edition of a licence
 * token by its constant name.
 */
public enum Edition {

	/**
	 * Declaration order is the ranking used by includes, so a new edition must be placed by rank.
	 */
	FREE("Free", 1),
	CORE("Core", 2),
	PRO("Pro", 3),
	ENTERPRISE("Enterprise", 4);

	private final String displayName;
	private final int softwareId;

	Edition(String displayName, int softwareId) {
		this.displayName = displayName;
		this.softwareId = softwareId;
	}

	/**
	 * The name shown to the user, e.g. "Pro".
	 */
	public String displayString() {
		return displayName;
	}

	/**
	 * The number that stands for this edition in crash reports and licence fields.
	 */
	public int getSoftwareId() {
		return softwareId;
	}

	/**
	 * True when this edition includes the features of the given one.
	 */
	public boolean includes(Edition other) {
		// compareTo uses ordinal order. PRO.includes(CORE) is true (2 >= 1), CORE.includes(PRO) is
		// false, and null is never included.
		return other != null && compareTo(other) >= 0;
	}

	/**
	 * True for the highest edition, the one that holds every feature.
	 */
	public boolean isUltimate() {
		return this == ENTERPRISE;
	}

	/**
	 * True when a higher edition exists that the user could upgrade to.
	 */
	public boolean isUpgradeable() {
		return !isUltimate();
	}
}
