package t3.utils.ad.store;

import com.google.gson.JsonObject;

/**
 * Where settings sections are kept: each section is one JSON object under its name.
 */
public interface SettingsBackend {

	/**
	 * The section's object, or an empty object when there is none; changing it changes nothing
	 * stored until it is put back.
	 */
	JsonObject getSection(String section);

	/** Replaces the section with the given object. */
	void putSection(String section, JsonObject data);

}
