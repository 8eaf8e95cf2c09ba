/*
 * Composite pairing a check box with an icon and a wrapped description, laid out in two columns.
 * Mouse listeners on the icon and the description send clicks to the same action as the check box.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A check box with an icon and a description below it. Clicking the icon or the description
 * checks the box and runs the action, as checking the box does.
 */
class ProxyRow extends Composite {
	final Button checkbox;

	ProxyRow(Composite parent, String text, Image icon, String description, Runnable action) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));

		Label iconLabel = new Label(this, SWT.NONE);
		iconLabel.setImage(icon);
		// The icon spans both rows of the first column, so the check box and the description stack
		// beside it.
		iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 2));
		iconLabel.addMouseListener(new SelectAndRunListener(this, action));

		checkbox = new Button(this, SWT.CHECK);
		checkbox.setText(text);
		checkbox.addListener(SWT.Selection, e -> {
			// The action runs only when the box becomes checked; unchecking runs nothing.
			if (checkbox.getSelection()) {
				action.run();
			}
		});

		Label descriptionLabel = new Label(this, SWT.WRAP);
		descriptionLabel.setText(description == null ? "" : description);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		descriptionLabel.addMouseListener(new SelectAndRunMouseListener(this, action));
	}

	public boolean isSelected() {
		return checkbox.getSelection();
	}

	public void setSelected(boolean selected) {
		// Setting the selection in code sends no Selection event in SWT, so the action does not
		// run.
		checkbox.setSelection(selected);
	}
}
