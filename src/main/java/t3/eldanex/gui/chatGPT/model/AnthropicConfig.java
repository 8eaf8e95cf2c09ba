/*
 * Record holding the Anthropic secret, model name, temperature and endpoint. resolveBaseUrl takes
 * the base URL from a system property or falls back to the default.
 */
package t3.eldanex.gui.chatGPT.model;

import t3.utils.ai.crypto.ConfigChange;

/**
 * Anthropic settings. The endpoint is the provider's base URL: {@value #DEFAULT_BASE_URL} unless the
 * system property {@value #BASE_URL_PROPERTY} names another (e.g. a local stand-in).
 */
public record AnthropicConfig(ConfigChange secret, String modelName, Double temperature, String endpoint)
		implements ProviderConfig {

	/** System property that points Anthropic requests at another base URL (e.g. a local stand-in). */
	public static final String BASE_URL_PROPERTY = "ai.anthropic.baseUrl";

	/** The provider's own base URL. */
	public static final String DEFAULT_BASE_URL = "https://api.anthropic.com";

	/** The base URL from {@value #BASE_URL_PROPERTY}, else {@value #DEFAULT_BASE_URL}. */
	public static String resolveBaseUrl() {
		String value = System.getProperty(BASE_URL_PROPERTY);
		// A missing or blank property gives the default, and a set value is trimmed of surrounding
		// spaces.
		return value == null || value.isBlank() ? DEFAULT_BASE_URL : value.trim();
	}
}
