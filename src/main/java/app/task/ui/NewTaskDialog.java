/*
 * Lets the user pick which kind of task to create. createDialogArea lays out a two-column grid of
 * radio buttons, each beside an option list or a hidden placeholder, and attaches a selection
 * listener to each button. The select methods set selectedType, enable OK and enable only the list
 * that belongs to the chosen kind. create must build the dialog before okButton is fetched and the
 * previous choice is restored from the property store. close saves the current choice there for
 * the next opening, and callers read the result through getSelectedType.
 */
package app.task.ui;

import com.google.common.base.Strings;

import java.util.Arrays;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.gui.OptionSelector;
import app.utils.gui.dialogs.BaseDialog;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.DefaultStore;

public class NewTaskDialog extends BaseDialog {
	
	/**
	 * Preferences under the newTaskDialog prefix. The lastSelected key keeps the AppAction name of
	 * the task kind chosen last.
	 */
	private ManagedPropertyStore propertyStore =  DefaultStore
			 									  .getDefault()
			 									  .prefixed("newTaskDialog");
	
	private Button importButton;
	
	/**
	 * Package-visible so that ImportListener can read the import kind currently chosen.
	 */
	OptionSelector<AppAction> importTypes;
	
	private Button migrationButton;

	OptionSelector<AppAction> migrationTypes;
	
	private Button dataCompareButton;
	
	private Button exportButton;
	
	private Button reschemaButton;
	
	private Button dataMaskingButton;
	
	private Button intelliShellButton;
	
	private Button okButton;
	
	/**
	 * Task kind chosen so far. It stays null until a select method or a list selection sets it,
	 * and close stores nothing while it is null.
	 */
	private AppAction selectedType;

	public NewTaskDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		var area = (Composite) super.createDialogArea(parent);

        area.setLayout(GridLayoutBuilder
        			   .swtDefaults()
        			   .numColumns(2)
        			   .extendedMargins(8, 8, 8, 0)
        			   .create());
        area.setLayoutData(GridDataBuilder
        			   .fillDefaults()
        			   .align(GridData.FILL, GridData.FILL)
        			   .grab(true, true)
        			   .create());
        
        var label = new Label(area, SWT.NONE);
        // Spans both columns, so the first radio button starts on the next row.
        label.setLayoutData(
        		GridDataBuilder
        		.fillDefaults()
        		.span(2, 1)
        		.create());
		label.setText("Select the type of task you would like to create:\n");
		
		importButton =  new Button(area, SWT.RADIO);
		// Level with the list beside it: stretched to the row's height, a radio button (drawn at the
		// top) ignores clicks on the lower half of the row.
		importButton.setLayoutData(
				GridDataBuilder
				.fillDefaults()
				.align(GridData.FILL, GridData.CENTER)
				.create());
		importButton.setText("Import");
			
		this.importTypes = new OptionSelector<AppAction>(
						area, (d -> d.getDescription())
						);

		this.importTypes.setOptions(
				Arrays.asList(
						new AppAction[] { 
					AppAction.JSON_IMPORT, 
					AppAction.CSV_IMPORT,
					AppAction.SQL_IMPORT,
					AppAction.BSON_FOLDER_IMPORT,
					AppAction.BSON_ARCHIVE_IMPORT,
					AppAction.COLLECTION_IMPORT
				}), 
				AppAction.JSON_IMPORT
			);

		// Picking another import kind in the list updates selectedType directly, without going
		// through selectImport.
		this.importTypes.onSelect(   
			i -> {selectedType = i;}
		);
		
