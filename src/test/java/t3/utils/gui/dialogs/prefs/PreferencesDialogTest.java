/*
 * Opens PreferencesDialog at a HelpTopic page and checks what OK or Apply and Close writes. That
 * covers the default open view in preferences.json, the history purge option, and the AI provider
 * keys kept in AiSettings under a PasswordVault. The dialog is opened without blocking and driven
 * by setting widget values and firing Selection events. pumpUntil runs the event loop until a
 * condition holds, so timers set by the dialog and by the tests get to run. The AI tests send
 * OpenAI traffic to AiProviderStandIn through a system property, then restore the vault, the
 * settings and the property in finally blocks.
 */
package t3.utils.gui.dialogs.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import app.eldanex.gui.AppWindow;
import app.utils.AppPaths;
import standin.AiProviderStandIn;
import t3.eldanex.gui.chatGPT.integration.ChatModelFactory;
import t3.eldanex.gui.chatGPT.integration.ChatService;
import t3.eldanex.gui.chatGPT.model.OpenAiConfig;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.utils.ad.store.AiSettings;
import t3.utils.ai.PasswordVault;
import t3.utils.ai.crypto.ConfigChange;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.store.ActiveView;
import t3.utils.store.AppPreferences;

/** The preferences open at the page asked for, and OK writes a changed setting to the preferences file. */
class PreferencesDialogTest {

	private final Display display = Display.getDefault();

	@AfterEach
	void resetSetting() {
		// Runs after every test, so the saved file always ends with COLLECTION_VIEW, whatever the
		// first test wrote.
		AppPreferences.get().setDefaultView(ActiveView.COLLECTION_VIEW);
		AppPreferences.get().save();
	}

	@Test
	void opensAtTheTopicsPageAndSavesAChangedSetting() throws Exception {
		// The static create picks the start page; the instance create() builds the controls
		// without opening the dialog, so getSelectedPage can be checked straight away.
		PreferencesDialog network = PreferencesDialog.create(new Shell(display), HelpTopic.NETWORK);
		network.create();
		assertInstanceOf(PreferencesDialog.NetworkPage.class, network.getSelectedPage());
		network.close();

		PreferencesDialog dialog = PreferencesDialog.create(new Shell(display), HelpTopic.GENERAL);
		dialog.create();
		PreferencesDialog.GeneralPage general = (PreferencesDialog.GeneralPage) dialog.getSelectedPage();
		// Selection by ordinal assumes the combo lists ActiveView in declaration order. No event
		// is fired; okPressed reads the combo.
		general.openAction.select(ActiveView.INTELLISHELL.ordinal());
		dialog.okPressed();

		assertEquals(ActiveView.INTELLISHELL, AppPreferences.get().getDefaultOpenAction());
		String file = Files.readString(AppPaths.resolve("preferences.json"), StandardCharsets.UTF_8);
		// The file stores the enum name under "defaultView".
		assertEquals("INTELLISHELL", JsonParser.parseString(file).getAsJsonObject().get("defaultView").getAsString());
	}

	/** Apply and Close from the Collection History page saves its clearing options, though General and Network were never opened. */
	@Test
	void applyAndCloseFromTheHistoryPageSavesItsOptions() {
		AppPreferences preferences = AppPreferences.get();
		// The current value is kept so that finally can put it back.
		boolean before = preferences.isPurgeByDateEnabled();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		try {
			window.initialize();
			window.loadLayout();
			window.show();
			PreferencesDialog dialog = PreferencesDialog.create(AppWindow.getShell(), HelpTopic.COLLECTION_HISTORY);
			// With blocking off, open returns at once instead of running a modal loop.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Flipping the checkbox fires no event; Apply and Close reads its state directly.
			button(dialog.getShell(), "Purge history entries older than:").setSelection(!before);
			button(dialog.getShell(), "Apply and Close").notifyListeners(SWT.Selection, new Event());
			assertEquals(Window.OK, dialog.getReturnCode());
			// The shell is either gone or disposed, so Apply and Close both saved and closed the
			// dialog.
			assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
			assertEquals(!before, preferences.isPurgeByDateEnabled());
		} finally {
			// Puts the earlier value back on the shared AppPreferences instance; nothing here
			// saves it to the file.
			preferences.setPurgeByDateEnabled(before);
			window.closeWindow();
		}
	}

