/*
 * Wizard page for the reschema options whose navigation follows the mode held in the wizard's
 * model. In MERGE mode it sits between the tree page and the preview page. Otherwise it comes
 * straight after the start page and has no page after it.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.tasks.reschema.ReschemaOptionsPage;

/**
 * Options page of the merge wizard: last page for CHANGE_SOURCE; for MERGE, Next starts the
 * preview.
 */
class MergeOptionsPage extends ReschemaOptionsPage {

	final MergeWizard wizard;

	MergeOptionsPage(MergeWizard wizard, ColumnLayout model, boolean avoidNullValues, boolean rangesPercentages, boolean gaussianDistribution) {
		super(model, avoidNullValues, rangesPercentages, gaussianDistribution);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null gives the page no next page, so in CHANGE_SOURCE mode the wizard ends
		// here.
		return this.wizard.model.getMode() == ReschemaMode.MERGE ? this.wizard.previewPage : null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return this.wizard.model.getMode() == ReschemaMode.MERGE ? this.wizard.treePage : this.wizard.startPage;
	}

	@Override
	public boolean onNext() {
		this.wizard.previewPage.startMergePreview();
		return true;
	}
}
