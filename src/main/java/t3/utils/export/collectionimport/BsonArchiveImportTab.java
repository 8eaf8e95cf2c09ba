package t3.utils.export.collectionimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import t3.task.BsonArchiveImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The BSON archive import tab: an archive written by {@code mongodump --archive} (plain or
 * gzipped) restored into the target connection.
 */
public class BsonArchiveImportTab extends ImportToolbarTab {

	private Text fileText;

	/**
	 * Opens a new tab for the task in the tab folder; connection, when given, is the target used
	 * if the task names none.
	 */
	public static BsonArchiveImportTab create(ViewTabFolder parent, DocWriter tabItem, Connection2 connection,
			BsonArchiveImportTask task) {
		BsonArchiveImportTab tab = new BsonArchiveImportTab(parent, tabItem, connection, task);
		tab.initialize();
		return tab;
	}

	private BsonArchiveImportTab(Composite parent, DocWriter tabItem, Connection2 connection, BsonArchiveImportTask task) {
		super(parent, tabItem, task, connection);
		build();
	}

	@Override
	protected void createSource(Composite parent) {
		fileText = pathField(parent, "Archive:", ((BsonArchiveImportTask) task).getSourceFile(), false, "*.archive;*.gz;*.agz", "*.*");
		Label hint = new Label(parent, SWT.WRAP);
		hint.setText("The collections go into the databases they came from, or into the target database when one is given below.");
		hint.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}

	@Override
	protected boolean hasTargetCollection() {
		return false;
	}

	@Override
	protected void applySource() {
		((BsonArchiveImportTask) task).setSourceFile(fileText.getText().trim());
	}
}
