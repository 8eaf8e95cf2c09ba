/*
 * Maps the five read preference modes to their URI names and to driver ReadPreference objects;
 * parsing is lenient and falls back to PRIMARY.
 */
package app.utils.connman;

import com.mongodb.ReadPreference;
import com.mongodb.TagSet;

/**
 * The read preference a connection uses, with its URI name ({@code readPreference=...}).
 */
public enum ReadPreferenceMode {
	PRIMARY("primary"),
	PRIMARY_PREFERRED("primaryPreferred"),
	SECONDARY("secondary"),
	SECONDARY_PREFERRED("secondaryPreferred"),
	NEAREST("nearest");

	private final String uriName;

	ReadPreferenceMode(String uriName) {
		this.uriName = uriName;
	}

	public String getUriName() {
		return uriName;
	}

	/** Same as {@link #getUriName()}. */
	public String toUriString() {
		return uriName;
	}

	/** The driver read preference, with the tag set when it is not empty (not for PRIMARY). */
	public ReadPreference toReadPreference(TagSet tags) {
		// Tags are added only for a non-primary mode with at least one tag, since a primary read
		// preference takes no tag set; a null or empty set gives the plain mode.
		if (this == PRIMARY || tags == null || !tags.iterator().hasNext()) {
			return ReadPreference.valueOf(uriName);
		}
		return ReadPreference.valueOf(uriName, java.util.List.of(tags));
	}

	/** The mode for a URI name (case-insensitive), or PRIMARY when empty or unknown. */
	public static ReadPreferenceMode fromString(String name) {
		// Either form matches, so "secondarypreferred" and "SECONDARY_PREFERRED" both give
		// SECONDARY_PREFERRED, while null or "bogus" fall through to PRIMARY.
		if (name != null) {
			for (ReadPreferenceMode mode : values()) {
				if (mode.uriName.equalsIgnoreCase(name) || mode.name().equalsIgnoreCase(name)) {
					return mode;
				}
			}
		}
		return PRIMARY;
	}

	@Override
	public String toString() {
		return uriName;
	}
}
