/*
 * Wraps one label in a grid-laid composite; setItemName keeps the label text, visibility and grid
 * exclusion in step, and getItemName reads the name back from that text.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The part of a tab's connection bar that names the saved query open in the tab. It stays hidden
 * while no saved query is open.
 */
public class ConnectionBarView extends Composite {

	private final Label itemLabel;

	public ConnectionBarView(Composite parent, int style) {
		super(parent, style);
		setLayout(GridLayoutBuilder.create().build());
		itemLabel = new Label(this, SWT.NONE);
		itemLabel.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		setItemName(null);
	}

	/**
	 * Shows the name of the open saved query; null or empty hides the view.
	 */
	public void setItemName(String name) {
		if (isDisposed()) {
			return;
		}
		boolean visible = name != null && !name.isEmpty();
		itemLabel.setText(visible ? "Saved query: " + name : "");
		setVisible(visible);
		Object data = getLayoutData();
		// Exclude only matters under a GridLayout parent; the hidden bar then gives its space to
		// siblings once the parent lays out again.
		if (data instanceof org.eclipse.swt.layout.GridData) {
			((org.eclipse.swt.layout.GridData) data).exclude = !visible;
		}
	}

	/**
	 * Returns the name shown, or an empty string.
	 */
	public String getItemName() {
		String text = itemLabel.getText();
		// Strips the prefix set above: "Saved query: Orders" gives "Orders", and the empty hidden
		// text gives "".
		return text.startsWith("Saved query: ") ? text.substring("Saved query: ".length()) : text;
	}
}
