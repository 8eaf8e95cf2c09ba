/*
 * Common view of the provider settings records, sealed so only the three listed records implement
 * it.
 */
package t3.eldanex.gui.chatGPT.model;

import t3.utils.ai.crypto.ConfigChange;

/**
 * What a chat service needs to reach the chosen AI provider: the stored key, the model (for
 * Azure, the deployment), the temperature (null for the provider's default) and the endpoint
 * (Azure's, or a base-URL override; null for the provider's own address).
 */
public sealed interface ProviderConfig permits OpenAiConfig, AzureConfig, AnthropicConfig {

	ConfigChange secret();

	String modelName();

	Double temperature();

	String endpoint();

	/**
	 * True only for AzureConfig; the OpenAI and Anthropic configs give false.
	 */
	default boolean isAzure() {
		return this instanceof AzureConfig;
	}
}
