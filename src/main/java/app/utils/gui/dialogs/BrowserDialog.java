/*
 * Modal, resizable dialog that loads a URL into a browser made by BrowserFactory, asking for 800
 * by 600 pixels, with a single Close button. If no browser can be created, the error is logged and
 * the dialog opens with an empty area.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.BrowserFactory;
import t3.utils.gui.theming.ThemeState;

/**
 * Dialog showing a web page in an embedded browser. With a dark theme the browser stays hidden
 * until the page has loaded, so no white page flashes up; {@link BrowserProgressListener} shows it.
 */
public class BrowserDialog extends Dialog {

	private final String title;
	private final String url;
	/**
	 * Package-private for BrowserProgressListener; stays null when no browser could be created.
	 */
	Browser browser;

	public BrowserDialog(Shell parentShell, String title, String url) {
		super(parentShell);
		this.title = title;
		this.url = url;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		try {
			browser = BrowserFactory.create(composite);
		} catch (SWTError e) {
			Logger.error(e, "No browser available to show {}", url);
			// Returns early, so no layout data, listener or URL is applied to a browser that does
			// not exist.
			return composite;
		}
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 800;
		data.heightHint = 600;
		browser.setLayoutData(data);
		if (ThemeState.CURRENT.isDark()) {
			browser.setVisible(false);
		}
		// The listener is added before setUrl, so it cannot miss the page's load events.
		browser.addProgressListener(new BrowserProgressListener(this));
		browser.setUrl(url);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Close is not one of the OK or Cancel ids the base handles, so it closes the dialog here.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
