/*
 * A TableView page whose Next is gated through WizardDialog: the dialog calls onNext, which
 * returns validatePage, which by default returns checkPage. So Next stays put until the page's
 * control has been built and is not disposed. createControl builds a panel with a default
 * GridLayoutBuilder layout, lets createControl2 fill it, and only then registers it with
 * setControl. canFinish follows isPageComplete, and getFinishError reports nothing unless a
 * subclass overrides it.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * Wizard page checked when the user presses Next ({@link #validatePage()}, which the
 * {@link WizardDialog} asks through {@link #onNext()}) and again at Finish
 * ({@link #getFinishError()}). The body is built by {@link #createControl2(Composite)}.
 */
public abstract class CheckedWizardPage extends TableView {

	protected CheckedWizardPage(String title) {
		// The title also serves as the page name.
		super(title, title);
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().build());
		createControl2(panel);
		setControl(panel);
	}

	protected abstract void createControl2(Composite parent);

	/** Checks the page before Next goes on; the page shows its own errors. */
	public boolean validatePage() {
		return checkPage();
	}

	/** The checks every page shares: the page has been built and is not finished with an error. */
	protected boolean checkPage() {
		return getControl() != null && !getControl().isDisposed();
	}

	/** The reason the wizard cannot finish with this page as it is, or null. */
	public String getFinishError() throws ValidationException {
		return null;
	}

	/** Whether the wizard may finish while this page is shown: when the page is complete. */
	public boolean canFinish() {
		return isPageComplete();
	}

	/** Keeps what the user entered on this page before the wizard leaves it. Nothing by default. */
	protected void saveChanges() {
	}

	@Override
	public boolean onNext() {
		return validatePage();
	}
}
