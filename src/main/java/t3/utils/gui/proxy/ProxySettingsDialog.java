/*
 * Opens a resizable dialog hosting the proxy editor page under a bold network header. OK runs the
 * page's validate, then its save, then persists application preferences before closing; a
 * validation message or an exception keeps the dialog open.
 */
package t3.utils.gui.proxy;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.gui.dialogs.settings.pages.ProxyEditor;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class ProxySettingsDialog extends TrayDialog implements Configurable {
	/**
	 * Content UI.
	 */
	private ProxyEditor panel;

	/**
	 * Instantiate new dialog for the specified parent.
	 *
	 * @param parent Parent shell.
	 */
	ProxySettingsDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Opens the network proxy settings over the given shell and waits until they are closed.
	 *
	 * @return the dialog's return code ({@code Window.OK} when the settings were saved)
	 */
	public static int open(Shell parent) {
		// Blocks until the dialog closes, because a JFace window blocks on open by default.
		return new ProxySettingsDialog(parent).open();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = GridLayoutBuilder.create()
				.margins(20, 10)
				.spacing(0, 15)
				.build();
		composite.setLayout(layout);

		GridData data = GridDataBuilder.create()
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.build();
		composite.setLayoutData(data);

		Composite header = new Composite(composite, SWT.NONE);
		GridLayout headerLayout = GridLayoutBuilder.create()
				.spacing(30, 0)
				.padding(0, 0, 0, 5)
				.build();
		header.setLayout(headerLayout);

		GridData headerLayoutData = GridDataBuilder.create()
				.grab(true, false)
				.align(SWT.FILL, SWT.FILL)
				.build();
		header.setLayoutData(headerLayoutData);

		Label label = new Label(header, SWT.NONE);
		Font current = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		label.setFont(current);
		label.setLayoutData(GridDataBuilder.create().build());
		label.setText(HelpTopic.NETWORK.getDisplayString());

		SwtUtils.refreshLayout(composite);

		Composite wrapper = new Composite(composite, SWT.NONE);
		wrapper.setLayout(GridLayoutBuilder.create().build());
		wrapper.setLayoutData(GridDataBuilder.create()
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.build());

		panel = new ProxyEditor(wrapper);
		// Forces the editor to build its widgets now, so that validate and save later act on
		// existing content.
		panel.getOrCreateContent();

		SwtUtils.refreshLayout(composite);
		return composite;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		int width = 750;
		int height = 700;
		// The base size of 750x700 is scaled for the display, so high-DPI screens get a
		// proportionally larger window.
		return new Point(SwtUtils.scaledWidth(width), SwtUtils.scaledHeight(height));
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Network proxy settings");
	}

	/**
	 * Display error message.
	 *
	 * @param error Error details
	 */
	private void showError(ErrorMessage error) {
		// Shows the message first and then runs the optional callback, so the callback executes
		// after the user dismisses the box.
		MessageBoxes.showError(getShell(), error.title, error.description);
		if (error.onAction != null) {
			error.onAction.run();
		}
	}

	@Override
	protected void okPressed() {
		try {
			ErrorMessage error = panel.validate();
			if (error != null) {
				showError(error);
				// Returning without calling super.okPressed leaves the dialog open for correction.
				return;
			}

			panel.save();
			// Page values are saved before the preferences store is written to disk, so the
			// written preferences include the edits.
			AppPreferences.get().save();
			super.okPressed();
		} catch (Exception t) {
			// Any failure during validate or save is logged and shown, and the dialog stays open.
			Logger.error(t);
			MessageBoxes.showErrorException(getShell(), "Error", t);
		}
	}
}
