package t3.utils.gui.dialogs.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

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
}
