/*
 * Builds a JFace preference dialog with five pages, each keyed by a HelpTopic name, and registers
 * every topic with HelpDispatcher so that asking for a topic opens the dialog at a page. Each page
 * fills its widgets from the current AppPreferences or AiSettings. Each page's performOk writes
 * the values back only if that page was ever created. okPressed lets the superclass run every
 * page's performOk, and saves AppPreferences only when the dialog then ends with OK. The pages
 * share two helpers: a two-column composite and a read-only combo of enum names.
 */
package t3.utils.gui.dialogs.prefs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import app.history.HistoryCleaner;
import app.utils.FeatureFlags2;
import t3.common.license.License;
import t3.utils.ad.store.AiSettings;
import t3.utils.ai.crypto.ConfigChange;
import t3.utils.connman.ai.AiHelperPanel;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.connman.ai.AzureAiConfig;
import t3.utils.gui.dialogs.prefs.registry.PreferenceEntry;
import t3.utils.gui.dialogs.prefs.registry.SchemaPrefetcher;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.gui.dialogs.settings.pages.ProxyEditor;
import t3.utils.gui.proxy.AbstractSettingsPage;
import t3.utils.gui.proxy.ErrorMessage;
import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.proxy.Period;
import t3.utils.gui.proxy.PeriodUnit;
import t3.utils.gui.proxy.SizeRetentionPolicy;
import t3.utils.store.ActiveView;
import t3.utils.store.AppPreferences;
import t3.utils.store.display.DisplaySettings;

/**
 * The program's preferences: one page per topic (general and documents views, AI helper,
 * network, profile and licence, collection history). OK saves every page and writes the
 * preferences file.
 */
public class PreferencesDialog extends PreferenceDialog {

	PreferencesDialog(Shell parent, PreferenceManager manager) {
		super(parent, manager);
	}

	/** Makes every topic open this dialog at its page (see {@link HelpDispatcher}). */
	public static void registerPages() {
		for (HelpTopic topic : HelpTopic.values()) {
			// The lambda captures the topic, and each request builds a new dialog with new pages,
			// so no widget state carries over between openings.
			HelpDispatcher.register(topic, shell -> create(shell, topic).open());
		}
	}

