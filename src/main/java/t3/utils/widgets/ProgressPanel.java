/*
 * A composite with three grid columns: a label that shows Running... or stays empty, a progress
 * bar that takes the spare width, and a Cancel button that calls onCancel. It keeps no reference
 * to its children, so the bar's value cannot be set through this class.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import t3.utils.swt.GridDataBuilder;

/**
 * Shows that work is running, with a button that cancels it.
 */
public class ProgressPanel extends Composite {

	/**
	 * @param indeterminate whether the bar only shows that work runs, not how far it is
	 * @param showText whether a "Running..." text stands before the bar
	 * @param onCancel run when the user cancels
	 */
	public ProgressPanel(Composite parent, int style, boolean indeterminate, boolean showText, Runnable onCancel) {
		super(parent, style);
		setLayout(GridLayoutBuilder.create().numColumns(3).margins(5, 5).build());
		Label text = new Label(this, SWT.NONE);
		// The label is created even when empty, so the bar and the button always sit in the second
		// and third columns.
		text.setText(showText ? "Running..." : "");
		// SWT.INDETERMINATE gives a bar that only animates; otherwise a plain horizontal bar is
		// created.
		ProgressBar bar = new ProgressBar(this, indeterminate ? SWT.INDETERMINATE : SWT.HORIZONTAL);
		bar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		Button cancel = new Button(this, SWT.PUSH);
		cancel.setText("Cancel");
		// Each click runs onCancel, and the button stays enabled, so a second click runs it again.
		cancel.addListener(SWT.Selection, e -> onCancel.run());
	}
}
