package t3.eldanex.gui.chatGPT.integration;

import t3.eldanex.gui.chatGPT.model.AnthropicConfig;
import t3.eldanex.gui.chatGPT.model.AzureConfig;
import t3.eldanex.gui.chatGPT.model.OpenAiConfig;
import t3.eldanex.gui.chatGPT.model.ProviderConfig;
import t3.utils.connman.ai.AzureAiConfig;
import t3.utils.connman.ai.AiProvider;
import t3.utils.ad.store.AiSettings;

public class ChatModelFactory {

  public static ChatService createChatModel(AiSettings settings) {
    // The provider comes from the passed settings, but each client is built from the AiSettings
    // singleton.
    AiProvider model = settings.getAiHelperModel();
    if (AiProvider.OPENAI.equals(model)) {
      return new OpenAiChatService(AiSettings.getInstance());
    }
    if (AiProvider.CLAUDEAI.equals(model)) {
      return new OpenAiChatService(AiSettings.getInstance());
    }

    // Every provider other than OPENAI and CLAUDEAI falls through to this default.
    return new OpenAiChatService(AiSettings.getInstance());
  }

  /**
   * The settings of the chosen provider: its stored key, the model (for Azure the deployment, or
   * the model name when no deployment is set), the temperature preset's value for that provider,
   * and the endpoint (Azure's own; for OpenAI and Anthropic the base URL, the provider's own by
   * default). A missing provider counts as Azure, as in AiHelperUtils.isActiveProviderConfigured.
   */
  public static ProviderConfig toProviderConfig(AiSettings settings) {
    AiProvider provider = settings.getAiHelperModel();
    String modelName = settings.getAiHelperModelName();
    Double temperature = settings.getAiHelperTemperature()
        .getTemperature(provider == null ? AiProvider.AZUREAI : provider);
    if (provider == AiProvider.OPENAI) {
      return new OpenAiConfig(settings.getOpenAiSettings().getKey(), modelName, temperature,
          OpenAiConfig.resolveBaseUrl());
    }
    if (provider == AiProvider.CLAUDEAI) {
      return new AnthropicConfig(settings.getClaudeAiSettings().getKey(), modelName, temperature,
          AnthropicConfig.resolveBaseUrl());
    }
    AzureAiConfig azure = settings.getAzureAiSettings();
    String deployment = azure.getDeployment();
    return new AzureConfig(azure.getPassword(),
        deployment == null || deployment.isBlank() ? modelName : deployment,
        temperature, azure.getEndpoint());
  }
}