		// Starts disabled; selectImport enables it once Import is chosen.
		this.importTypes.setEnabled(false);
		this.importTypes.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.align(GridData.FILL, GridData.FILL)
					.create());
	
		importButton.addSelectionListener(
			new ImportListener(this)
		);
		
		migrationButton =  new Button(area, SWT.RADIO);
		// Centred vertically like the Import button, for the same reason.
		migrationButton.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.align(GridData.FILL, GridData.CENTER)
					.create());
		migrationButton.setText("SQL Migration");
		
		this.migrationTypes = new OptionSelector<AppAction>(
						area, (d -> d.getDescription())
						);
		
		this.migrationTypes.setOptions( 
				Arrays.asList(
						new AppAction[] { 
								AppAction.MIGRATION_FROM_SQL, 
								AppAction.MIGRATION_TO_SQL
								}), 
				AppAction.MIGRATION_FROM_SQL
				);
	

			
		this.migrationTypes.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.align(GridData.FILL, GridData.FILL)
					.create());
			
		migrationButton.addSelectionListener(
			new IndexGroup(this)
			
		);
		
		// Picking a migration direction updates selectedType directly, just as the import list
		// does.
		this.migrationTypes.onSelect(   
				i -> {selectedType = i;}
		);
		
		dataCompareButton =  new Button(area, SWT.RADIO);
		dataCompareButton.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.create());
		// The doubled ampersand displays a single ampersand, because SWT treats a lone one as a
		// mnemonic marker.
		dataCompareButton.setText("Data Compare && Sync");
			
		dataCompareButton.addSelectionListener(
			new IndexEntryNode(this)
		);
		
		// An invisible placeholder fills the second column, so the next radio button starts its
		// own row in the two-column grid.
		var selector = new OptionSelector<AppAction>(
				area, (d -> d.getDescription())
				);
		
		selector.setVisible(false);
		
		exportButton =  new Button(area, SWT.RADIO);
		exportButton.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.create());
		exportButton.setText("Export");
		exportButton.addSelectionListener(new ExportListener(this));
		
		// Each button without a list gets a fresh placeholder; the variable is reused because none
		// of them is needed after creation.
		selector = new OptionSelector<AppAction>(
				area, (d -> d.getDescription())
				);
		
		selector.setVisible(false);
		
		dataMaskingButton =  new Button(area, SWT.RADIO);
		dataMaskingButton.setText("Data Masking");
		dataMaskingButton.addSelectionListener(new BookmarkEntry(this));
		
		selector = new OptionSelector<AppAction>(
				area, (d -> d.getDescription())
				);
		
		selector.setVisible(false);
		
		reschemaButton =  new Button(area, SWT.RADIO);
		reschemaButton.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.create());
		reschemaButton.setText("Reschema");
		reschemaButton.addSelectionListener(new ReschemaListener(this));
		
		selector = new OptionSelector<AppAction>(
				area, (d -> d.getDescription())
				);
		
		selector.setVisible(false);
		
		intelliShellButton =  new Button(area, SWT.RADIO);
		intelliShellButton.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.create());
		intelliShellButton.setText("IntelliShell Script");
		intelliShellButton.addSelectionListener(new ConnectionNode(this));
		
		selector = new OptionSelector<AppAction>(
				area, (d -> d.getDescription())
				);
		
		selector.setVisible(false);
		
		return area;
	}
	
	/**
	 * Restores the previous choice as a click would: it checks the radio button, sets the list for
	 * import or migration, and calls the matching select method. With nothing stored, Import with
	 * JSON is chosen. A stored name that valueOf rejects leaves every button unchecked.
	 */
	private void restoreLastSelection() {
	
		var lastSelectedTaskLike = propertyStore.getString("lastSelected");
	
		if (Strings.isNullOrEmpty(lastSelectedTaskLike)) {
			
			// setSelection fires no selection event, so the select method is called by hand after
			// it.
			this.importButton.setSelection(true);
			this.importTypes.select(AppAction.JSON_IMPORT);
			
			selectImport(AppAction.JSON_IMPORT);
		} else {
			try {
				var t = AppAction.valueOf(lastSelectedTaskLike);
				
				if (t.equals(AppAction.DCS)) {
					
					dataCompareButton.setSelection(true);
					selectDataCompare();
				} else if (t.equals(AppAction.MIGRATION_FROM_SQL)) {
					
					migrationButton.setSelection(true);
					
					migrationTypes.select(AppAction.MIGRATION_FROM_SQL);
					selectMigration(AppAction.MIGRATION_FROM_SQL);
				} else if (t.equals(AppAction.MIGRATION_TO_SQL)) {
					
					migrationButton.setSelection(true);
					
					migrationTypes.select(AppAction.MIGRATION_TO_SQL);
					selectMigration(AppAction.MIGRATION_TO_SQL);
				} else if (t.equals(AppAction.EXPORT)) {
					
					exportButton.setSelection(true);
					selectExport();
				} else if (t.equals(AppAction.DATA_MASKING)) {
					
					dataMaskingButton.setSelection(true);
					selectDataMasking();
				} else if (t.equals(AppAction.RESCHEMA)) {
					
					reschemaButton.setSelection(true);
					selectReschema();
				} else if (t.equals(AppAction.INTELLISHELL_SCRIPT)) {
					
					intelliShellButton.setSelection(true);
					selectScript();
				} else /* default to import */ {
					importButton.setSelection(true);
					importTypes.select(t);
					
					selectImport(t);
				}
			} catch (IllegalArgumentException err) {
				// Do-nothing; illegal string in property preference;
			}
		}
	}

	
	/**
	 * Called by ImportListener and by restoreLastSelection. It needs okButton, which create
	 * fetches before restoring.
	 */
	final void selectImport(AppAction t) {
		importTypes.setEnabled(true);
		
		this.selectedType = t;

		this.okButton.setEnabled(true);
		
		this.migrationTypes.setEnabled(false);
	}
		
	final void selectDataCompare() {
		importTypes.setEnabled(false);
		
		this.selectedType = AppAction.DCS;

		this.okButton.setEnabled(true);
		
		this.migrationTypes.setEnabled(false);
	}

	/**
	 * Both migration directions share one button; t says which one, and the list stays enabled so
	 * the user can switch direction.
	 */
	final void selectMigration(AppAction t) {
		importTypes.setEnabled(false);
		
		this.selectedType = t;

		this.okButton.setEnabled(true);
		
		this.migrationTypes.setEnabled(true);
	}

	final void selectExport() {
		
		importTypes.setEnabled(false);
		
		this.selectedType = AppAction.EXPORT;

		this.okButton.setEnabled(true);
		
		this.migrationTypes.setEnabled(false);
	}

	final void selectReschema() {
		
		importTypes.setEnabled(false);
		
		this.selectedType = AppAction.RESCHEMA;

		this.okButton.setEnabled(true);
		
		this.migrationTypes.setEnabled(false);
	}
	
	final void selectDataMasking() {
		
		importTypes.setEnabled(false);
		
		this.selectedType = AppAction.DATA_MASKING;

		this.okButton.setEnabled(true);
		
		this.migrationTypes.setEnabled(false);
	}

	final void selectScript() {
		
		importTypes.setEnabled(false);
		
		this.selectedType = AppAction.INTELLISHELL_SCRIPT;

		this.okButton.setEnabled(true);
		
		this.migrationTypes.setEnabled(false);
	}
	
	@Override
	public void create() {
		// Builds the dialog area and the button bar; only after this does getButton find OK, which
		// every select method enables.
		super.create();
		
		getShell().setText("New Task");
		
		this.okButton = getButton(Window.OK);

		restoreLastSelection();
	}
	
	public AppAction getSelectedType() {
		return selectedType;		
	}

	@Override
	public boolean close() {
		// Saves the choice on every close, Cancel included, once some kind has been chosen;
		// restoreLastSelection reads the name back with valueOf.
		if (this.selectedType != null) {
			propertyStore.putString("lastSelected", selectedType.toString());
		}
		
		return super.close();
	}
}
