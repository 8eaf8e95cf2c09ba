/*
 * Options page that ends AddReschemaWizard. It passes the layout and three flags to
 * ReschemaOptionsPage, has no next page, and goes back to the wizard's collection page.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.tasks.reschema.ReschemaOptionsPage;

class FinalWizardPage extends ReschemaOptionsPage {

	final AddReschemaWizard wizard;

	FinalWizardPage(
		AddReschemaWizard wizard,
		ColumnLayout model,
		boolean avoidNullValues,
		boolean rangesPercentages,
		boolean gaussianDistribution) {
		super(model, avoidNullValues, rangesPercentages, gaussianDistribution);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return this.wizard.collectionPage;
	}
}
