/*
 * Calls OpenAI, Azure OpenAI or Anthropic through each vendor's own SDK client instead of through
 * LangChain4J. The provider config chooses which client initModel builds and which call
 * sendMessage makes. Both clients use the app's certificates and, when set, the system proxy from
 * ProxyOptionsProvider. If no API key is set, the client is not built; the chat methods check the
 * key again and return null when it is empty. A reply is returned as plain text from the first
 * choice or first content block.
 */
package t3.eldanex.gui.chatGPT.integration;

import com.anthropic.client.AnthropicClient;
import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.models.messages.Message;
import com.anthropic.models.messages.MessageCreateParams;
import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.core.credential.AzureKeyCredential;
import com.azure.core.credential.KeyCredential;
import com.azure.core.http.HttpClient;
import com.azure.core.http.ProxyOptions;
import com.azure.core.http.netty.NettyAsyncHttpClientBuilder;
import com.azure.core.util.Configuration;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.resolver.DefaultAddressResolverGroup;

import java.io.ByteArrayInputStream;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import t3.common.net.proxy.ProxyOptionsProvider;
import t3.eldanex.gui.chatGPT.SslHelper;
import t3.eldanex.gui.chatGPT.model.AnthropicConfig;
import t3.eldanex.gui.chatGPT.model.OpenAiConfig;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.eldanex.gui.chatGPT.model.ProviderConfig;
import app.eldanex.gui.AppWindow;
import t3.utils.ad.store.AiSettings;
import t3.utils.build.BuildMode;

public class OpenAiChatService implements ChatService  {

    private final ProviderConfig config;
    private OpenAIClient openAiClient;
    private AnthropicClient anthropicClient;

    public OpenAiChatService(AiSettings aiSettings) {
        this.config = ChatModelFactory.toProviderConfig(aiSettings);
    }

    @Override
    public boolean isReady() { return isUsable(config); }

    @Override
    public void initModel() {
        // Test builds create no client at all.
        if (BuildMode.isTestBuild()) return;
        var proxyOptionsProvider = new ProxyOptionsProvider();
        // This can be null when no proxy is set, and the client builders handle that case.
        ProxyOptions proxyOptions = proxyOptionsProvider.getProxyOptions();

        if (config instanceof AnthropicConfig) {
            buildAnthropicClient(proxyOptions); // may be no-op if no key present
        } else {
            buildOpenAiClient(proxyOptions);
        }
    }

    @Override
    public String sendMessage(PromptRequest request) {
        if (config instanceof AnthropicConfig)
            return chatAnthropic(request);
        else
            return chatOpenAi(request);
    }

    private void buildOpenAiClient(ProxyOptions proxyOptions) {
        config.secret().useChars(chars -> {
            // With a null or empty key, no client is built and openAiClient keeps its previous
            // value.
            if (chars != null && chars.length != 0) {
                String apiKey = new String(chars);
                if (!apiKey.isEmpty()) {
                    // Use Azure KeyCredential when the config is for Azure
                    OpenAIClientBuilder builder = new OpenAIClientBuilder()
                            .credential(config.isAzure()
                                    ? new AzureKeyCredential(apiKey)
                                    : new KeyCredential(apiKey));
                    applyHttpClient(builder, proxyOptions);
                    // For Azure with no endpoint set, the builder keeps its default endpoint.
                    if (config.isAzure() && config.endpoint() != null) {
                        builder.endpoint(config.endpoint());
                    } else if (!config.isAzure()) {
                        // The OpenAI client has a fixed address; a base-URL setting redirects it.
                        var baseUrlPolicy = BaseUrlPolicy.forBaseUrl(OpenAiConfig.DEFAULT_BASE_URL, config.endpoint());
                        // forBaseUrl can return null, and then no policy is added and the default
                        // address stays.
                        if (baseUrlPolicy != null) {
                            builder.addPolicy(baseUrlPolicy);
                        }
                    }
                    openAiClient = builder.buildClient();
                }
            }
        });
    }

    private void applyHttpClient(OpenAIClientBuilder builder, ProxyOptions proxyOptions) {
        HttpClient httpClient = createNettyHttpClient(proxyOptions);
        builder.httpClient(httpClient);
    }

