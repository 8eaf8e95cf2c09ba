package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.model.chat.listener.ChatModelListener;
import dev.langchain4j.model.chat.listener.ChatModelRequestContext;
import dev.langchain4j.model.chat.listener.ChatModelResponseContext;

import org.pmw.tinylog.Logger;

/**
 * Listener class for logging chat model requests and responses.
 *
 * <p>This class implements the {@link ChatModelListener} interface and logs the messages,
 * parameters and metadata of each request and response.
 */
class ChatModelLoggingListener implements ChatModelListener {

  /**
   * Stored but not used by either callback.
   */
  final LangChainChatService owner;

  ChatModelLoggingListener(LangChainChatService owner) {
    this.owner = owner;
  }

  @Override
  public void onRequest(ChatModelRequestContext requestContext) {
    Logger.info("--- ChatModelListener intercepts the Request ---");
    // Logs full message contents and parameters at info level, so prompts and replies end up in
    // the log.
    Logger.info("request.messages: " + requestContext.chatRequest().messages().toString());
    Logger.info(
        "request.parameters: " + requestContext.chatRequest().parameters().toString());
  }

  @Override
  public void onResponse(ChatModelResponseContext responseContext) {
    Logger.info("--- ChatModelListener intercepts the Response ---");
    // Assumes the response carries an AI message and metadata; if either is null, toString()
    // throws here.
    Logger.info("Response.aiMessage: " + responseContext.chatResponse().aiMessage().toString());
    Logger.info("Response.metadata: " + responseContext.chatResponse().metadata().toString());
  }
}
