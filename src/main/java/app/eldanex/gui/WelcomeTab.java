package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.tabs.ActiveView;

/**
 * The tab shown when no other tab is open: a short welcome with the first steps (connect from the
 * toolbar or the File menu, then open a collection from the connection tree).
 */
public final class WelcomeTab extends ActiveView {

	/**
	 * Builds the welcome page inside the given tab folder.
	 */
	public WelcomeTab(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 24;
		layout.marginHeight = 24;
		layout.verticalSpacing = 12;
		setLayout(layout);

		Label title = new Label(this, SWT.NONE);
		title.setText("Welcome");
		title.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label steps = new Label(this, SWT.WRAP);
		steps.setText("1. Connect to a server with Connect on the toolbar or in the File menu.\n"
				+ "2. Open a database or collection from the connection tree on the left.\n"
				+ "3. Query, edit and export documents in the tabs that open here.");
		steps.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/**
	 * The welcome page is not saved with the session: it is shown again whenever no tab is open.
	 */
	@Override
	public boolean isSaveEnabled() {
		return false;
	}
}