    public String chatOpenAi(PromptRequest request) {
        final String[] apiKeyHolder = new String[]{null};
        config.secret().useChars(chars -> apiKeyHolder[0] = new String(chars));
        // The key is checked again on every call, so a key cleared after initModel makes this
        // return null.
        if (apiKeyHolder[0].isEmpty()) return null;

        // Model settings (including temperature) come from the provider config
        ChatCompletionsOptions options = new ChatCompletionsOptions(request.azureMessages());
        // Temperature is sent only when set, so the service's default applies otherwise.
        if (config.temperature() != null) {
            options.setTemperature(config.temperature());
        }
        // The model name from the config is sent with each request.
        ChatCompletions chatCompletions = openAiClient.getChatCompletions(config.modelName(), options);
        if (chatCompletions == null || chatCompletions.getChoices().isEmpty()) return null;
        // Only the first choice's content is returned; a null result or an empty choice list gives
        // null.
        return chatCompletions.getChoices().get(0).getMessage().getContent();
    }

    /**
     * Creates an HttpClient using system certificates + proxy
     */
    private HttpClient createNettyHttpClient(ProxyOptions proxyOptions) {
        try {
            // Build PEM from the trusted certs and create an SslContext from it
            String pem = SslHelper.toPem(AppWindow.trustStore.getCertificates());
            // The server certificate is checked against the certificates in the app's trust store,
            // written out as PEM for Netty.
            SslContext sslContext = SslContextBuilder.forClient()
                    .trustManager(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)))
                    .build();

            // Create Netty HTTP client
            reactor.netty.http.client.HttpClient nettyClient = reactor.netty.http.client.HttpClient.create()
                    .resolver(DefaultAddressResolverGroup.INSTANCE)
                    .secure(sslContextSpec -> sslContextSpec.sslContext(sslContext));

            NettyAsyncHttpClientBuilder azureClientBuilder = new NettyAsyncHttpClientBuilder(nettyClient);
            if (null != proxyOptions) {
                azureClientBuilder.proxy(proxyOptions);
            } else {
                // With no proxy, Configuration.NONE stops the builder from taking proxy settings
                // from the environment.
                azureClientBuilder.configuration(Configuration.NONE);
            }
            return azureClientBuilder.build();
        } catch (Exception e) {
            Logger.error(e, "Failed to build HttpClient for OpenAI with system certs");
            // Setup failures are logged and thrown again, so initModel fails instead of leaving a
            // client without TLS.
            throw new RuntimeException("SSL configuration failed", e);
        }
    }

    private void buildAnthropicClient(ProxyOptions proxyOptions) {
        config.secret().useChars(chars -> {
            if (chars != null && chars.length != 0) {
                String apiKey = new String(chars);
                if (!apiKey.isEmpty()) {
                    // An Anthropic client is built only for a non-empty key, like the OpenAI one.
                    SSLContext sslContext = null;
                    TrustManagerFactory tmf;
                    try {
                        tmf = SslHelper.createTrustManagerFactory();
                        sslContext = SslHelper.createSslContext(tmf);
                    } catch (Exception e) {
                        // A trust setup error is thrown out of the lambda and up through
                        // initModel.
                        throw new RuntimeException(e);
                    }
                    anthropicClient = AnthropicOkHttpClient.builder()
                            .sslSocketFactory(sslContext.getSocketFactory())
                            .proxy(null != proxyOptions ? Optional.of(new Proxy(proxyOptions.getType().toProxyType(), proxyOptions.getAddress()
                            )) : Optional.empty())
                            .baseUrl(config.endpoint())
                            .trustManager((X509TrustManager)tmf.getTrustManagers()[0])
                            .apiKey(apiKey)
                            .build();
                }
            }
        });
    }


    public String chatAnthropic(PromptRequest request) {
        final String[] apiKeyHolder = new String[]{null};
        config.secret().useChars(chars -> apiKeyHolder[0] = new String(chars));
        // A missing or empty key returns null before any request is made.
        if (apiKeyHolder[0] == null || apiKeyHolder[0].isEmpty()) return null;
        var paramsBuilder = MessageCreateParams.builder()
                .model(config.modelName())
                .maxTokens(4000L)
                .messages(request.anthropicMessages());
        if (config.temperature() != null) {
            paramsBuilder.temperature(config.temperature());
        }
        MessageCreateParams params = paramsBuilder.build();
        // The call blocks until the full message arrives.
        Message response = anthropicClient.messages().create(params);

        return extractText(response);
    }

    public static String extractText(Message response) {
        if (response == null) return null;
        var content = response.content();
        // A null response or a response with no content blocks gives null.
        if (content.isEmpty()) {
            return null;
        }
        var block = content.get(0);
        // Only the first block is read, as text; any later blocks are ignored.
        return null != block ? block.asText().text() : null;
    }

    /**
     * Both getters return null until initModel has built the matching client.
     */
    public OpenAIClient getOpenAiClient() { return openAiClient; }
    public AnthropicClient getAnthropicClient() { return anthropicClient; }
}
