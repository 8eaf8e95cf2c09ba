package t3.eldanex.gui.chatGPT.integration;

/**
 * Assistant interface for the chat service.
 * This will be implemented at runtime by LangChain4J.
 */
public interface ChatAssistant {
    /**
     * Sends one user message and returns the model's reply text.
     */
    String chat(String message);
}
