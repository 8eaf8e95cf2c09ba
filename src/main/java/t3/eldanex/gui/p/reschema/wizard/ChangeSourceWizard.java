/*
 * Wizard for changing or merging the source of an existing document. It builds one ReschemaModel
 * from the constructor's arguments and hands it, or its options, to each page, so each page sees
 * choices made on the others. Pages are added in this order: start, collection, optional field
 * tree, options, preview. Each page class finds its neighbours by reading this wizard's page
 * fields, so addPages must run before any navigation. Whether Finish is allowed depends on the
 * model's mode: CHANGE_SOURCE finishes on a complete options page, MERGE only on a complete
 * preview page.
 */
package t3.eldanex.gui.p.reschema.wizard;

import t3.eldanex.gui.tasks.CollectionSelection;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.tasks.SchemaSource;
import t3.eldanex.gui.tasks.reschema.ReschemaOptionsPage;
import app.utils.connman.Connection2;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.gui.wizard.WizardBase;

public class ChangeSourceWizard extends WizardBase {

	ReschemaModel model;

	ReschemaStartPage startPage;
	CollectionSelectionPage collectionPage;
	ReschemaOptionsPage finishPage;
	FieldTreePage treePage;
	MergePreviewPage previewPage;

	public ChangeSourceWizard(DocumentRoot document, SchemaSource source, Connection2 connection, String name, String title) {
		this.model = new ReschemaModel(document, source, connection, name, title);
	}

	@Override
	public void addPages() {
		this.startPage = new AppWindow(this, this.model);
		this.addPage(this.startPage);

		this.collectionPage = new ChangeSourceSelectionPage(this, this.model);
		this.addPage(this.collectionPage);

		// The field tree page exists only when the model has a connection; without one, treePage
		// stays null.
		if (this.model.getConnection() != null) {
			this.treePage = new ChangeSourceTreePage(this, this.model);
			this.addPage(this.treePage);
		}

		this.finishPage = new ChangeFinishPage(
			this,
			this.model.getOptions(), false, true, true);
		this.addPage(this.finishPage);

		this.previewPage = new ChangeMergePreviewPage(this, this.model);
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
