package t3.utils.gui.updatedialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.online.updates.UpdateManager;

/**
 * Base of the update dialogs: a title, a message naming the new version and a link to the
 * homepage. Subclasses add the buttons; their listeners set return code 0 before closing, so the
 * return code stays nonzero when the window is closed any other way.
 */
public abstract class DeleteTaskListener extends Dialog {
	protected final UpdateManager updateManager;
	protected final String newVersion;

	protected DeleteTaskListener(UpdateManager updateManager, String newVersion) {
		super((Shell) null);
		this.updateManager = updateManager;
		this.newVersion = newVersion;
		setReturnCode(CANCEL);
	}

	protected abstract String getDialogTitle();

	protected abstract String getMessageText();

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(getDialogTitle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		Label message = new Label(composite, SWT.WRAP);
		message.setText(getMessageText());
		message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		if (newVersion != null) {
			Label version = new Label(composite, SWT.NONE);
			version.setText("New version: " + newVersion);
		}

		Link homepage = new Link(composite, SWT.NONE);
		homepage.setText("See what's new on our <a>homepage</a>.");
		homepage.addSelectionListener(new LaunchProgramListener(this));
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	/** Open to the button listeners of this package. */
	@Override
	protected void setReturnCode(int code) {
		super.setReturnCode(code);
	}
}