	/**
	 * OpenAI and Claude keys saved under the master password, the master password cancelled at the start (the
	 * default vault is current). The AI Helper page opens from the General page with both key boxes empty; OK keeps the Claude
	 * key as saved, and the OpenAI key typed there is saved under the current vault and sent by the helper.
	 */
	@Test
	void aiHelperPageOpensWithKeysUnreadUnderTheCurrentKeyStoreAndKeepsThemTillOthersAreTyped() throws Exception {
		// Kept so the vault that was current before can be restored in finally.
		PasswordVault original = PasswordVault.getCurrent();
		PasswordVault master = PasswordVault.fromPassword("pw".toCharArray());
		AiSettings settings = AiSettings.getInstance();
		AiProvider previousProvider = settings.getAiHelperModel();
		String previousModel = settings.getAiHelperModelName();
		AiProviderStandIn provider = AiProviderStandIn.start(0);
		// Sends the OpenAI base URL to the provider started above, so both the key check and the
		// chat request reach it and are counted.
		System.setProperty(OpenAiConfig.BASE_URL_PROPERTY, provider.getBaseUrl());
		PreferencesDialog dialog = PreferencesDialog.create(new Shell(display), HelpTopic.GENERAL);
		List<String> refusals = new ArrayList<>();
		// Every 50 ms, closes each shell whose parent is the dialog's shell and records its title.
		// It reschedules itself, so it runs until timerExec(-1) cancels it in finally.
		Runnable dismiss = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (dialog.getShell() != null && shell.getParent() == dialog.getShell()) {
						refusals.add(shell.getText());
						shell.close();
					}
				}
				display.timerExec(50, this);
			}
		};
		try {
			PasswordVault.setCurrent(master);
			AiProviderSettings openAi = new AiProviderSettings();
			openAi.setPassword("sk-saved");
			settings.setOpenAiSettings(openAi);
			AiProviderSettings claude = new AiProviderSettings();
			claude.setPassword("claude-saved");
			settings.setClaudeAiSettings(claude);
			// The Claude key as stored, compared after OK to show that OK did not rewrite it.
			ConfigChange savedClaude = settings.getClaudeAiSettings().getKey();
			settings.setAiHelperModel(AiProvider.OPENAI);
			// The vault is locked after the keys are stored, so the page opens with the empty key
			// boxes checked below.
			PasswordVault.lock();

			dialog.setBlockOnOpen(false);
			dialog.open();
			// Started only after open, because the dismiss runnable needs dialog.getShell().
			display.timerExec(50, dismiss);
			// Selecting the AI helper node switches pages just as a click would; the node is found
			// by the topic's enum name.
			dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find(HelpTopic.AIHELPER.name())));
			// Switching pages caused no dialog owned by the preferences shell to be closed.
			assertEquals(List.of(), refusals);
			PreferencesDialog.AiHelperPage page = assertInstanceOf(PreferencesDialog.AiHelperPage.class, dialog.getSelectedPage());
			t3.utils.connman.ai.AiHelperPanel panel = find((Composite) page.getControl(), t3.utils.connman.ai.AiHelperPanel.class, p -> true);
			assertEquals("", panel.getProviderApiKey(AiProvider.OPENAI));
			assertEquals("", panel.getProviderApiKey(AiProvider.CLAUDEAI));

			// find searches breadth first, so this is the first visible password-style Text, the
			// OpenAI box.
			Text openAiBox = find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0 && t.isVisible());
			openAiBox.setText("sk-typed");
			// the typed key is checked against the provider (the stand-in), which lists its model
			Combo models = find(dialog.getShell(), Combo.class, c -> c.isVisible() && !(c.getParent() instanceof t3.utils.gui.OptionSelector));
			// The model list fills only after the typed key has been checked against the provider,
			// so events are pumped until its model id shows up.
			pumpUntil(() -> models.indexOf(AiProviderStandIn.MODEL_ID) >= 0, "the typed key's models");
			button(dialog.getShell(), "Apply and Close").notifyListeners(SWT.Selection, new Event());
			assertEquals(Window.OK, dialog.getReturnCode());

			assertEquals(savedClaude, settings.getClaudeAiSettings().getKey());
			String[] typed = new String[1];
			// useChars hands over the key's characters, which are copied into a String so they can
			// be compared.
			settings.getOpenAiSettings().getKey().useChars(chars -> typed[0] = new String(chars));
			assertEquals("sk-typed", typed[0]);
			// The request count taken before chatting shows that the helper's request really
			// reached the provider.
			int before = provider.getRequestCount();
			ChatService chat = ChatModelFactory.createChatModel(settings);
			assertTrue(chat.isReady());
			chat.initModel();
			assertEquals("db.orders.find({\"status\":\"A\"})",
					chat.sendMessage(new PromptRequest().withPrompt("Collection: orders").withQuestion("status = \"A\"")));
			assertTrue(provider.getRequestCount() > before);
			// Makes the master vault current again; both the saved Claude key and the key typed
			// while it was locked must still read under it.
			PasswordVault.setCurrent(master);
			String[] kept = new String[1];
			settings.getClaudeAiSettings().getKey().useChars(chars -> kept[0] = new String(chars));
			assertEquals("claude-saved", kept[0]);
			// and at a start under the master password, the key typed while it was not entered reads
			settings.getOpenAiSettings().getKey().useChars(chars -> typed[0] = new String(chars));
			assertEquals("sk-typed", typed[0]);
		} finally {
			// A delay of -1 cancels the dismiss runnable's pending timer.
			display.timerExec(-1, dismiss);
			// The dialog is normally closed already by Apply and Close.
			if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
				dialog.close();
			}
			PasswordVault.setCurrent(original);
			// Fresh provider settings clear both keys, and the save below writes that to disk.
			settings.setOpenAiSettings(new AiProviderSettings());
			settings.setClaudeAiSettings(new AiProviderSettings());
			settings.setAiHelperModel(previousProvider);
			settings.setAiHelperModelName(previousModel);
			AppPreferences.get().save();
			System.clearProperty(OpenAiConfig.BASE_URL_PROPERTY);
			provider.stop();
		}
	}

	/** A key typed and Apply and Close pressed at once: the key's check, due 300 ms after typing, finds the page closed. */
	@Test
	void closingTheAiHelperPageRightAfterAKeyIsTypedLeavesNoCheckBehind() {
		PreferencesDialog dialog = PreferencesDialog.create(new Shell(display), HelpTopic.AIHELPER);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Typing the key starts its check, which is due 300 ms later.
			find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0 && t.isVisible()).setText("sk-typed");
			button(dialog.getShell(), "Apply and Close").notifyListeners(SWT.Selection, new Event());
			boolean[] due = { false };
			// 600 ms is twice the check's delay. Pumping until then lets the check fire against
			// the closed page, and the test passes if nothing throws.
			display.timerExec(600, () -> due[0] = true);
			pumpUntil(() -> due[0], "the time the check was due");
		} finally {
			AiSettings.getInstance().setOpenAiSettings(new AiProviderSettings());
			AiSettings.getInstance().setClaudeAiSettings(new AiProviderSettings());
			AppPreferences.get().save();
		}
	}

	/**
	 * Dispatches events until the condition holds and sleeps when none are waiting. After 20
	 * seconds fail throws, naming what was awaited.
	 */
	private void pumpUntil(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Breadth first: pop takes from the front and children go to the back. The root itself is
	 * never tested. Returns the first match that passes the predicate, or throws AssertionError.
	 */
	private static <T extends Control> T find(Composite root, Class<T> type, java.util.function.Predicate<T> test) {
		Deque<Control> open = new ArrayDeque<>(List.of(root.getChildren()));
		while (!open.isEmpty()) {
			Control control = open.pop();
			if (type.isInstance(control) && test.test(type.cast(control))) {
				return type.cast(control);
			}
			if (control instanceof Composite composite) {
				open.addAll(List.of(composite.getChildren()));
			}
		}
		throw new AssertionError("No " + type.getSimpleName());
	}

	/**
	 * The same breadth-first walk over the shell's descendants; text must match exactly, mnemonic
	 * ampersands included.
	 */
	private static Button button(Shell shell, String text) {
		Deque<Control> open = new ArrayDeque<>(List.of(shell.getChildren()));
		while (!open.isEmpty()) {
			Control control = open.pop();
			if (control instanceof Button b && b.getText().equals(text)) {
				return b;
			}
			if (control instanceof Composite composite) {
				open.addAll(List.of(composite.getChildren()));
			}
		}
		throw new AssertionError("No button " + text);
	}
}
