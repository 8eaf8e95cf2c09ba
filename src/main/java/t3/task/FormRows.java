/*
 * Static helper that adds one row of a two-column grid form: a start-aligned label on the left
 * and, on the right, a control created by the caller's function in the same parent.
 */
package t3.task;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** Form rows of settings panels laid out in two columns (label, control). */
public final class FormRows {

	private FormRows() {
	}

	/**
	 * Adds a label and the control the provider creates in the parent; a control without layout
	 * data fills its column.
	 */
	public static Control addLabeledControl(Composite parent, String label, Function<Composite, Control> provider) {
		// The label is created before the control so that in a two-column grid it takes the left
		// cell; creating them in the other order would swap the columns.
		Label text = new Label(parent, SWT.NONE);
		text.setText(label);
		text.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Control control = provider.apply(parent);
		// Layout data the provider already set is kept; otherwise the control grows across its
		// column.
		if (control.getLayoutData() == null) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		return control;
	}
}
