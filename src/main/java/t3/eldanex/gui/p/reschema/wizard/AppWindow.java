package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Start page of the change-source wizard: a new collection for CHANGE_SOURCE, the field tree for
 * MERGE.
 */
class AppWindow extends ReschemaStartPage {

	final ChangeSourceWizard wizard;

	AppWindow(ChangeSourceWizard wizard, ReschemaModel model) {
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		if (this.wizard.model.getMode() == ReschemaMode.CHANGE_SOURCE) {
			return this.wizard.collectionPage;
		} else {
			return this.wizard.treePage;
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
