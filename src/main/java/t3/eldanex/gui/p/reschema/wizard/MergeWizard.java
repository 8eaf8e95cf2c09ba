/*
 * Wizard for merging a source into a target. One ReschemaModel holds the source and target
 * connection, name and title, and its schema is built from the target title. Pages are added in
 * this order: start, optional field tree, options, preview. Each page reads this wizard's page
 * fields to find its neighbours. Finish follows the model's mode: CHANGE_SOURCE finishes on a
 * complete options page, and MERGE only on the preview page once a preview is ready.
 */
package t3.eldanex.gui.p.reschema.wizard;

import t3.eldanex.gui.tasks.CollectionSelection;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.tasks.SchemaSource;
import t3.eldanex.gui.tasks.reschema.ReschemaOptionsPage;
import app.utils.connman.Connection2;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.gui.wizard.WizardBase;

public class MergeWizard extends WizardBase {

	ReschemaModel model;

	ReschemaStartPage startPage;
	ReschemaOptionsPage finishPage;
	FieldTreePage treePage;
	MergePreviewPage previewPage;

	public MergeWizard(
		DocumentRoot document,
		SchemaSource source,
		Connection2 connection,
		String name,
		String title,
		Connection2 targetConnection,
		String targetName,
		String targetTitle) {
		this.model = new ReschemaModel(
			document, source, connection,
			name, title,
			targetConnection, targetName, targetTitle
		);
	}

	@Override
	public void addPages() {
		this.startPage = new MergeStartPage(this, this.model);
		this.addPage(this.startPage);

		// Without a source connection, no field tree page is added and treePage stays null.
		if (this.model.getConnection() != null) {
			this.treePage = new SourceTreePage(this, this.model);
			this.addPage(this.treePage);
		}

		this.finishPage = new MergeOptionsPage(
			this,
			this.model.getOptions(), false, true, true);
		this.addPage(this.finishPage);

		this.previewPage = new MergeFinishPage(this, this.model);
		this.addPage(this.previewPage);
	}

	@Override
	public boolean canFinish() {
		return (
			(this.model.getMode() == ReschemaMode.CHANGE_SOURCE
				&& this.finishPage.equals(this.getContainer().getCurrentPage())
				&& this.finishPage.isPageComplete())
			|| (this.model.getMode() == ReschemaMode.MERGE
				&& this.getContainer().getCurrentPage().equals(this.previewPage)
				&& this.previewPage.isPageComplete())
		);
	}

	public ReschemaMode getMode() { return this.model.getMode(); }
	public CollectionSelection getSelectedCollection() { return this.model.getSelectedCollection(); }
	public ColumnLayout getWizardOptions() { return this.model.getOptions(); }
	public SchemaDefinition getSchema() { return this.model.getSchema(); }

	@Override
	public String getWindowTitle() {
		return "Change/Merge source";
	}

	public ColumnLayout getOptions() {
		return this.model.getOptions();
	}
}
