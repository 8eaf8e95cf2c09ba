/*
 * Field tree page for ChangeSourceWizard; Back goes to the wizard's start page, passing over the
 * collection page, and Next goes to its options page.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class ChangeSourceTreePage extends FieldTreePage {

	final ChangeSourceWizard wizard;

	ChangeSourceTreePage(ChangeSourceWizard wizard, ReschemaModel model) {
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
