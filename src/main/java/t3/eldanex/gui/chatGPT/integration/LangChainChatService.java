/*
 * Builds a LangChain4J assistant for one conversation and sends prompts through it. The provider
 * config chooses an OpenAI, Azure OpenAI or Anthropic model, and each model gets an OkHttp client
 * with the app's trust store and proxy. applyConnection records the database, connection string
 * and proxy, and clears the tool provider. refreshTools then builds MCP tools from those values,
 * and initModel builds the assistant. sendMessage passes the current tools to the shared
 * DelegatingToolProvider and sets the system prompt before it chats. Memory is kept in
 * ChatMemoryRegistry under memoryId, so calling initModel again keeps the history.
 */
package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.mcp.McpToolProvider;
import dev.langchain4j.mcp.client.McpClient;
import dev.langchain4j.memory.ChatMemory;
import dev.langchain4j.memory.chat.MessageWindowChatMemory;
import dev.langchain4j.model.anthropic.AnthropicChatModel;
import dev.langchain4j.model.azure.AzureOpenAiChatModel;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.chat.listener.ChatModelListener;
import dev.langchain4j.model.openai.OpenAiChatModel;
import dev.langchain4j.service.AiServices;
import dev.langchain4j.service.tool.ToolProvider;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.common.net.proxy.ProxyOptionsProvider;
import t3.eldanex.gui.chatGPT.SslHelper;
import t3.eldanex.gui.chatGPT.model.AzureConfig;
import t3.eldanex.gui.chatGPT.model.OpenAiConfig;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.eldanex.gui.chatGPT.model.ProviderConfig;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.utils.ad.store.AiSettings;
import t3.utils.proxy.ProxyProtocol;
import app.utils.connman.ConnectionException;
import app.utils.connman.SshTunnel;
import t3.utils.ssh.SharedSshTunnel;

public class LangChainChatService implements ChatService {
    /**
     * The memory holds at most this many recent messages, and older ones drop out of the window.
     */
    private static final int MAX_MEMORY_MESSAGES = 10; // local memory window

    private final ProviderConfig config;
    /**
     * This single instance is given to the assistant when it is built; sendMessage swaps its
     * delegate, so tool changes don't require building the assistant again.
     */
    private final DelegatingToolProvider toolProvider;
    /**
     * Cached MCP tools for the current connection. getToolProvider fills it, and applyConnection
     * resets it to null.
     */
    private ToolProvider mcpToolProvider;
    /**
     * While this is true, applyConnection sets up no tunnel or proxy, and getToolProvider attaches
     * no MCP tools.
     */
    private boolean enabled = true;

    private String databaseName;
    private ChatAssistant assistant;
    /**
     * Rewritten on every sendMessage. The assistant's systemMessageProvider reads it on each call.
     */
    private String systemMessage;

    private String mcpUrl;        // MCP server URL
    private String proxyUrl;      // Active proxy URL (HTTP/SOCKS) if any
    private SharedSshTunnel sshSession;
    /**
     * Passed to open and release of the shared SSH tunnel.
     */
    private final Object sshLock = new Object();
    private final String memoryId; // persistent memory id per conversation

    public LangChainChatService(AiSettings aiSettings) {
        this(aiSettings, null);
    }

    public LangChainChatService(AiSettings aiSettings, String memoryId) {
        this.config = ChatModelFactory.toProviderConfig(aiSettings);
        this.toolProvider = new DelegatingToolProvider();
        // With no caller id, a random UUID is used, so the memory is always registered under a
        // non-blank key.
        this.memoryId = StringUtils.isBlank(memoryId) ? UUID.randomUUID().toString() : memoryId;
    }

    // Package-visible getters
    String getMcpUrl() { return mcpUrl; }
    String getDatabaseName() { return databaseName; }
    @Override
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    @Override
    public boolean isReady() { return isUsable(config); }
    String getProxyUrl() { return proxyUrl; }

    private String buildProxyUrl(ProxyProtocol protocol, String host, int port) {
        if (protocol == null || StringUtils.isBlank(host) || port <= 0) return null;
        String scheme = switch (protocol) {
            case HTTP -> "http";
            case SOCKS -> "socks5";
            default -> null;
        };
        return (scheme == null) ? null : String.format("%s://%s:%d", scheme, host, port);
    }

