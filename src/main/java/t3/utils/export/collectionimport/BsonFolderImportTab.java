package t3.utils.export.collectionimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import t3.task.BsonFolderImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The BSON folder import tab: a folder written by mongodump (the dump folder, or the folder of one
 * database) restored into the target connection.
 */
public class BsonFolderImportTab extends ImportToolbarTab {

	private final String initialFolder;

	private Text folderText;

	/**
	 * Opens a new tab for the task in the tab folder.
	 *
	 * @param connection the target used if the task names none; may be null
	 * @param folder     the dump folder shown at first; null for the task's
	 */
	public static BsonFolderImportTab create(ViewTabFolder parent, DocWriter tabItem, Connection2 connection,
			BsonFolderImportTask task, String folder) {
		BsonFolderImportTab tab = new BsonFolderImportTab(parent, tabItem, connection, task, folder);
		tab.initialize();
		return tab;
	}

	private BsonFolderImportTab(Composite parent, DocWriter tabItem, Connection2 connection, BsonFolderImportTask task,
			String folder) {
		super(parent, tabItem, task, connection);
		this.initialFolder = folder != null ? folder : task.getSourceFolder();
		build();
	}

	@Override
	protected void createSource(Composite parent) {
		folderText = pathField(parent, "Dump folder:", initialFolder, true);
		Label hint = new Label(parent, SWT.WRAP);
		hint.setText("A database folder goes into the target database when one is given below, otherwise into the database it is named after.");
		hint.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}

	@Override
	protected boolean hasTargetCollection() {
		return false;
	}

	@Override
	protected void applySource() {
		((BsonFolderImportTask) task).setSourceFolder(folderText.getText().trim());
	}
}
