/*
 * Specialises the BSON import page for a dump folder. Reads and writes of the source go to the
 * task's source folder, and the mode flags give the base page a folder label, a directory picker
 * and a folder-specific missing-source message.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.widgets.Composite;

import app.task.ui.AppAction;
import app.utils.connman.Connection2;
import t3.task.BsonFolderImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The BSON folder import tab: a folder written by mongodump (the dump folder, or the folder of one
 * database) restored into the target connection with the chosen restore options.
 */
public class BsonFolderImportTab extends BsonImportPage {

	/**
	 * Opens a new tab for the task in the tab folder.
	 *
	 * @param connection the target used if the task names none; may be null
	 * @param folder     the dump folder shown at first; null for the task's
	 */
	public static BsonFolderImportTab create(ViewTabFolder parent, DocWriter tabItem, Connection2 connection,
			BsonFolderImportTask task, String folder) {
		// The folder is written into the task before construction, so the base constructor's
		// source field shows it; null keeps the task's own folder.
		if (folder != null) {
			task.setSourceFolder(folder);
		}
		return new BsonFolderImportTab(parent, tabItem, connection, task);
	}

	private BsonFolderImportTab(Composite parent, DocWriter tabItem, Connection2 connection, BsonFolderImportTask task) {
		super(parent, tabItem, connection, task, AppAction.BSON_FOLDER_IMPORT);
	}

	@Override
	protected String getSource() {
		return ((BsonFolderImportTask) task).getSourceFolder();
	}

	@Override
	protected void setSource(String source) {
		((BsonFolderImportTask) task).setSourceFolder(source);
	}

	@Override
	protected boolean isArchiveMode() {
		return false;
	}

	@Override
	protected boolean isFolderMode() {
		return true;
	}
}
