package t3.eldanex.gui.chatGPT.model;

import t3.utils.ai.crypto.ConfigChange;

/**
 * Azure OpenAI settings: the model name is the deployment, the endpoint the user's resource.
 */
public record AzureConfig(ConfigChange secret, String modelName, Double temperature, String endpoint)
		implements ProviderConfig {
}
