/*
 * Shows a one-page wizard where the user picks an import format, then creates the matching import
 * task, points its destination at the given connection, database and collection, and opens it as a
 * tab. open drives the dialog and the feature check, then hands off to openTab, which can also be
 * called directly when the format is already known. The only state is the format page, which open
 * reads once after the dialog closes with OK.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.OpenItemTabs;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import t3.task.BsonArchiveImportTask;
import t3.task.BsonFolderImportTask;
import t3.task.CollectionImportTask;
import t3.task.CsvImportTask;
import t3.task.ImportDestination;
import t3.task.ImportTask;
import t3.task.JsonImportTask;
import t3.task.SqlImportTask;
import t3.utils.gui.wizard.DialogStyle;
import t3.utils.gui.wizard.WizardBase;
import t3.utils.gui.wizard.WizardDialog;

/**
 * The import wizard of File > Import, the toolbar and the tree: the user picks the format on the
 * {@link ImportFormatPage}, then the tab of that import opens with the selected target.
 */
public class ImportWizard extends WizardBase {

	/**
	 * Its selected format is both the finish condition and the result that open reads.
	 */
	private final ImportFormatPage formatPage = new ImportFormatPage();

	ImportWizard() {
		setWindowTitle("Import");
		addWizardPage(formatPage);
	}

	@Override
	public boolean canFinish() {
		// Finish stays disabled until a format is selected, so an OK close normally comes with a
		// format.
		return formatPage.getSelectedFormat() != null;
	}

	/**
	 * Shows the wizard; once the user has picked a format that the licence allows, opens its tab
	 * on the given target (any of which may be null).
	 */
	public static void open(Shell shell, Connection2 connection, String database, String collection) {
		ImportWizard wizard = new ImportWizard();
		WizardDialog dialog = new WizardDialog(shell, wizard, DialogStyle.NONE, false, true, false, null);
		dialog.setSize(960, 820);
		// Cancelling or closing the dialog returns without creating anything.
		if (dialog.open() != Window.OK) {
			return;
		}
		ImportType type = wizard.formatPage.getSelectedFormat();
		// A format without a feature needs no check, while one whose feature FeatureFlags2 reports
		// as disabled opens nothing; the null check guards the selection even after OK.
		if (type == null || (type.getAppFeature() != null && !FeatureFlags2.isEnabled(shell, type.getAppFeature()))) {
			return;
		}
		openTab(type, connection, database, collection);
	}

	/**
	 * Opens the tab of a new import of the given format into the given target; the caller has
	 * checked the format's feature.
	 */
	public static ImportTask openTab(ImportType type, Connection2 connection, String database, String collection) {
		// The name is the task type's description plus a suffix, so a description X gives "X
		// Import".
		String name = type.getTaskType().getDescription() + " Import";
		// A switch expression over an enum must cover every constant, so a new ImportType fails to
		// compile until it gets a case here.
		ImportTask task = switch (type) {
			case JSON -> new JsonImportTask(name);
			case CSV -> new CsvImportTask(name);
			case SQL -> new SqlImportTask(name);
			case BSON_FOLDER -> new BsonFolderImportTask(name);
			case BSON_ARCHIVE -> new BsonArchiveImportTask(name);
			case COLLECTION -> new CollectionImportTask(name);
		};
		ImportDestination destination = task.getDestination();
		// A null connection leaves the destination without a connection id, and a null database or
		// collection is stored as null as well.
		destination.setConnectionId(connection == null ? null : connection.getId());
		destination.setDatabase(database);
		destination.setCollection(collection);
		OpenItemTabs.getInstance().open(task);
		return task;
	}
}
