package t3.eldanex.gui.chatGPT.integration;

import com.google.common.base.Strings;

import t3.eldanex.gui.chatGPT.model.AnthropicConfig;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.eldanex.gui.chatGPT.model.ProviderConfig;
import app.utils.connman.Connection2;

public interface ChatService {
    default void setEnabled(boolean enabled) {
        // no-op for implementations that do not support toggling
    }
    boolean isReady();

    /**
     * Anthropic needs only a key and a model name. Other providers need a key, and Azure also
     * needs an endpoint and a model name.
     */
    default boolean isUsable(ProviderConfig config) {
        boolean hasCredential = config.secret().isPresent();
        boolean hasModel = !Strings.isNullOrEmpty(config.modelName());
        if (config instanceof AnthropicConfig) {
            return hasCredential && hasModel;
        }
        return hasCredential && (!config.isAzure() || (!Strings.isNullOrEmpty(config.endpoint()) && hasModel));
    }

    void initModel();
    String sendMessage(PromptRequest request);
    default void applyConnection(Connection2 conn, String databaseName) { /* no-op by default */ }
    default void refreshTools() { /* no-op by default */ }

    /** Same as {@link #sendMessage(PromptRequest)}. */
    default String ask(PromptRequest request) { return sendMessage(request); }
    /** Same as {@link #applyConnection(Connection2, String)}. */
    default void bind(Connection2 conn, String databaseName) { applyConnection(conn, databaseName); }
    /** Same as {@link #initModel()}: rebuilds the client from the current settings. */
    default void refresh() { initModel(); }
    /** Called when no collection is selected any more; services holding no connection do nothing. */
    default void disconnect() { /* no-op by default */ }
}
