/*
 * Wizard base whose performCancel lets every TableView page veto a cancel. Its createControl is
 * called by WizardDialog.createButtonBar when this wizard is passed to the dialog as the
 * button-bar contributor.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Base wizard for {@link WizardDialog}: pages are added with {@link #addWizardPage(IWizardPage)},
 * a cancel asks each {@link TableView} page first, and the wizard may put its own controls at the
 * left of the dialog's button bar through {@link #createControl(Composite)}.
 */
public abstract class WizardBase extends Wizard {

	protected WizardBase() {
		// Set once here, so every subclass starts without asking for a progress monitor.
		setNeedsProgressMonitor(false);
	}

	public void addWizardPage(IWizardPage page) {
		addPage(page);
	}

	/**
	 * Adds controls to the left part of the dialog's button bar; the composite has no layout yet.
	 * Nothing by default.
	 */
	public void createControl(Composite parent) {
	}

	/**
	 * Closes the dialog; wizards whose results are read by the caller after the dialog returns
	 * (such as the reschema wizards) need nothing more.
	 */
	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public boolean performCancel() {
		// Pages are asked in the order they were added, and non-TableView pages are skipped. The
		// first false stops the loop, so later pages are not asked.
		for (IWizardPage page : getPages()) {
			if (page instanceof TableView && !((TableView) page).performCancel()) {
				return false;
			}
		}
		return true;
	}
}