	/** The dialog with its pages, at the page of the topic. */
	public static PreferencesDialog create(Shell parent, HelpTopic topic) {
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode(HelpTopic.GENERAL.name(), new GeneralPage()));
		manager.addToRoot(new PreferenceNode(HelpTopic.AIHELPER.name(), new AiHelperPage()));
		manager.addToRoot(new PreferenceNode(HelpTopic.NETWORK.name(), new NetworkPage()));
		manager.addToRoot(new PreferenceNode(HelpTopic.PROFILE_AND_LICENSE.name(), new LicensePage()));
		manager.addToRoot(new PreferenceNode(HelpTopic.COLLECTION_HISTORY.name(), new HistoryPage()));
		PreferencesDialog dialog = new PreferencesDialog(parent, manager);
		// A topic with no node of its own name opens on the General page instead of leaving
		// nothing selected.
		dialog.setSelectedNode(manager.find(topic.name()) != null ? topic.name() : HelpTopic.GENERAL.name());
		return dialog;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Preferences");
	}

	@Override
	protected void okPressed() {
		super.okPressed();
		// The superclass sets OK and closes only when every page's performOk returned true. If any
		// page refuses, as NetworkPage does with an invalid proxy, nothing is saved and the dialog
		// stays open.
		if (getReturnCode() == OK) {
			AppPreferences.get().save();
		}
	}

	private static Composite column(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		// Two columns: the label enumCombo adds, then its control.
		area.setLayout(new GridLayout(2, false));
		return area;
	}

	/**
	 * Items are the constant names in declaration order, so a selection index equals the ordinal
	 * and callers map it back with values()[index]. A null label adds no label cell, and selected
	 * must not be null, because its ordinal is read.
	 */
	private static <E extends Enum<E>> Combo enumCombo(Composite parent, String label, E[] values, E selected) {
		if (label != null) {
			new Label(parent, SWT.NONE).setText(label);
		}
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setItems(Arrays.stream(values).map(Enum::name).toArray(String[]::new));
		combo.select(selected.ordinal());
		return combo;
	}

	/** The general settings, with the documents views (tree, table, JSON) they start in. */
	static class GeneralPage extends PreferencePage {
		Combo openAction;
		private Combo resultView;
		private Button autoExecute;

		GeneralPage() {
			super(HelpTopic.GENERAL.getDisplayString());
			noDefaultAndApplyButton();
		}

		@Override
		protected Control createContents(Composite parent) {
			AppPreferences preferences = AppPreferences.get();
			Composite area = column(parent);
			openAction = enumCombo(area, "Opening a collection in the tree opens:", ActiveView.values(), preferences.getDefaultOpenAction());
			resultView = enumCombo(area, "Documents are shown in:", DisplaySettings.values(), preferences.getDefaultResultView());
			autoExecute = new Button(area, SWT.CHECK);
			autoExecute.setText("Run the default query when a tab opens");
			autoExecute.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			autoExecute.setSelection(preferences.isAutoExecuteEnabled());
			return area;
		}

		@Override
		public boolean performOk() {
			// The control is null when the page was never shown, so the stored values are left
			// untouched.
			if (getControl() == null) {
				return true; // never opened: nothing was changed
			}
			AppPreferences preferences = AppPreferences.get();
			// The combo was filled from ActiveView.values() in the same order, so the selected
			// index indexes that array directly.
			preferences.setDefaultView(ActiveView.values()[openAction.getSelectionIndex()]);
			preferences.setDefaultResultView(DisplaySettings.values()[resultView.getSelectionIndex()]);
			preferences.setAutoExecute(autoExecute.getSelection());
			return true;
		}
	}

	/** The AI helper's provider, model, keys and switches. */
	static class AiHelperPage extends PreferencePage {
		private AiHelperPanel panel;

		AiHelperPage() {
			super(HelpTopic.AIHELPER.getDisplayString());
			noDefaultAndApplyButton();
		}

		@Override
		protected Control createContents(Composite parent) {
			// A holder that only records the composite it is given as content; its filter hooks do
			// nothing. The panel receives it as its settings page.
			AbstractSettingsPage items = new AbstractSettingsPage(parent) {
				@Override
				protected void createContents(Composite composite) {
					content = composite;
				}

				@Override
				protected void onFilterCleared() {
				}

				@Override
				public void applyFilter() {
				}
			};
			panel = new AiHelperPanel(parent, items);
			return panel;
		}

		@Override
		public void createControl(Composite parent) {
			// The superclass calls createContents, so panel is set before its layout data is
			// changed below.
			super.createControl(parent);
			// the provider notices wrap at this width instead of widening the dialog
			((GridData) panel.getLayoutData()).widthHint = convertWidthInCharsToPixels(100);
		}

		@Override
		public boolean performOk() {
			if (getControl() == null) {
				return true;
			}
			AiSettings settings = AiSettings.getInstance();
			settings.setAiHelperEnabled(panel.isAiHelperEnabled());
			settings.setAiHelperMongoMcpEnabled(panel.isMcpEnabled());
			settings.setAiHelperLocalMcpEnabled(panel.isLocalServerEnabled());
			settings.setAiHelperModel(panel.getSelectedProvider());
			settings.setAiHelperModelName(panel.getSelectedModel());
			// Each provider's settings are rebuilt as a new object carrying only the key, and for
			// Azure also the endpoint and deployment. This code does not copy other fields of the
			// previous object.
			AiProviderSettings openAi = new AiProviderSettings();
			openAi.setKey(kept(settings.getOpenAiSettings().getKey(), panel.getProviderApiKey(AiProvider.OPENAI)));
			settings.setOpenAiSettings(openAi);
			AiProviderSettings claude = new AiProviderSettings();
			claude.setKey(kept(settings.getClaudeAiSettings().getKey(), panel.getProviderApiKey(AiProvider.CLAUDEAI)));
			settings.setClaudeAiSettings(claude);
			AzureAiConfig azure = new AzureAiConfig();
			azure.setEncryptedPassword(kept(settings.getAzureAiSettings().getKey(), panel.getProviderApiKey(AiProvider.AZUREAI)));
			azure.setEndpoint(panel.getAzureEndpoint());
			azure.setDeployment(panel.getAzureDeployment());
			settings.setAzureAiSettings(azure);
			return true;
		}

		/**
		 * The typed key; one saved that the current vault cannot read, or under settings locked by the installation's
		 * policy (both shown empty), stays as saved while its box is left empty.
		 */
		private static ConfigChange kept(ConfigChange saved, String typed) {
			// With settings locked, an empty box keeps the saved key.
			if (typed.isEmpty() && t3.utils.policy.InstallPolicy.isSettingsLocked()) {
				return saved;
			}
			// An empty box otherwise keeps the saved key only when reading it throws
			// IllegalStateException. A readable saved key with an empty box falls through to an
			// empty ConfigChange, so clearing the box clears the key. For example, typing "abc"
			// always stores a new three-character value.
			if (typed.isEmpty()) {
				try {
					// The empty consumer does nothing with the characters; the call only tests
					// whether the saved value can be read.
					saved.useChars(chars -> { });
				} catch (IllegalStateException e) {
					return saved;
				}
			}
			return new ConfigChange(typed.toCharArray());
		}
	}

	/** The network proxy settings. */
	static class NetworkPage extends PreferencePage {
		private ProxyEditor editor;

		NetworkPage() {
			super(HelpTopic.NETWORK.getDisplayString());
			noDefaultAndApplyButton();
		}

		@Override
		protected Control createContents(Composite parent) {
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout());
			editor = new ProxyEditor(area);
			// Builds the editor's widgets inside area; without this call the page would be empty.
			editor.getOrCreateContent();
			return area;
		}

		@Override
		public boolean performOk() {
			if (getControl() == null) {
				return true;
			}
			// The proxy is validated before anything is saved. Returning false with the error
			// shown keeps the dialog open, and okPressed then skips the preferences save.
			ErrorMessage error = editor.validate();
			if (error != null) {
				setErrorMessage(error.title + ": " + error.description);
				return false;
			}
			editor.save();
			return true;
		}
	}

	/** The licence in force. */
	static class LicensePage extends PreferencePage {
		LicensePage() {
			super(HelpTopic.PROFILE_AND_LICENSE.getDisplayString());
			noDefaultAndApplyButton();
		}

		@Override
		protected Control createContents(Composite parent) {
			// The text is built once, when the page is created; it is not refreshed while the
			// dialog stays open.
			License license = FeatureFlags2.getLicense();
			Label label = new Label(parent, SWT.WRAP);
			label.setText(license.isActive()
					? "Licensed editions: " + license.getEditions() + "\nExpires: " + license.getExpirationDate()
					: "No licence is in force.");
			return label;
		}
	}

	/**
	 * What the features keep of the collection history (history, bookmarks, history groups), the
	 * clearing options the history cleaner reads, and clearing the history now.
	 */
	static class HistoryPage extends PreferencePage {
		private Button bySize;
		private Spinner sizeCount;
		private Combo sizeUnit;
		private Button byDate;
		private Spinner dateCount;
		private Combo dateUnit;
		private Button onStart;
		private Button onExit;

		HistoryPage() {
			super(HelpTopic.COLLECTION_HISTORY.getDisplayString());
			noDefaultAndApplyButton();
		}

		@Override
		protected Control createContents(Composite parent) {
			AppPreferences preferences = AppPreferences.get();
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout(3, false));
			// Each entry takes one three-column row: its title, then an empty label spanning the
			// remaining two cells.
			for (PreferenceEntry entry : SchemaPrefetcher.getEntries(HelpTopic.COLLECTION_HISTORY)) {
				new Label(area, SWT.NONE).setText(entry.getTitle());
				new Label(area, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			}
			SizeRetentionPolicy size = SizeRetentionPolicy.parse(preferences.getSizeLimit());
			// Span 1 keeps the checkbox, spinner and unit combo on one three-column row; the same
			// holds for the date row.
			bySize = check(area, "Purge the history above a size of:", preferences.isPurgeBySizeEnabled(), 1);
			// The count is cast to int before it goes into the spinner.
			sizeCount = spinner(area, (int) size.getCount());
			sizeUnit = enumCombo(area, null, SizeRetentionPolicy.SizeUnit.values(), size.getUnit());
			Period age = Period.decode(preferences.getDateLimit());
			byDate = check(area, "Purge history entries older than:", preferences.isPurgeByDateEnabled(), 1);
			dateCount = spinner(area, age.getCount());
			dateUnit = new Combo(area, SWT.READ_ONLY);
			// Items are the units' display values rather than names, but selection by ordinal and
			// the mapping back in performOk both still rely on PeriodUnit.values() order.
			dateUnit.setItems(Arrays.stream(PeriodUnit.values()).map(PeriodUnit::getValue).toArray(String[]::new));
			dateUnit.select(age.getUnit().ordinal());
			// Span 3 gives each clear-on option a row of its own.
			onStart = check(area, "Clear the history when the program starts", preferences.isClearingOnStart(), 3);
			onExit = check(area, "Clear the history when the program exits", preferences.isClearingOnExit(), 3);
			Button clear = new Button(area, SWT.PUSH);
			clear.setText("Clear History Now");
			// Clearing happens as soon as it is confirmed, whether the dialog later ends with OK
			// or Cancel.
			clear.addListener(SWT.Selection, e -> {
				if (MessageDialog.openConfirm(getShell(), "Collection History", "Delete the whole collection history?")) {
					HistoryCleaner.resetHistory();
				}
			});
			return area;
		}

		private static Button check(Composite parent, String text, boolean selected, int span) {
			Button button = new Button(parent, SWT.CHECK);
			button.setText(text);
			button.setSelection(selected);
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, span, 1));
			return button;
		}

		private static Spinner spinner(Composite parent, int value) {
			Spinner spinner = new Spinner(parent, SWT.BORDER);
			// Arguments are selection, minimum 1, maximum 1,000,000, no decimal digits, increment
			// 1 and page increment 10.
			spinner.setValues(value, 1, 1_000_000, 0, 1, 10);
			return spinner;
		}

		@Override
		public boolean performOk() {
			if (getControl() == null) {
				return true;
			}
			AppPreferences preferences = AppPreferences.get();
			preferences.setPurgeBySizeEnabled(bySize.getSelection());
			// Stored as count, colon, unit name: a count of 500 with the first unit selected gives
			// "500:" followed by that unit's constant name.
			preferences.setSizeLimit(sizeCount.getSelection() + ":" + sizeUnit.getText());
			preferences.setPurgeByDateEnabled(byDate.getSelection());
			// The unit is taken by index from PeriodUnit.values(), matching the order in which the
			// combo was filled.
			preferences.setDateLimit(Period.encode(new Period(dateCount.getSelection(), PeriodUnit.values()[dateUnit.getSelectionIndex()])));
			preferences.setClearingOnStart(onStart.getSelection());
			preferences.setClearingOnExit(onExit.getSelection());
			return true;
		}
	}
}