    @Override
    public void applyConnection(Connection2 conn, String databaseName) {
        // Cleared so the next refreshTools builds tools for the new connection string instead of
        // returning the old cached provider.
        mcpToolProvider = null;
        this.databaseName = databaseName;
        this.mcpUrl = AiHelperUtils.buildConnectionString(conn);
        this.proxyUrl = null;

        // When enabled, skip SSH/proxy setup entirely
        if (this.enabled) {
            return;
        }

        ConnectionInfo ci = conn.info();
        if (ci.usesSsh()) {
            // Close previous tunnel (if any)
            if (sshSession != null) {
                // The previous tunnel is released before a new one is opened for this connection.
                sshSession.release(sshLock);
            }
            try {
                sshSession = SharedSshTunnel.create(ci);
                SshTunnel tunnel = sshSession.open(sshLock);
                String listenerHost = "localhost";
                int localPort = tunnel.localPort();
                // The MCP server reaches the database through the tunnel's local port, exposed as
                // a SOCKS proxy on localhost.
                this.proxyUrl = buildProxyUrl(ProxyProtocol.SOCKS, listenerHost, localPort);
            } catch (ConnectionException e) {
                // Clearing the URL stops getToolProvider from building tools for a connection
                // whose tunnel failed to open.
                mcpUrl = "";
                proxyUrl = null;
                throw new RuntimeException(e);
            }
        } else {
            this.proxyUrl = buildProxyUrl(ci.protocol(), ci.host(), ci.port());
        }
    }

    @Override
    public void refreshTools() {
        // The result is ignored. The call only fills the mcpToolProvider cache, which sendMessage
        // later hands to the delegating provider.
        getToolProvider();
    }

    @Override
    public void initModel() {
        ChatModel chatModel;
        try {
            // If the key is missing or the client setup fails, the error is logged and the method
            // returns. Any assistant that was built earlier stays in place.
            chatModel = buildChatModel(createListener());
        } catch (Exception e) {
            Logger.error(e, "Failed to build a chat model");
            return;
        }
        // Create or reuse a chat memory instance for this conversation.
        ChatMemory memory = ChatMemoryRegistry.getOrCreate(memoryId,
                () -> MessageWindowChatMemory.withMaxMessages(MAX_MEMORY_MESSAGES));
        // Wrap the shared memory instance
        ChatMemory filtered = new SystemMessageFilterMemory(memory);
        // The system message is read from the current field on each invocation
        this.assistant = AiServices.builder(ChatAssistant.class)
                .chatModel(chatModel)
                .systemMessageProvider(memId -> this.systemMessage)
                .toolProvider(toolProvider)
                .chatMemory(filtered) // per-conversation memory
                .build();
    }

    @Override
    public String sendMessage(PromptRequest request) {
        if (assistant == null) {
            // This string is returned when initModel never succeeded, for example because no API
            // key was set.
            return "Failed to get the AI Bot instance.";
        }
        // Tools come from whatever getToolProvider cached last. If refreshTools was not called
        // after applyConnection, the delegate is null and no tools are offered.
        toolProvider.setDelegate(mcpToolProvider);
        if (request.system() != null) {
            this.systemMessage = request.system().text();
        } else {
            // Only override if caller didn't supply a system prompt
            this.systemMessage = "You are an expert-level MongoDB agent. Your purpose is to help users with MongoDB-related questions by using the tools to query databases and provide accurate information. "
                    + "***CRITICAL INSTRUCTION: You MUST review the entire conversation history to correctly interpret follow-up questions or ambiguous requests. Always leverage the context to maintain conversational coherence.***"
                    + "**FINAL REQUIRED SUMMARY:** After providing the main answer, you **MUST** conclude your response with a separate, clear summary of the tools used. This summary must explicitly state the name of the tool(s) and the exact parameters applied to each tool call.\n\n\n"
                    + "**CHART VISUALIZATION:** When the user explicitly asks to analyze a collection schema, generate a report, or visualize data, use the analyze_schema tool, then include chart visualizations using fenced code blocks with language \"chart\". "
                    + "Each chart block must contain a single-line JSON object: {\"type\":\"pie|bar|horizontalBar|stackedBar\",\"title\":\"Chart Title\",\"data\":[{\"label\":\"Label\",\"value\":0.85},...]} "
                    + "Choose the most appropriate chart type: pie for type distributions, bar for field presence/frequency, horizontalBar for top values or many categories, stackedBar for comparing proportions across groups. "
                    + "Include at most 4 charts per response. Always include a text explanation alongside charts.";
        }
        // The field is reset above on every call, so the database name is added once per message,
        // not stacked. For database "sales", the prompt ends with "\n Database name:'sales'\n".
        systemMessage += "\n Database name:'" + databaseName + "'\n";
        return assistant.chat(request.userText());
    }

    protected ProxyOptionsProvider createProxyOptions() {
        return new ProxyOptionsProvider();
    }

