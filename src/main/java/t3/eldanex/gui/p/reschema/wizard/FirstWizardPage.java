/*
 * Opening collection page of AddReschemaWizard; nothing comes before it, and Next leads to the
 * wizard's options page.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class FirstWizardPage extends CollectionSelectionPage {

	final AddReschemaWizard wizard;

	FirstWizardPage(AddReschemaWizard wizard, ReschemaModel model) {
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		return this.wizard.finishPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
