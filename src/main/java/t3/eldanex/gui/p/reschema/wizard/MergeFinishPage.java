/*
 * Preview page that ends MergeWizard; it has no next page, and Back leads to the wizard's options
 * page.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class MergeFinishPage extends MergePreviewPage {

	final MergeWizard wizard;

	MergeFinishPage(MergeWizard wizard, ReschemaModel model) {
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return this.wizard.finishPage;
	}
}