    protected TimeoutHttpClientBuilder createHttpClientBuilder() {
        final TrustManagerFactory tmf;
        final SSLContext sslContext;
        try {
            tmf = SslHelper.createTrustManagerFactory();
            sslContext = SslHelper.createSslContext(tmf);
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize SSL", e);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The first trust manager from the app's factory is used to check server certificates.
        builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]);

        ProxyOptionsProvider provider = createProxyOptions();
        var maybeProxyOptions = provider.getProxyOptions();
        // A proxy is set only when the provider returns options with an address. Proxy credentials
        // are added when SslHelper builds an authenticator from them.
        if (maybeProxyOptions != null && maybeProxyOptions.getAddress() != null) {
            var address = maybeProxyOptions.getAddress();
            Proxy.Type proxyType = maybeProxyOptions.getType().toProxyType();
            var proxy = new Proxy(proxyType, new InetSocketAddress(address.getHostName(), address.getPort()));
            builder.proxy(proxy);
            SslHelper.proxyAuthenticator(maybeProxyOptions).ifPresent(builder::proxyAuthenticator);
        }
        return new TimeoutHttpClientBuilder(builder);
    }

    protected ToolProvider getToolProvider() {
        // When enabled, do not attach any MCP tools
        if (this.enabled) return null;
        if (mcpToolProvider != null) return mcpToolProvider;
        if (StringUtils.isNotBlank(mcpUrl)) {
            // The MCP client connects with the database connection string and the proxy or
            // SSH-tunnel URL worked out in applyConnection.
            McpClient mcpClient = McpClientRegistry.create(new McpServerConfig(mcpUrl, false, proxyUrl));
            mcpToolProvider = McpToolProvider.builder()
                    .mcpClients(List.of(mcpClient))
                    .build();
        }
        return mcpToolProvider;
    }

    private String getApiKey() {
        final String[] out = new String[]{null};
        // The key is copied out through an array because a lambda can't assign a local variable.
        config.secret().useChars(chars -> out[0] = new String(chars));
        if (out[0] != null && !out[0].isEmpty()) {
            return out[0];
        }
        // initModel catches this and logs it, so a missing key leaves the service without an
        // assistant.
        throw new IllegalStateException("API key is not set. OpenAI model is unavailable.");
    }

    private ChatModel buildChatModel(ChatModelListener listener) {
        String apiKey = getApiKey();
        String settingsValue = config.modelName();
        Optional<Double> temperature = Optional.ofNullable(config.temperature());
        List<ChatModelListener> chatModelListeners = List.of(listener);
        TimeoutHttpClientBuilder httpBuilderSupp = createHttpClientBuilder();

        if (config instanceof OpenAiConfig) {
            OpenAiChatModel.OpenAiChatModelBuilder modelBuilder = OpenAiChatModel.builder()
                    .baseUrl(config.endpoint())
                    .apiKey(apiKey)
                    .modelName(settingsValue)
                    .listeners(chatModelListeners)
                    .httpClientBuilder(httpBuilderSupp);
            temperature.ifPresent(modelBuilder::temperature);
            return modelBuilder.build();
        } else if (config instanceof AzureConfig) {
            // The built client is used as an OkHttpClientAdapter, and its OkHttpClient is reused
            // by the Azure SDK, so Azure gets the same TLS and proxy as the other providers.
            OkHttpClientAdapter httpClient = (OkHttpClientAdapter) httpBuilderSupp.build();
            AzureOpenAiChatModel.Builder azureModelBuilder = AzureOpenAiChatModel.builder()
                    .endpoint(config.endpoint())
                    .apiKey(apiKey)
                    .deploymentName(settingsValue)
                    .listeners(chatModelListeners)
                    .httpClientProvider(new AzureHttpClientProvider(httpClient));
            temperature.ifPresent(azureModelBuilder::temperature);
            return azureModelBuilder.build();
        } else {
            // The endpoint is the Anthropic client's base URL, without the API version.
            AnthropicChatModel.AnthropicChatModelBuilder anthropicModelBuilder = AnthropicChatModel.builder()
                    .baseUrl(config.endpoint() + "/v1")
                    .apiKey(apiKey)
                    .modelName(settingsValue)
                    .httpClientBuilder(httpBuilderSupp)
                    .listeners(chatModelListeners);
            // The temperature is set only when the config has one; otherwise the model's default
            // applies.
            temperature.ifPresent(anthropicModelBuilder::temperature);
            return anthropicModelBuilder.build();
        }
    }

    private ChatModelListener createListener() {
        return new ChatModelLoggingListener(this);
    }
}
