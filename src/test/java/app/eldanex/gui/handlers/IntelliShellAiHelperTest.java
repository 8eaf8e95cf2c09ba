/*
 * Runs one IntelliShell tab against a local AiProviderStandIn and an in-process MongoServer. The
 * OpenAI base URL property and AiSettings are pointed at the provider first, and a fresh
 * ConnectionRegistry is registered globally and connected. Then a real AppWindow holding the tab
 * is built. The test toggles the helper and finds it with a recursive widget search. It feeds a
 * chat answer through AiHelperUtils.formatGeneratedQuery into the editor and reads the helper's
 * open flag back from saveState. tearDown restores every global it changed.
 */
package app.eldanex.gui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.AiProviderStandIn;
import standin.MongoStandIn;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.eldanex.gui.chatGPT.aihelper.AiHelpComposite;
import t3.eldanex.gui.chatGPT.integration.ChatModelFactory;
import t3.eldanex.gui.chatGPT.integration.ChatService;
import t3.eldanex.gui.chatGPT.model.OpenAiConfig;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.utils.ad.store.AiSettings;
import t3.utils.ad.store.InMemoryJsonSettingsBackend;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The AI helper of an IntelliShell tab: shown beside the editor, its generated script (from the AI
 * provider stand-in) goes into the editor, and the open helper is saved with the tab.
 */
class IntelliShellAiHelperTest {

	/**
	 * JUnit gives each test a new directory; the registry's file is created inside it.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	private AiProviderStandIn provider;
	private ConnectionRegistry registry;
	/**
	 * The registry that was global before the test, put back in tearDown so later tests see it
	 * again.
	 */
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * The display goes first so no UI work outlives the test, then the global registry is restored
	 * before this test's connections are closed. Clearing the base-URL property keeps later tests
	 * from aiming at the stopped provider.
	 */
	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		if (previous != null) {
			ConnectionRegistry.register(previous);
		}
		if (registry != null) {
			registry.closeAll();
		}
		server.shutdownNow();
		provider.stop();
		System.clearProperty(OpenAiConfig.BASE_URL_PROPERTY);
	}

	/**
	 * Depth-first search that stops at the first AiHelpComposite at any depth; the pattern
	 * variable c is bound only when the child is a Composite, so plain controls are skipped.
	 */
	private static boolean hasAiHelper(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof AiHelpComposite || child instanceof Composite c && hasAiHelper(c)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void helperShowsBesideTheEditorFillsItAndComesBackWithTheTab() throws Exception {
		provider = AiProviderStandIn.start(0);
		// Set before ChatModelFactory builds the chat service, which is what sends the request to
		// the provider's URL.
		System.setProperty(OpenAiConfig.BASE_URL_PROPERTY, provider.getBaseUrl());
		AiSettings.initialize(new InMemoryJsonSettingsBackend());
		// These settings are what ChatModelFactory.createChatModel reads further down, so the
		// model, model name and key must all be in place before that call.
		AiSettings.getInstance().setAiHelperModel(AiProvider.OPENAI);
		AiSettings.getInstance().setAiHelperModelName(AiProviderStandIn.MODEL_ID);
		AiProviderSettings openAi = new AiProviderSettings();
		openAi.setPassword("sk-test");
		AiSettings.getInstance().setOpenAiSettings(openAi);
		server = MongoStandIn.start(0);
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		// The server was started on port 0, so the real port is read back from its bound address.
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1",
				((InetSocketAddress) server.getLocalAddress()).getPort()));
		// Waits at most 20 seconds; a slower connect throws TimeoutException and fails the test.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		// The database name "shop" reappears below, where the formatted script must start with
		// "use shop".
		IntelliShellComposite tab = IntelliShellComposite.create(folder, item, connection, "shop", null, null, null, null, false);
		item.setControl(tab);

		// The first toggle opens the helper; the second, further down, closes it.
		tab.toggleAiHelper();
		assertTrue(hasAiHelper(tab));

		// The provider's answer, formatted as the helper formats it for an IntelliShell, goes into the editor.
		ChatService chat = ChatModelFactory.createChatModel(AiSettings.getInstance());
		chat.initModel();
		String answer = chat.sendMessage(new PromptRequest().withPrompt("Collection: orders").withQuestion("status = \"A\""));
		// The empty list and "shop" go into the formatting, whose result must both switch to
		// "shop" and hold the orders find built from the question.
		tab.applyGeneratedScript(AiHelperUtils.formatGeneratedQuery(answer, List.of(), "shop", tab));
		String script = tab.getActiveEditor().getScriptText();
		// The script is the failure message, so a mismatch shows what the editor actually got.
		assertTrue(script.startsWith("use shop") && script.contains("db.orders.find({\"status\":\"A\"})"), script);

		// The open helper is saved with the tab (its restore is behind the licence check); the toggle closes it.
		assertEquals(Boolean.TRUE, tab.saveState().get("aiHelperExpanded"));
		tab.toggleAiHelper();
		assertFalse(hasAiHelper(tab));
		assertEquals(Boolean.FALSE, tab.saveState().get("aiHelperExpanded"));
		window.closeWindow();
	}
}
