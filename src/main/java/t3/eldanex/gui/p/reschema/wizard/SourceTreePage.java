/*
 * Field tree page for MergeWizard; Back goes to the wizard's start page and Next goes to its
 * options page.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class SourceTreePage extends FieldTreePage {

	final MergeWizard wizard;

	SourceTreePage(MergeWizard wizard, ReschemaModel model) {
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		return this.wizard.finishPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return this.wizard.startPage;
	}
}
