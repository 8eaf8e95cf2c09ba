/*
 * Turns WizardPage2's createBody hook into createPageContent. createBody is final and passes its
 * parent straight on, and the constructor sends nulls for the other two arguments.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.widgets.Composite;

/**
 * A {@link WizardPage2} named by its page name, whose subclasses build their content in
 * {@link #createPageContent(Composite)}.
 */
public abstract class BaseWizardPage extends WizardPage2 {

	protected BaseWizardPage(String pageName) {
		super(pageName, null, null);
	}

	@Override
	protected final void createBody(Composite parent) {
		createPageContent(parent);
	}

	protected abstract void createPageContent(Composite parent);
}
