/*
 * Builds a dialog that explains the compare view's colours as a two-column grid, a bordered colour
 * swatch beside its meaning. The shell title is set in configureShell, one row per item is built
 * in createDialogArea from the items given at construction, and the button bar holds a single
 * Close button.
 */
package t3.compare.sync;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows what the colours of the compare view mean, one line per item.
 */
public class LegendDialog extends Dialog {

	private final String title;
	private final LegendItem[] items;

	public LegendDialog(Shell parent, String title, LegendItem... items) {
		super(parent);
		this.title = title;
		this.items = items;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns, so each item must add exactly two controls (swatch, then text) or every
		// later row shifts by one cell.
		area.setLayout(new GridLayout(2, false));
		for (LegendItem item : items) {
			Label swatch = new Label(area, SWT.BORDER);
			swatch.setBackground(item.getColour());
			// The fixed 24 by 14 pixel hint keeps every swatch the same size, however long its
			// text is.
			GridData data = new GridData(24, 14);
			swatch.setLayoutData(data);
			new Label(area, SWT.NONE).setText(item.getText());
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Close carries the OK id, so pressing it ends the dialog with the OK return code; no
		// Cancel button is added.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
