/*
 * Two-step wizard that first picks a collection and then edits export options. Both pages share
 * one ReschemaModel built with the empty constructor, so no connection, source or schema is set in
 * it. The pages find each other through this wizard's collectionPage and finishPage fields, which
 * addPages fills.
 */
package t3.eldanex.gui.p.reschema.wizard;

import t3.eldanex.gui.tasks.CollectionSelection;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.tasks.reschema.ReschemaOptionsPage;
import t3.utils.gui.wizard.WizardBase;

public class AddReschemaWizard extends WizardBase {

	private ReschemaModel model = new ReschemaModel();

	CollectionSelectionPage collectionPage;
	ReschemaOptionsPage finishPage;

	@Override
	public void addPages() {
		this.collectionPage = new FirstWizardPage(this, this.model);
		this.addPage(this.collectionPage);

		this.finishPage = new FinalWizardPage(
			this,
			this.model.getOptions(), false, true, true);
		this.addPage(this.finishPage);
	}

	@Override
	public boolean canFinish() {
		// Finish needs the options page to be shown and complete.
		return this.finishPage.equals(this.getContainer().getCurrentPage()) && this.finishPage.isPageComplete();
	}

	public CollectionSelection getSelectedCollection() { return this.model.getSelectedCollection(); }
	public ColumnLayout getOptions() { return this.model.getOptions(); }

	@Override
	public String getWindowTitle() {
		return "Add reschema unit";
	}
}
