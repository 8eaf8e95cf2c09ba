/*
 * Collection picker used inside ChangeSourceWizard: Next goes to the options page and Back returns
 * to the start page, both read from the wizard's fields.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class ChangeSourceSelectionPage extends CollectionSelectionPage {

	final ChangeSourceWizard wizard;

	ChangeSourceSelectionPage(ChangeSourceWizard wizard, ReschemaModel model) {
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
