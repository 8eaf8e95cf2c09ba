package t3.eldanex.gui.chatGPT.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AiProviderStandIn;
import t3.eldanex.gui.chatGPT.model.OpenAiConfig;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.utils.ad.store.AiSettings;
import t3.utils.ad.store.InMemoryJsonSettingsBackend;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.connman.ai.ModelLister;

/** AI helper against the OpenAI-compatible stand-in: the chat service as the program builds it, model listing, and the missing/refused key. */
class AiHelperTest {

	@TempDir
	static Path home;
	private static String previousHome;
	private static AiProviderStandIn provider;

	@BeforeAll
	static void start() throws Exception {
		// The previous home is put back in stop() only if one was set.
		previousHome = System.getProperty("mongoclient.home");
		System.setProperty("mongoclient.home", home.toString());
		provider = AiProviderStandIn.start(0);
		System.setProperty(OpenAiConfig.BASE_URL_PROPERTY, provider.getBaseUrl());
		AiSettings.initialize(new InMemoryJsonSettingsBackend());
		AiSettings.getInstance().setAiHelperModel(AiProvider.OPENAI);
		AiSettings.getInstance().setAiHelperModelName(AiProviderStandIn.MODEL_ID);
	}

	@AfterAll
	static void stop() {
		provider.stop();
		System.clearProperty(OpenAiConfig.BASE_URL_PROPERTY);
		if (previousHome != null) {
			System.setProperty("mongoclient.home", previousHome);
		}
	}

	private static void setKey(String key) {
		AiProviderSettings openAi = new AiProviderSettings();
		openAi.setPassword(key);
		AiSettings.getInstance().setOpenAiSettings(openAi);
	}

	@Test
	void chatAnswersTheQuestionAndNothingIsSentWithoutKey() {
		PromptRequest request = new PromptRequest().withPrompt("Collection: orders").withQuestion("status = \"A\"");

		// With an empty key the service reports not ready, sendMessage returns null, and the
		// request count stays unchanged.
		setKey("");
		ChatService noKey = ChatModelFactory.createChatModel(AiSettings.getInstance());
		assertFalse(noKey.isReady());
		noKey.initModel();
		int before = provider.getRequestCount();
		assertNull(noKey.sendMessage(request));
		assertEquals(before, provider.getRequestCount());

		setKey("sk-test");
		// A new service is built after the key changes, so the factory reads the new settings.
		ChatService chat = ChatModelFactory.createChatModel(AiSettings.getInstance());
		assertTrue(chat.isReady());
		chat.initModel();
		assertEquals("db.orders.find({\"status\":\"A\"})", chat.sendMessage(request));
	}

	@Test
	void modelsAreListedAndCachedAndARefusedKeyKeepsTheCache() throws Exception {
		ModelLister lister = new ModelLister(AiSettings.getInstance());
		assertEquals(List.of(AiProviderStandIn.MODEL_ID), lister.listModels(AiProvider.OPENAI, "sk-test"));
		// Models are cached under the provider's response key.
		String cacheKey = AiProvider.OPENAI.getApiResponseKey();
		assertEquals(List.of(AiProviderStandIn.MODEL_ID), AiSettings.getInstance().getCachedModels().get(cacheKey));

		RuntimeException refused = assertThrows(RuntimeException.class, () -> lister.listModels(AiProvider.OPENAI, ""));
		assertEquals("OpenAI API returned status 401", refused.getMessage());
		// The refused call leaves the earlier cached list in place.
		assertEquals(List.of(AiProviderStandIn.MODEL_ID), AiSettings.getInstance().getCachedModels().get(cacheKey));
	}
}
