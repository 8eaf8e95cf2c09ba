/*
 * Start page of MergeWizard whose Next depends on the model's mode: CHANGE_SOURCE jumps to the
 * options page, and any other mode goes to the field tree page.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class MergeStartPage extends ReschemaStartPage {

	final MergeWizard wizard;

	MergeStartPage(MergeWizard wizard, ReschemaModel model) {
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		if (this.wizard.model.getMode() == ReschemaMode.CHANGE_SOURCE) {
			return this.wizard.finishPage;
		} else {
			return this.wizard.treePage;
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
