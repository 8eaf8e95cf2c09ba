/*
 * Builds two export wizards behind one dialog class, picked by constructor argument, and writes
 * the user's choices into objects the caller keeps. The source-list wizard has a single FormatPage
 * whose radio buttons set selectedType, which performFinish copies into the ExportDataSource. The
 * view wizard shows SourcePage, OptionsPage and TargetPage in that order over one shared
 * ExportOptions. SourcePage writes the source at once, OptionsPage lists that source's fields each
 * time it is shown, and TargetPage proposes a file name from it. performFinish then writes
 * delimiter, header, fields and target file; nothing is exported here.
 */
package t3.utils.gui.wizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.export.source.ExportSource;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.options.ExportOptions;
import t3.utils.export.wizard.model.ExportDataSource;
import t3.utils.export.wizard.model.types.ExportType;

/**
 * The export wizard. For sources picked in the connection tree: one page that lists the sources
 * and lets the user pick the export format; Finish stores the format in the
 * {@link ExportDataSource}. For a view ({@link ExportWizardState}): the source (collection, query,
 * selection, cursor), then the format, its options and the fields, then the target file; Finish
 * stores them in the state's settings. The caller runs the export when the dialog returns OK.
 */
public class ExportWizardDialog extends WizardDialog {

	/**
	 * Uses the default dialog shape: title area shown, resizable, no help button, no button-bar
	 * controls.
	 */
	public ExportWizardDialog(Shell parentShell, ExportDataSource dataSource) {
		super(parentShell, new ExportWizard(dataSource));
	}

	public ExportWizardDialog(Shell parentShell, ExportWizardState state) {
		super(parentShell, new ViewExportWizard(state));
	}

	/**
	 * performFinish copies whatever selectedType holds at that moment, which is the data source's
	 * own type if the user never clicked a radio button.
	 */
	static class ExportWizard extends WizardBase {

		private final ExportDataSource dataSource;
		private final FormatPage page;

		ExportWizard(ExportDataSource dataSource) {
			this.dataSource = dataSource;
			this.page = new FormatPage(dataSource);
			setWindowTitle("Export");
			addWizardPage(page);
		}

		@Override
		public boolean performFinish() {
			dataSource.setExportType(page.getSelectedType());
			return true;
		}
	}

	static class FormatPage extends WizardPage {

		private final ExportDataSource dataSource;
		/**
		 * Starts as the data source's current type, so the matching radio button starts selected.
		 */
		private ExportType selectedType;

		FormatPage(ExportDataSource dataSource) {
			super("exportFormat", "Export", null);
			this.dataSource = dataSource;
			this.selectedType = dataSource.getExportType();
			setDescription("Choose the format to export the selected items to.");
		}

		ExportType getSelectedType() {
			return selectedType;
		}

		@Override
		public void createControl(Composite parent) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout(1, false));

