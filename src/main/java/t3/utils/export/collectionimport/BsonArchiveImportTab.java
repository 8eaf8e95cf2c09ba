/*
 * Specialises the BSON import page for a single archive file. The source is the task's source
 * file, the mode flags select archive handling, and a gzip checkbox under the source field drives
 * isGzipEnabled.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.task.ui.AppAction;
import app.utils.Option;
import app.utils.connman.Connection2;
import t3.task.BsonArchiveImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The BSON archive import tab: an archive written by {@code mongodump --archive} (plain or
 * gzipped) restored into the target connection with the chosen restore options.
 */
public class BsonArchiveImportTab extends BsonImportPage {

	/**
	 * This field is assigned from the base constructor through createSourceOptions, before this
	 * class's field initialisers run. It must keep no initialiser, or that initialiser would
	 * overwrite the button with null.
	 */
	private Button gzipButton;

	/**
	 * Opens a new tab for the task in the tab folder; connection, when given, is the target used
	 * if the task names none.
	 */
	public static BsonArchiveImportTab create(ViewTabFolder parent, DocWriter tabItem, Connection2 connection,
			BsonArchiveImportTask task) {
		return new BsonArchiveImportTab(parent, tabItem, connection, task);
	}

	private BsonArchiveImportTab(Composite parent, DocWriter tabItem, Connection2 connection, BsonArchiveImportTask task) {
		super(parent, tabItem, connection, task, AppAction.BSON_ARCHIVE_IMPORT);
	}

	@Override
	protected void createSourceOptions(Composite parent) {
		gzipButton = new Button(parent, SWT.CHECK);
		gzipButton.setText("The archive is compressed (gzip)");
		// The box starts checked when the saved options contain --gzip. task is already set here,
		// because the base constructor assigns it before building the source row.
		gzipButton.setSelection(task.getOptions().contains(new Option("--gzip")));
		gzipButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Toggling only marks the page dirty; the value is read on demand through isGzipEnabled.
		gzipButton.addListener(SWT.Selection, e -> markDirty());
	}

	@Override
	protected String getSource() {
		return ((BsonArchiveImportTask) task).getSourceFile();
	}

	@Override
	protected void setSource(String source) {
		((BsonArchiveImportTask) task).setSourceFile(source);
	}

	@Override
	protected boolean isArchiveMode() {
		return true;
	}

	@Override
	protected boolean isFolderMode() {
		return false;
	}

	@Override
	protected boolean isGzipEnabled() {
		return gzipButton.getSelection();
	}
}
