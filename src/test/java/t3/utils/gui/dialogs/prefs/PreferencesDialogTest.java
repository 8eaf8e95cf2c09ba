package t3.utils.gui.dialogs.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import app.eldanex.gui.AppWindow;
import app.utils.AppPaths;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.store.ActiveView;
import t3.utils.store.AppPreferences;

/** The preferences open at the page asked for, and OK writes a changed setting to the preferences file. */
class PreferencesDialogTest {

	private final Display display = Display.getDefault();

	@AfterEach
	void resetSetting() {
		AppPreferences.get().setDefaultView(ActiveView.COLLECTION_VIEW);
		AppPreferences.get().save();
	}

	@Test
	void opensAtTheTopicsPageAndSavesAChangedSetting() throws Exception {
		PreferencesDialog network = PreferencesDialog.create(new Shell(display), HelpTopic.NETWORK);
		network.create();
		assertInstanceOf(PreferencesDialog.NetworkPage.class, network.getSelectedPage());
		network.close();

		PreferencesDialog dialog = PreferencesDialog.create(new Shell(display), HelpTopic.GENERAL);
		dialog.create();
		PreferencesDialog.GeneralPage general = (PreferencesDialog.GeneralPage) dialog.getSelectedPage();
		general.openAction.select(ActiveView.INTELLISHELL.ordinal());
		dialog.okPressed();

		assertEquals(ActiveView.INTELLISHELL, AppPreferences.get().getDefaultOpenAction());
		String file = Files.readString(AppPaths.resolve("preferences.json"), StandardCharsets.UTF_8);
		assertEquals("INTELLISHELL", JsonParser.parseString(file).getAsJsonObject().get("defaultView").getAsString());
	}

	/** Apply and Close from the Collection History page saves its clearing options, though General and Network were never opened. */
	@Test
	void applyAndCloseFromTheHistoryPageSavesItsOptions() {
		AppPreferences preferences = AppPreferences.get();
		boolean before = preferences.isPurgeByDateEnabled();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		try {
			window.initialize();
			window.loadLayout();
			window.show();
			PreferencesDialog dialog = PreferencesDialog.create(AppWindow.getShell(), HelpTopic.COLLECTION_HISTORY);
			dialog.setBlockOnOpen(false);
			dialog.open();
			button(dialog.getShell(), "Purge history entries older than:").setSelection(!before);
			button(dialog.getShell(), "Apply and Close").notifyListeners(SWT.Selection, new Event());
			assertEquals(Window.OK, dialog.getReturnCode());
			assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
			assertEquals(!before, preferences.isPurgeByDateEnabled());
		} finally {
			preferences.setPurgeByDateEnabled(before);
			window.closeWindow();
		}
	}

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
