package t3.eldanex.gui.chatGPT.aihelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.ConnectionSelection;
import app.eldanex.gui.handlers.IntelliShellComposite;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.AiProviderStandIn;
import standin.MongoStandIn;
import t3.eldanex.gui.chatGPT.integration.LangChainChatService;
import t3.eldanex.gui.chatGPT.model.ChatMessage2;
import t3.eldanex.gui.chatGPT.model.OpenAiConfig;
import t3.eldanex.gui.panes.AiHelperPane;
import t3.utils.ad.store.AiSettings;
import t3.utils.ad.store.InMemoryJsonSettingsBackend;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.export.source.ExportContext;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;

/**
 * The AI helpers' sources, past the licence check that Send passes first: the global pane asks
 * about the collection selected in the connection tree, the collection tab's helper about the
 * tab's collection, and the IntelliShell's helper tells that no source is chosen.
 */
class AiHelperSourcesTest {

	/**
	 * A new display for each test instance; stop() disposes it after everything else that uses it.
	 */
	private final Display display = new Display();
	private MongoServer server;
	private AiProviderStandIn provider;
	private AppWindow window;
	private Connection2 connection;

	@BeforeEach
	void start() throws Exception {
		provider = AiProviderStandIn.start(0);
		System.setProperty(OpenAiConfig.BASE_URL_PROPERTY, provider.getBaseUrl());
		AiSettings.initialize(new InMemoryJsonSettingsBackend());
		AiSettings.getInstance().setAiHelperEnabled(true);
		AiSettings.getInstance().setAiHelperModel(AiProvider.OPENAI);
		AiSettings.getInstance().setAiHelperModelName(AiProviderStandIn.MODEL_ID);
		AiProviderSettings openAi = new AiProviderSettings();
		// A non-empty key: AiHelperTest shows that with an empty key no request is sent.
		openAi.setPassword("sk-test");
		AiSettings.getInstance().setOpenAiSettings(openAi);
		server = MongoStandIn.start(0);
		// Seeded through a separate client that try-with-resources closes, so only the app's own
		// connection stays open.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
			client.getDatabase("shop").getCollection("customers").insertMany(List.of(
					new Document("name", "Ann").append("city", "Oslo"), new Document("name", "Bob").append("city", "Rome")));
		}
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		// A failed request is reported in a dialog: close it, so the test fails instead of waiting.
		display.timerExec(100, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Something went wrong")).forEach(Shell::close);
				// Rescheduling keeps this watcher running every 100 ms for as long as the display
				// lives.
				display.timerExec(100, this);
			}
		});
		ConnectionInfo info = ConnectionInfo.standalone("S", "127.0.0.1", server.getLocalAddress().getPort());
		// The connection is registered in the global registry and then opened by its id, so stop()
		// can close it through that registry.
		connection = window.getConnector().openConnection(ConnectionRegistry.getInstance().addConnection(info).getId(), true);
		// The connector then shows the connection in the tree in a step of its own: none is left for the tear-down.
		waitFor(() -> !window.getConnectionSelection().getDatabaseNodes().isEmpty());
	}

	@AfterEach
	void stop() {
		// The window closes before the connections and servers it uses. The display is disposed
		// last because the window and timers depend on it.
		window.closeWindow();
		ConnectionRegistry.getInstance().closeAll();
		server.shutdownNow();
		provider.stop();
		System.clearProperty(OpenAiConfig.BASE_URL_PROPERTY);
		display.dispose();
	}

	@Test
	void theGlobalPaneAsksAboutTheCollectionSelectedInTheTree() {
		ConnectionSelection tree = window.getConnectionSelection();
		waitFor(() -> !tree.getDatabaseNodes().isEmpty());
		// The first database node belongs to the single connection, and "shop" is picked from it
		// by name.
		DatabaseRef shop = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream()
				.filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		// Expanding two levels makes the tree load the collections, which arrive asynchronously,
		// hence the wait.
		tree.getViewer().expandToLevel(shop, 2);
		waitFor(() -> !shop.getCollections().isEmpty());
		// customers is the only collection in shop, so it is at index 0.
		CollectionRef customers = shop.getCollections().get(0);
		tree.getViewer().setSelection(new StructuredSelection(customers), true);
		ReviewPromptPanel pane = find(window.getShell(), ReviewPromptPanel.class).get(0);
		// The chat service the pane builds with AI Helper Plus licensed; showing the pane builds its client.
		pane.chatService = new LangChainChatService(AiSettings.getInstance(), "global");
		// The side bar at its default share of the window, as a first start has it.
		SashForm sash = (SashForm) window.getSideBar().getParent();
		// Saved so that the test's change to the sash weights is undone after the checks.
		int[] saved = sash.getWeights();
		// Relative weights of the sash's three children: 22 + 58 + 20 = 100.
		sash.setWeights(new int[] { 22, 58, 20 });
		window.getSideBar().showPane(find(window.getShell(), AiHelperPane.class).get(0));

		pane.inputPanel.setPromptText("city = \"Oslo\"");
		pane.sendQuestion();
		assertEquals("db.customers.find({\"city\":\"Oslo\"})", awaitAnswer(pane));
		// The prompt itself is the failure message, so a missing database line shows what was
		// sent.
		assertTrue(pane.buildPrompt().contains("database name: shop"), pane.buildPrompt());
		// The pane shown at its default width: the question and the answer lie whole inside the chat.
		int chatLeft = pane.chatView.toDisplay(0, 0).x;
		int chatRight = chatLeft + pane.chatView.getSize().x;
		for (String shown : List.of("city = \"Oslo\"", "db.customers.find({\"city\":\"Oslo\"})")) {
			// A bubble may be a Text or a StyledText, and it is matched by its exact text.
			Control bubble = find(pane.chatView, Control.class).stream().filter(c -> c instanceof org.eclipse.swt.widgets.Text t && t.getText().equals(shown)
					|| c instanceof org.eclipse.swt.custom.StyledText u && u.getText().equals(shown)).findFirst().orElseThrow();
			int left = bubble.toDisplay(0, 0).x;
			// Both edges of the bubble must lie within the chat's horizontal span.
			assertTrue(left >= chatLeft && left + bubble.getSize().x <= chatRight, shown + " at " + left + " outside " + chatLeft + "-" + chatRight);
		}
		sash.setWeights(saved);
	}

	@Test
	void theCollectionTabsHelperAsksAboutTheTabsCollectionAndRunsTheAnswer() {
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CollectionTab tab = CollectionTab.create(folder, window, connection, item, "shop", "customers");
		// The tab is selected before the helper is toggled, so the helper is laid out visibly.
		folder.setSelection(item);
		tab.toggleAiHelper();
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		// The helper starts with the tab's own collection as its first source.
		assertEquals("customers", ((ExportContext) helper.dataSource.getSelectedSources().get(0)).getCollection());

		// The tab's collection is scanned for its fields (auto scan), then the question goes out.
		waitFor(() -> !helper.promptDataList.isEmpty());
		// The prompt is typed only after the scan has filled promptDataList, so the question
		// carries the field data.
		helper.inputPanel.setPromptText("name = \"Bob\"");
		helper.sendQuestion();
		assertEquals("db.customers.find({\"name\":\"Bob\"})", awaitAnswer(helper));
	}

	@Test
	void theIntelliShellsHelperTellsThatNoSourceIsChosen() {
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		IntelliShellComposite tab = IntelliShellComposite.create(folder, item, connection, "shop", null, null, null, null, false);
		item.setControl(tab);
		tab.toggleAiHelper();
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		helper.inputPanel.setPromptText("name = \"Bob\"");
		List<String> told = new ArrayList<>();
		// Watches for the "AI Helper" dialog every 50 ms, records its title and closes it. Because
		// the assertion follows sendQuestion with no wait, the dialog must open and close inside
		// that call.
		display.timerExec(50, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().equals("AI Helper")).findFirst()
						.ifPresentOrElse(s -> { told.add(s.getText()); s.close(); }, () -> display.timerExec(50, this));
			}
		});
		// An unchanged request count after sending proves the question never reached the provider.
		int requests = provider.getRequestCount();
		helper.sendQuestion();
		assertEquals(List.of("AI Helper"), told);
		assertEquals(requests, provider.getRequestCount());
	}

	@Test
	void theCollectionTabsHelperAnswerIsAppliedWithOneClickAndRuns() {
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CollectionTab tab = CollectionTab.create(folder, window, connection, item, "shop", "customers");
		folder.setSelection(item);
		tab.toggleAiHelper();
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		waitFor(() -> !helper.promptDataList.isEmpty());
		helper.inputPanel.setPromptText("city = \"Rome\"");
		helper.sendQuestion();
		awaitAnswer(helper);

		// The answer's "Change query" puts it into the tab's query row and runs it.
		ToolItem change = Arrays.stream(find(helper.chatView, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems())).toArray(ToolItem[]::new))
				.filter(i -> "Change query".equals(i.getToolTipText())).findFirst().orElseThrow();
		change.notifyListeners(SWT.Selection, new Event());
		// city = "Rome" matches only Bob, so exactly one document is expected.
		waitFor(() -> tab.getDocumentView().getDocuments().size() == 1);
		assertEquals(List.of("Bob"), tab.getDocumentView().getDocuments().stream().map(d -> d.get("name")).toList());
	}

	@Test
	void theIntelliShellsHelperNamesTheChosenSourcesDatabaseAndCollection() throws Exception {
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		IntelliShellComposite tab = IntelliShellComposite.create(folder, item, connection, "shop", null, null, null, null, false);
		item.setControl(tab);
		folder.setSelection(item);
		tab.toggleAiHelper();
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		// Select source > shop > customers
		ConnectionSelection tree = window.getConnectionSelection();
		waitFor(() -> !tree.getDatabaseNodes().isEmpty());
		DatabaseRef shop = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream()
				.filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		tree.getViewer().expandToLevel(shop, 2);
		waitFor(() -> !shop.getCollections().isEmpty());
		// The collection node is dropped on the source picker, as a drag from the tree would do.
		drop(List.of(shop.getCollections().get(0)), helper.dataSource.sourcePicker);
		waitFor(() -> !helper.promptDataList.isEmpty());

		helper.inputPanel.setPromptText("city = \"Rome\"");
		helper.sendQuestion();
		// The IntelliShell's answer carries a "use shop" line before the query.
		assertEquals("use shop\ndb.customers.find({\"city\":\"Rome\"})", awaitAnswer(helper));
		// The source line names the connection, database and collection: S > shop > customers.
		assertTrue(find(helper.chatView, org.eclipse.swt.custom.StyledText.class).stream()
				.anyMatch(t -> t.getText().equals("Source : S > shop > customers")));
		// Its "Change script" puts the answer into the editor.
		Arrays.stream(find(helper.chatView, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems())).toArray(ToolItem[]::new))
				.filter(i -> "Change script".equals(i.getToolTipText())).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		// The script text is checked at once, with no wait, so the change is expected to happen
		// synchronously.
		assertEquals("use shop\ndb.customers.find({\"city\":\"Rome\"})", tab.getActiveEditor().getScriptText());
	}

	@Test
	void theHelpersShowSendWholeAndTheirChatUncutAtBothWindowSizes() throws Exception {
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CollectionTab tab = CollectionTab.create(folder, window, connection, item, "shop", "customers");
		folder.setSelection(item);
		// The shell is sized before the helper is toggled, so the helper is first laid out at the
		// opening size.
		window.getShell().setSize(1018, 790);
		tab.toggleAiHelper();
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		waitFor(() -> !helper.promptDataList.isEmpty());
		// A long prompt, so the question must wrap inside the chat.
		helper.inputPanel.setPromptText("customers whose city = \"Rome\" and whose age is greater than twenty");
		helper.sendQuestion();
		awaitAnswer(helper);
		assertWholeAtBothSizes(helper);
		// the IntelliShell's helper (narrower at the opening size), asked about a source
		DocWriter shellItem = new DocWriter(folder, SWT.CLOSE);
		// The second helper is created in the same window, after the collection tab's helper has
		// already been checked.
		IntelliShellComposite shell = IntelliShellComposite.create(folder, shellItem, connection, "shop", null, null, null, null, false);
		shellItem.setControl(shell);
		folder.setSelection(shellItem);
		shell.toggleAiHelper();
		AiHelpComposite shellHelper = find(shell, AiHelpComposite.class).get(0);
		DatabaseRef shop = window.getConnectionSelection().getDatabaseNodes().get(0).getDatabaseRefs().stream()
				.filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		window.getConnectionSelection().getViewer().expandToLevel(shop, 2);
		waitFor(() -> !shop.getCollections().isEmpty());
		drop(List.of(shop.getCollections().get(0)), shellHelper.dataSource.sourcePicker);
		waitFor(() -> !shellHelper.promptDataList.isEmpty());
		shellHelper.inputPanel.setPromptText("customers whose city is Paris and whose age is greater than twenty");
		shellHelper.sendQuestion();
		awaitAnswer(shellHelper);
		assertWholeAtBothSizes(shellHelper);
	}

	/** At the opening size, enlarged and back: Send shows whole and the question and the answer lie inside the chat. */
	private void assertWholeAtBothSizes(AiHelpComposite helper) {
		// Opening size, enlarged, then back, so shrinking after growing is checked as well.
		for (int[] size : new int[][] { { 1018, 790 }, { 1270, 1000 }, { 1018, 790 } }) {
			window.getShell().setSize(size[0], size[1]);
			// A condition that is never true just pumps events for 300 ms so the layout can
			// settle. This overload does not assert.
			waitFor(() -> false, 300);
			assertSendWhole(helper);
			int chatRight = pane(helper.chatView).x + helper.chatView.getSize().x;
			for (Control text : find(helper.chatView, Control.class)) {
				// Controls of zero width are skipped as not laid out.
				if ((text instanceof org.eclipse.swt.custom.StyledText || text instanceof org.eclipse.swt.widgets.Text) && text.getSize().x > 0) {
					assertTrue(pane(text).x + text.getSize().x <= chatRight, size[0] + ": " + text);
				}
			}
		}
	}

	private static org.eclipse.swt.graphics.Point pane(Control control) {
		return control.toDisplay(0, 0);
	}

	private static void assertSendWhole(AiHelpComposite helper) {
		org.eclipse.swt.widgets.Button send = find(helper.inputPanel, org.eclipse.swt.widgets.Button.class).stream()
				.filter(b -> b.getText().equals("Send")).findFirst().orElseThrow();
		// Send must be at least its preferred width, and its right edge must not pass the helper's
		// right edge.
		assertTrue(send.getSize().x >= send.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
				&& pane(send).x + send.getSize().x <= pane(helper).x + helper.getSize().x, send.getBounds() + " in " + helper.getBounds());
	}

	/** Drops the tree's nodes on the control, as a drag from the connection tree does. */
	private static void drop(List<?> nodes, Control target) throws Exception {
		// The nodes go into the shared registry under a key, and the event carries only that key
		// as its data.
		app.utils.DragDataRegistry.DATA_BY_KEY.put("test-nodes", nodes);
		// DNDEvent is not public, so its constructor is made accessible. DropTargetEvent's public
		// constructor takes that event.
		Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> create = dnd.getDeclaredConstructor();
		create.setAccessible(true);
		Event e = (Event) create.newInstance();
		// SWT keeps the control's DropTarget under DND.DROP_TARGET_KEY, and its drop listeners are
		// called directly, with no drag-enter or drag-over step.
		DropTarget dropTarget = (DropTarget) target.getData(DND.DROP_TARGET_KEY);
		e.widget = dropTarget;
		e.display = target.getDisplay();
		e.data = "test-nodes";
		e.detail = DND.DROP_COPY;
		DropTargetEvent event = DropTargetEvent.class.getConstructor(dnd).newInstance(e);
		for (DropTargetListener l : dropTarget.getDropListeners()) {
			l.drop(event);
		}
	}

	/** The helper's answer once it is shown. */
	private String awaitAnswer(AiHelpComposite helper) {
		// More than one message means the question and then the answer are shown. The last message
		// is the answer.
		waitFor(() -> helper.chatView.getMessages().size() > 1);
		List<ChatMessage2> messages = helper.chatView.getMessages();
		return messages.get(messages.size() - 1).getText();
	}

	private void waitFor(BooleanSupplier condition) {
		waitFor(condition, 20_000);
	}

	/**
	 * The loop pumps events until the condition holds or the time runs out, and it never asserts,
	 * so callers check the result themselves.
	 */
	private void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Depth-first, pre-order search that returns every descendant of the given type, including
	 * matching composites.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}
}