			new Label(panel, SWT.NONE).setText("Sources:");
			Table table = new Table(panel, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
			GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
			tableData.heightHint = 120;
			table.setLayoutData(tableData);
			// getSources is cast to a List of ExportSource; each row reads "name: qualified
			// label".
			for (ExportSource source : (List<ExportSource>) dataSource.getSources()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(source.getSourceName() + ": " + source.getQualifiedLabel());
			}

			Group formats = new Group(panel, SWT.NONE);
			formats.setText("Format");
			formats.setLayout(new GridLayout(1, false));
			formats.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			for (ExportType type : ExportType.values()) {
				Button radio = new Button(formats, SWT.RADIO);
				radio.setText(type.getTitle());
				radio.setToolTipText(type.getDescription());
				// Enum constants compare by identity, so at most one radio starts selected, and
				// none if the stored type is null.
				radio.setSelection(type == selectedType);
				// SWT sends Selection both to the radio being turned off and to the one turned on;
				// the getSelection check keeps only the newly chosen type.
				radio.addListener(SWT.Selection, e -> {
					if (radio.getSelection()) {
						selectedType = type;
					}
				});
			}
			setControl(panel);
			// With no sources the page never becomes complete, so Finish stays disabled.
			setPageComplete(!dataSource.getSources().isEmpty());
		}
	}

	static class ViewExportWizard extends WizardBase {

		private final ExportOptions settings;
		private final OptionsPage optionsPage;
		private final TargetPage targetPage;

		ViewExportWizard(ExportWizardState state) {
			settings = state.getSettings();
			optionsPage = new OptionsPage(state);
			targetPage = new TargetPage(settings);
			setWindowTitle("Export");
			// Pages are added in the order they are shown: source, then options, which list that
			// source's fields, then target, whose proposed name uses source and format.
			addWizardPage(new SourcePage(state));
			addWizardPage(optionsPage);
			addWizardPage(targetPage);
		}

		@Override
		public boolean performFinish() {
			// store reads the OptionsPage widgets directly into the settings; the target path
			// arrives trimmed from getPath.
			optionsPage.store();
			settings.setTargetFile(new File(targetPage.getPath()));
			return true;
		}
	}

	/** Which of the view's sources is exported. */
	static class SourcePage extends WizardPage {

		private final ExportWizardState state;

		SourcePage(ExportWizardState state) {
			super("exportSource", "Export source", null);
			this.state = state;
			setDescription("Choose what to export.");
		}

		@Override
		public void createControl(Composite parent) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout(1, false));
			for (Map.Entry<String, ExportSource> offered : state.getOfferedSources().entrySet()) {
				ExportSource source = offered.getValue();
				Button radio = new Button(panel, SWT.RADIO);
				radio.setText(offered.getKey());
				radio.setSelection(source == state.getSettings().getSource());
				radio.addListener(SWT.Selection, e -> {
					if (radio.getSelection()) {
						// Written straight into the settings, so OptionsPage and TargetPage see
						// the new source the next time they are shown.
						state.getSettings().setSource(source);
					}
				});
				Label detail = new Label(panel, SWT.WRAP);
				// Below each radio, indented 20 pixels, the source's query string if it has one,
				// else its qualified label.
				detail.setText(source.hasQuery() ? source.getQueryString() : source.getQualifiedLabel());
				GridData indent = new GridData(SWT.FILL, SWT.TOP, true, false);
				indent.horizontalIndent = 20;
				detail.setLayoutData(indent);
			}
			setControl(panel);
		}
	}

	/** The format, its options and the fields written. */
	static class OptionsPage extends WizardPage {

		/**
		 * Offered in the combo; "\\t" is the two characters backslash and t, which store turns
		 * into a real tab.
		 */
		private static final String[] DELIMITERS = {",", ";", "\\t", "|"};

		private final ExportWizardState state;
		/**
		 * The source whose fields the table last listed; null until the page is first shown, so
		 * the first showing always loads.
		 */
		private ExportSource listed;
		private Table fields;
		private Combo delimiter;
		private Button header;

		OptionsPage(ExportWizardState state) {
			super("exportOptions", "Format and fields", null);
			this.state = state;
			setDescription("Choose the format, its options and the fields to export.");
		}

		@Override
		public void createControl(Composite parent) {
			ExportOptions settings = state.getSettings();
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout(1, false));

			Group formats = new Group(panel, SWT.NONE);
			formats.setText("Format");
			formats.setLayout(new GridLayout(4, false));
			formats.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			for (ExportType type : ExportType.values()) {
				// The tools' dump format writes whole collections, not a query's documents.
				if (type.getFileExtension() == null) {
					continue;
				}
				Button radio = new Button(formats, SWT.RADIO);
				radio.setText(type.getTitle());
				radio.setToolTipText(type.getDescription());
				radio.setSelection(type == settings.getExportType());
				radio.addListener(SWT.Selection, e -> {
					if (radio.getSelection()) {
						settings.setExportType(type);
						updateCsvOptions();
					}
				});
			}
			new Label(formats, SWT.NONE).setText("CSV delimiter:");
			// A DROP_DOWN combo, so the user may also type a delimiter not in the list.
			delimiter = new Combo(formats, SWT.DROP_DOWN);
			delimiter.setItems(DELIMITERS);
			delimiter.setText(settings.getDelimiter());
			header = new Button(formats, SWT.CHECK);
			header.setText("Header row");
			header.setSelection(settings.isHeader());
			// Called only after delimiter and header exist, because updateCsvOptions uses both;
			// the radio listeners call it again later.
			updateCsvOptions();

			new Label(panel, SWT.NONE).setText("Fields:");
			// Left empty here; setVisible fills it once the chosen source is known, with every row
			// checked.
			fields = new Table(panel, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL);
			GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
			tableData.heightHint = 200;
			fields.setLayoutData(tableData);
			setControl(panel);
		}

		private void updateCsvOptions() {
			// Delimiter and header are disabled for every format but CSV, yet store still writes
			// their values.
			boolean csv = state.getSettings().getExportType() == ExportType.CSV;
			delimiter.setEnabled(csv);
			header.setEnabled(csv);
		}

		@Override
		public void setVisible(boolean visible) {
			// Reloads only when the source differs from the one last listed, so returning to the
			// page keeps the user's checkboxes.
			if (visible && listed != state.getSettings().getSource()) {
				listed = state.getSettings().getSource();
				// Cleared before loading, so a failed load leaves an empty table rather than the
				// previous source's fields.
				fields.removeAll();
				try {
					for (String field : state.loadFields()) {
						TableItem item = new TableItem(fields, SWT.NONE);
						item.setText(field);
						item.setChecked(true);
					}
					setErrorMessage(null);
				} catch (Exception e) {
					// listed is already updated, so a failed load is not retried until the source
					// changes.
					Logger.warn(e, "Listing the fields to export failed");
					setErrorMessage("The fields could not be read: " + e.getMessage());
				}
			}
			super.setVisible(visible);
		}

		/** Puts the options into the settings; no field chosen, or all, writes every field. */
		void store() {
			ExportOptions settings = state.getSettings();
			String chosen = delimiter.getText();
			// Empty text gives ","; the typed "\\t" (backslash, t) gives a tab character; anything
			// else, such as ";" or "::", is stored as typed.
			settings.setDelimiter(chosen.isEmpty() ? "," : chosen.equals("\\t") ? "\t" : chosen);
			settings.setHeader(header.getSelection());
			List<String> checked = new ArrayList<>();
			for (TableItem item : fields.getItems()) {
				if (item.getChecked()) {
					checked.add(item.getText());
				}
			}
			// The settings' list is cleared and refilled in place. With 3 of 5 rows checked, those
			// 3 names are stored. With 5 of 5, 0 of 5, or an empty table after a failed load (0 <
			// 0 is false), the list stays empty.
			settings.getFields().clear();
			if (checked.size() < fields.getItemCount()) {
				settings.getFields().addAll(checked);
			}
		}
	}

	/** The file the export writes. */
	static class TargetPage extends WizardPage {

		private final ExportOptions settings;
		private Text path;
		/**
		 * The last path this page proposed itself, used to tell a proposal apart from a path the
		 * user typed.
		 */
		private String proposed;

		TargetPage(ExportOptions settings) {
			super("exportTarget", "Target file", null);
			this.settings = settings;
			setDescription("Choose the file to export to.");
		}

		String getPath() {
			return path.getText().trim();
		}

		@Override
		public void createControl(Composite parent) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout(3, false));
			new Label(panel, SWT.NONE).setText("File:");
			path = new Text(panel, SWT.BORDER);
			path.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// The page is complete exactly while the trimmed path is non-empty; setText in
			// setVisible and in the browse handler fires this too.
			path.addListener(SWT.Modify, e -> setPageComplete(!getPath().isEmpty()));
			Button browse = new Button(panel, SWT.PUSH);
			browse.setText("Browse...");
			browse.addListener(SWT.Selection, e -> {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setOverwrite(true);
				// The dialog opens with just the file-name part of the current path; cancelling
				// returns null and leaves the path unchanged.
				dialog.setFileName(new File(getPath()).getName());
				String chosen = dialog.open();
				if (chosen != null) {
					path.setText(chosen);
				}
			});
			setControl(panel);
			// Starts incomplete; the proposal set when the page is shown makes it complete through
			// the Modify listener.
			setPageComplete(false);
		}

		/** Proposes "collection.ext" in the home folder until the user types another path. */
		@Override
		public void setVisible(boolean visible) {
			// For example, with collection "users", extension "json" and home /home/u, this gives
			// /home/u/users.json; a null collection name gives export.json. If the user goes back,
			// changes the format and returns, an untouched proposal is replaced with the new
			// extension.
			if (visible && (getPath().isEmpty() || getPath().equals(proposed))) {
				String name = settings.getSource().getCollectionName();
				proposed = new File(System.getProperty("user.home"), (name == null ? "export" : name) + "."
						+ settings.getExportType().getFileExtension()).getPath();
				path.setText(proposed);
			}
			super.setVisible(visible);
		}
	}
}
