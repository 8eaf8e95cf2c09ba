package app.utils;

/**
 * One entry of the shell's environment overview: a key, its value and what it means.
 */
public class OverviewContent {

	private final String key;
	private final String value;
	private final String description;

	public OverviewContent(String key, String value, String description) {
		this.key = key;
		this.value = value;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
