package t3.eldanex.gui.chatGPT.integration;

import t3.eldanex.gui.chatGPT.core.AiChatClient;
import t3.eldanex.gui.chatGPT.core.AppWindow;
import t3.eldanex.gui.chatGPT.core.OpenAiChatClient;
import t3.eldanex.gui.chatGPT.core.PanelHost;
import t3.utils.connman.ai.AiProvider;
import t3.utils.ad.store.AiSettings;

public class ChatModelFactory {

  public static AiChatClient createChatModel(AiSettings settings) {
    // The provider comes from the passed settings, but each client is built from the AiSettings
    // singleton.
    AiProvider model = settings.getAiHelperModel();
    if (model.equals(AiProvider.OPENAI)) {
      return new OpenAiChatClient(AiSettings.getInstance());
    }
    if (model.equals(AiProvider.CLAUDEAI)) {
      return new PanelHost(AiSettings.getInstance());
    }

    // Every provider other than OPENAI and CLAUDEAI falls through to this default.
    return new AppWindow(AiSettings.getInstance());
  }
}
