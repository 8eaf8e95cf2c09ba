/*
 * Enumerates the three AI backends the helper can use. Each constant bundles a default model id, a
 * display name, an optional key into the cached model-list map, and an info bundle. That bundle
 * holds a key-page address, an HTML help text, a privacy notice and a fallback model list. The
 * URL, help, notice and default-model getters delegate to that bundle. ModelLister reads
 * getApiResponseKey to decide where fetched lists are cached, and TemperaturePreset switches over
 * these constants, so a new constant needs a matching case there.
 */
package t3.utils.connman.ai;

import java.util.List;

public enum AiProvider {
    /**
     * OpenAI's default model is also the first entry of its fallback list, and its response key
     * lets fetched lists be cached.
     */
    OPENAI("gpt-4o", "OpenAI", "openai", new AiProviderInfo(
        "https://platform.openai.com/account/api-keys",
        "To use the AI helper it is necessary to provide an OpenAI API key, which requires "
                + "a pre-existing account and can be generated at this URL: <a href=\""
                + "https://platform.openai.com/account/api-keys"
                + "\">https://platform.openai.com/account/api-keys</a>",
        "Please note that the following information will be sent via HTTPS to OpenAI’s services "
                + "on each AI Helper request: collection names, field names, and field types. "
                + "Your documents and field values will remain local and will NOT be sent "
                + "to OpenAI or to any third party.",
        List.of("gpt-4o", "gpt-4o-mini", "gpt-4.1", "gpt-4.1-mini", "gpt-4.1-nano",
                "o3-mini", "o4-mini")
    )),
    
    /**
     * Unlike the others, the first value here is a label rather than a model id. The null response
     * key means ModelLister never caches a list for Azure, and the fallback list is empty.
     */
    AZUREAI("Azure AI", "AzureAI", null, new AiProviderInfo(
        "https://portal.azure.com",
        "Provide an Azure AI API key, which requires a pre-existing account and can be generated "
                + "<a href=\"https://portal.azure.com\">here</a>",
        "Please note that the following information will be sent via HTTPS to Azure AI’s services "
                + "on each AI Helper request: collection names, field names, and field types. "
                + "Your documents and field values will remain local and will NOT be sent "
                + "to Azure AI or to any third party.",
        List.of()
    )),
        
    /**
     * The default model likewise heads the fallback list. All three help texts carry HTML anchor
     * markup, not plain text.
     */
    CLAUDEAI("claude-opus-4-1-20250805", "Anthropic", "anthropic", new AiProviderInfo(
        "https://console.anthropic.com/settings/keys",
        "To use the AI helper it is necessary to provide an Anthropic API key, which requires "
                + "a pre-existing account and can be generated at this URL: <a href=\""
                + "https://console.anthropic.com/settings/keys"
                + "\">https://console.anthropic.com/settings/keys</a>",
        "Please note that the following information will be sent via HTTPS to Anthropic’s services "
                + "on each AI Helper request: collection names, field names, and field types. "
                + "Your documents and field values will remain local and will NOT be sent "
                + "to Anthropic or to any third party.",
        List.of("claude-opus-4-1-20250805", "claude-sonnet-4-5-20250929", 
                "claude-sonnet-4-20250514", "claude-haiku-3-5-20241022", 
                "claude-3-5-sonnet-20241022")
    ));

    /**
     * Default model id; for AZUREAI it holds a display label instead.
     */
    private final String model;
    private final String providerName;        // "OpenAI", "AzureAI", "Anthropic"
    private final String apiResponseKey;      // "openai", null, "anthropic" - key of the cached model list
    /**
     * Source of the key-page address, the help and notice texts, and the fallback models returned
     * by the getters below.
     */
    private final AiProviderInfo providerInfo;

    AiProvider(String model, String providerName, String apiResponseKey, AiProviderInfo providerInfo) {
        this.model = model;
        this.providerName = providerName;
        this.apiResponseKey = apiResponseKey;
        this.providerInfo = providerInfo;
    }

    public String getModel() {
        return model;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getApiUrl() {
        return providerInfo.apiUrl();
    }

    /**
     * Returns text containing an HTML anchor.
     */
    public String getApiDocumentationInfo() {
        return providerInfo.apiDocumentationInfo();
    }

    public String getApiResponseKey() {
        return apiResponseKey;
    }

    public String getNotificationInfo() {
        return providerInfo.notificationInfo();
    }

    /**
     * Fallback model ids from the info bundle; the list is empty for AZUREAI.
     */
    public List<String> getDefaultModels() {
        return providerInfo.defaultModels();
    }

    /**
     * Tells whether this is the Azure provider.
     */
    public boolean isAzure() {
        return this == AZUREAI;
    }

    /**
     * Tells whether this is the OpenAI provider.
     */
    public boolean isOpenAi() {
        return this == OPENAI;
    }
}
